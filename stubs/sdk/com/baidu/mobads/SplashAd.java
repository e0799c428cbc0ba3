package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in of the Baidu ads SDK's splash: made, it gets an ad for the app id (AdView.setAppSid), none
 * without one, and shows it in the parent for five seconds as a plain view naming the app id; a tap on it
 * is a click.
 */
public class SplashAd {
	public enum SplashType {
		REAL_TIME
	}

	public SplashAd(Activity activity, final ViewGroup parent, final SplashAdListener listener, String adPlaceId,
			boolean canClick, SplashType type) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final TextView ad = new TextView(activity);
		ad.setText("Baidu splash for " + AdView.appSid);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.rgb(220, 60, 40));
		ad.setTextColor(Color.WHITE);
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick();
			}
		});
		final boolean hasAd = AdView.hasAd();
		handler.post(new Runnable() {
			public void run() {
				if (!hasAd) {
					listener.onAdFailed("no ad without an app id");
					return;
				}
				parent.addView(ad, new ViewGroup.LayoutParams(-1, -1));
				listener.onAdPresent();
				handler.postDelayed(new Runnable() {
					public void run() {
						parent.removeView(ad);
						listener.onAdDismissed();
					}
				}, 5000);
			}
		});
	}
}
