package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;

/**
 * One request of an action: its type, its id, the result its runnable fills in and the callback that
 * hears when it finished. Subclasses make the HTTP request and the runnable that runs it.
 */
public abstract class JallaTixMessage implements IJallaTixMessage
{
  public int type;
  public UUID messageUUID = UUID.randomUUID();
  public Bundle result = new Bundle();
  public IJallaTixMessageCallback callback;
}
