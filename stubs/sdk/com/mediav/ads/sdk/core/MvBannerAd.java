package com.mediav.ads.sdk.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in of the MediaV ads SDK's banner: a plain view of the size asked for, naming the ad's key. A tap
 * on it is a click.
 */
public class MvBannerAd extends TextView {
	private final IMvAdEventListener listener;

	MvBannerAd(Context context, String key, final IMvAdEventListener listener, int width, int height) {
		super(context);
		this.listener = listener;
		setText("MediaV banner for " + key);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 150, 70));
		setTextColor(Color.WHITE);
		setLayoutParams(new FrameLayout.LayoutParams(width, height));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAdviewClicked();
			}
		});
	}

	/** The app shows the banner. */
	public void onShow() {
		listener.onAdviewShowSucceed();
	}
}
