/*
 * Advances the ad container to the next ad in its list on each message while it is focused and
 * visible. It swaps the old AdWebView for a new one loading that ad's url, and re-posts itself
 * every 3000 ms while the list holds more than one ad.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

/**
 * 广告轮换Handler
 *
 */
final class AdRotationHandler extends Handler{
	private AdDisplay adView;
	AdRotationHandler(AdDisplay adDisplay){this.adView=adDisplay;}
	@Override
	public final void handleMessage(Message message) {
		if (adView.hasWindowFocus() && adView.isShown()) {
			AdInfo currentAd = null;
			if (adView.adWebView != null)
				currentAd = adView.adWebView.getAdInfo();

			AdInfo nextAd = null;
			if (currentAd != null) {
				int currentIndex = adView.adList.indexOf(currentAd);
				// On the last ad, the current view stays and the method returns before any new
				// message is queued.
				if ((currentIndex + 1) == adView.adList.size()) {
					return;
				}
				nextAd = (AdInfo) adView.adList.get(currentIndex + 1);
			} else {
				nextAd = (AdInfo) adView.adList.get(0);
			}
			adView.removeView(adView.adWebView);
			adView.adWebView = new AdWebView(adView.context, nextAd);
			adView.adWebView.loadUrl(nextAd.url);
			adView.addView(adView.adWebView, adView.adLayoutParams);
		}
		if (adView.adList.size() > 1) {
			adView.mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
}
