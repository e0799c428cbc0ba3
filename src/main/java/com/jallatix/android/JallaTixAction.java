/*
 * A unit of work with its own parameters and results, identified by a random UUID and optionally
 * linked to a parent action. It holds queues of pending messages and sub-actions, and it counts as
 * finished once both queues are empty.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixAction
{
  public IJallaTixActionCallback callback;
  public UUID parentActionUUID = null;
  public UUID actionUUID = UUID.randomUUID();
  public Bundle params = new Bundle();
  public Bundle result = new Bundle();
  public LinkedBlockingQueue<JallaTixMessage> messageQueue = new LinkedBlockingQueue();
  public LinkedBlockingQueue<JallaTixAction> subActionQueue = new LinkedBlockingQueue();

  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    this.callback = null;
    this.params.clear();
    this.result.clear();
    this.subActionQueue.clear();
    this.messageQueue.clear();
  }

  public boolean isActionFinish()
  {
    if ((this.messageQueue.size() == 0) && (this.subActionQueue.size() == 0)) {
      return true;
    }
    return false;
  }
}
