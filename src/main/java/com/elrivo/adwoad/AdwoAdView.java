package com.elrivo.adwoad;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The banner: holds the banner ad's web view.
 */
public final class AdwoAdView extends RelativeLayout {
	private int adWidth;
	private int adHeight;
	private AdListener listener;

	AdwoAdView(Context context, int adWidth, int adHeight, AdListener listener) {
		super(context);
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		this.listener = listener;
	}

	final int getAdWidth() {
		return adWidth;
	}

	final int getAdHeight() {
		return adHeight;
	}

	final AdListener getListener() {
		return listener;
	}
}
