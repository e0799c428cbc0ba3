package com.jallatix.android;

import org.apache.http.client.HttpClient;

/**
 * Runs one message with the client a subclass makes. A subclass's run calls super.run() when its work
 * is done, which lets the client's connections go.
 */
abstract class JallaTixRunnable implements Runnable
{
  protected JallaTixMessage msg;
  protected HttpClient client;

  JallaTixRunnable(JallaTixMessage msg)
  {
    this.msg = msg;
  }

  /**
   * Shuts the client's connections down, also those of a request still running.
   */
  public void destoryRunnable()
  {
    if (this.client != null) {
      this.client.getConnectionManager().shutdown();
    }
  }

  /**
   * The end of the work: the runnable lets go what it holds.
   */
  @Override
  public void run()
  {
    destoryRunnable();
  }
}
