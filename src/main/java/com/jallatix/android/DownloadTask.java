package com.jallatix.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * One APK that JallaTixApkService downloads itself, without DownloadManager, under its name. When the
 * download ends it tells the service (action 3) its result: StatusCode, and ErrorText when it failed.
 */
final class DownloadTask extends DownloadMessage implements IJallaTixMessageCallback
{
  String name;

  DownloadTask()
  {
    this.callback = this;
  }

  @Override
  public void onJallaTixMessageFinish(JallaTixMessage msg)
  {
    Bundle data = new Bundle(msg.result);
    data.putInt("action", 3);
    data.putString("did", msg.messageUUID.toString());
    Intent intent = new Intent(JallaTixAppInfo.sAppContext, JallaTixApkService.class);
    intent.putExtra("ExtraData", data);
    JallaTixAppInfo.sAppContext.startService(intent);
  }
}
