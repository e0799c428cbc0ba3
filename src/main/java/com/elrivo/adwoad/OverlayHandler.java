package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

final class OverlayHandler
  extends Handler
{
  private AdOverlay overlay;
  
  OverlayHandler(AdOverlay overlay) { this.overlay = overlay; }
  
  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what) {
    case 6: 
      if (this.overlay.adLoader != null) {
        double amp = this.overlay.adLoader.getMaxAmplitude() / 32767.0D;
        this.overlay.webView.loadUrl("javascript:adwoFetchAudioPower(" + amp + ");");
        this.overlay.handler.sendEmptyMessageDelayed(6, this.overlay.loadThreshold);
      }
      break;
    }
  }
}
