/*
 * Polls the microphone for the overlay browser's page. Each message 6 reads the recorder's peak
 * amplitude, scales it to 0..1 by 32767 and passes it to adwoFetchAudioPower, then posts itself
 * again after pollIntervalMs.
 */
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
      // micstop releases the recorder, and a null recorder ends the loop.
      if (this.overlay.recorder != null) {
        double amp = this.overlay.recorder.getMaxAmplitude() / 32767.0D;
        this.overlay.webView.loadUrl("javascript:adwoFetchAudioPower(" + amp + ");");
        this.overlay.handler.sendEmptyMessageDelayed(6, this.overlay.pollIntervalMs);
      }
      break;
    }
  }
}
