/*
 * A download message that other download messages can wait on. They are queued in pendingMessages,
 * and when this message finishes, its own callback gives each queued message this message's result
 * and then calls that message's callback, until the queue is empty.
 */
package com.jallatix.android;

import java.util.concurrent.LinkedBlockingQueue;

final class PendingMessageMessage extends DownloadMessage
{
  public LinkedBlockingQueue<DownloadMessage> pendingMessages;

  PendingMessageMessage()
  {
    this.pendingMessages = new LinkedBlockingQueue<DownloadMessage>();
    this.callback = new QueueFlushCallback();
  }

  @Override
  protected final void finalize()
    throws Throwable
  {
    super.finalize();
    this.pendingMessages.clear();
    this.callback = null;
  }

  final class QueueFlushCallback
    implements IJallaTixMessageCallback
  {
    private PendingMessageMessage owner = PendingMessageMessage.this;

    private QueueFlushCallback()
    {
    }

    @Override
    public final void onJallaTixMessageFinish(JallaTixMessage msg)
    {
      while (this.owner.pendingMessages.size() != 0) {
        DownloadMessage subMsg = this.owner.pendingMessages.poll();
        // The queued messages share this message's result object rather than getting their own.
        subMsg.result = this.owner.result;
        if (subMsg.callback != null)
          subMsg.callback.onJallaTixMessageFinish(subMsg);
      }
    }
  }
}
