package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in of the Baidu ads SDK's interstitial: loadAd gets an ad for the app id (AdView.setAppSid), none
 * without one; showAd shows it over the activity as a plain view naming the app id. A tap on it is a
 * click; its close button dismisses it.
 */
public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;
	private final String sid;

	public InterstitialAd(Activity activity) {
		sid = AdView.appSid;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			public void run() {
				if (AdView.hasAd())
					listener.onAdReady();
				else
					listener.onAdFailed("no ad without an app id");
			}
		});
	}

	public void showAd(Activity activity) {
		final FrameLayout layer = new FrameLayout(activity);
		TextView ad = new TextView(activity);
		ad.setText("Baidu interstitial for " + sid);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.rgb(220, 60, 40));
		ad.setTextColor(Color.WHITE);
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick(InterstitialAd.this);
			}
		});
		layer.addView(ad, new FrameLayout.LayoutParams(-1, -1));
		Button close = new Button(activity);
		close.setText("×");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) layer.getParent()).removeView(layer);
				listener.onAdDismissed();
			}
		});
		layer.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
		activity.addContentView(layer, new ViewGroup.LayoutParams(-1, -1));
		listener.onAdPresent();
	}
}
