package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;

/**
 * One request of an action: its type, its id, the action's params it is sent with, the result its runnable
 * fills in and the callback that hears when it finished. Subclasses make the HTTP request and the runnable
 * that runs it.
 */
public abstract class JallaTixMessage implements IJallaTixMessage
{
  public int type;
  public UUID messageUUID = UUID.randomUUID();
  public Bundle params = new Bundle();
  public Bundle result = new Bundle();
  public IJallaTixMessageCallback callback;
}
