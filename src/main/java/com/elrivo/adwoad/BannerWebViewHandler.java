/*
 * Runs the banner's commands on the UI thread. BannerWebViewClient and BannerWebView post numbered
 * messages: 1 stops vibration, 2 plays audio, 3 restores an expanded ad, 4 closes the overlay
 * browser, 5 stops video and 6 reads the microphone. Each case works on the shared state of the
 * one BannerWebView it holds.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

final class BannerWebViewHandler extends Handler {
	BannerWebView webView;
	
	BannerWebViewHandler(BannerWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		
		switch (msg.what) {
		
		case 1:
			if (webView.vibrator != null) {
				webView.vibrator.cancel();
				webView.vibrator = null;
			}
			BannerWebView.audioPlaying = false;
			break;
			
		case 2: {
			BannerWebView.audioPlaying = true;
			String audioUrl = (String)msg.obj;
			
			Thread a = new AudioPlayerThread(this, audioUrl);
			a.start();
			// loopCount counts the plays started, against the maxLoops the audio command set.
			webView.loopCount += 1;
			break;
		}
			
		case 3:
			try {
				AdwoAdView contentView = (AdwoAdView)webView.getParent();

				final int height = contentView.getAdHeight();
				final int width = contentView.getAdWidth();
				
				final AdListener listener = contentView.getListener();
				if (listener != null) {
					listener.onDismissScreen();
				}
				
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
				webView.setLayoutParams(layout);
				
				Animation a = new TranslateAnimation(0.1f, 1.0f, 0.1f, 1.0f);
				a.setDuration(1000);
				webView.setAnimation(a);
				webView.requestLayout();
				webView.loadUrl("javascript:adwoDoBannerRestoreComplete();");
				
				// Only an expanded ad has startTime set. For example, expanding at 1000 and
				// restoring at 6000 saves "5000" under adId=serverStamp=0.
				if (webView.startTime != 0) {
					AdStorage.saveValue(webView.adData.adId + "=" + webView.adData.serverStamp + "=0", Long.toString((System.currentTimeMillis() - webView.startTime)), webView.getContext());
					AdStorage.saveValue(webView.adData.serverStamp, AdConfig.statsTag + "=" + AdConfig.statsCode + "=" + webView.adData.adId, webView.getContext());
					webView.startTime = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is outside the try, so even a failed restore lets AdwoAdView.refresh ask for
			// the next ad.
			webView.adData.cancelled = false;
			break;
			
		case 4:	
			AdOverlay.getInstance(webView.getContext()).destroy();
			break;
			
		case 5:
			webView.stopVideo();
			webView.setVisibility(View.VISIBLE);
			BannerWebView.audioPlaying = false;
			break;
			
		case 6:
			if (webView.recorder != null) {
				// getMaxAmplitude gives the peak since the last call, up to 32767, so amp runs
				// from 0 to 1; 16384 gives about 0.5. Polling repeats every meterInterval ms until
				// micstop releases the recorder.
				double amp = (double)webView.recorder.getMaxAmplitude() / 32767;
				webView.loadUrl( "javascript:adwoFetchAudioPower(" + amp + ");");
				webView.handler.sendEmptyMessageDelayed(6, webView.meterInterval);
			}
			break;
			
		}
	}

}
