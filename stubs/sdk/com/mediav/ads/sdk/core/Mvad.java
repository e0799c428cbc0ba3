package com.mediav.ads.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in of the MediaV ads SDK's entry: initBanner gets a banner for the ad key, none for an empty key,
 * and tells the listener.
 */
public class Mvad {
	public static void initBanner(final Activity activity, final String key, final IMvAdEventListener listener,
			final int width, final int height) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (key == null || key.length() == 0) {
					listener.onAdviewGotAdFail();
				} else {
					listener.onAdviewGotAdSucceed();
					listener.onAdviewGotAdSucceed(new MvBannerAd(activity, key, listener, width, height));
				}
			}
		});
	}
}
