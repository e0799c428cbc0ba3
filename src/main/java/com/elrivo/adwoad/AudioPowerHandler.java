/*
 * Polls the web view's recorder and hands its loudness to the page as a fraction from 0 to 1; each
 * message 6 schedules the next one after pollIntervalMs until the recorder becomes null.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

final class AudioPowerHandler
  extends Handler
{
  private AdWebView webView;
  
  AudioPowerHandler(AdWebView adWebView) { this.webView = adWebView; }
  
  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what) {
    case 6: 
      if (this.webView.recorder != null) {
        // getMaxAmplitude gives the peak since the last call; dividing by 32767.0 scales it, so
        // 16384 becomes about 0.5.
        double amp = this.webView.recorder.getMaxAmplitude() / 32767.0D;
        this.webView.loadUrl("javascript:adwoFetchAudioPower(" + amp + ");");
        this.webView.handler.sendEmptyMessageDelayed(6, this.webView.pollIntervalMs);

      }
      
      break;
    }
  }
}
