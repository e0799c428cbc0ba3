package com.jallatix.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad view that the "ad" interface of its pages (AdJsBridge) controls: a page closes it, asks it to
 * run its script with the device's info, stops it (adViewState -1) or asks it for the next ad.
 */
abstract class AdViewController extends FrameLayout {

	int adViewState = JallaTixAdView.ADVIEW_HIDEN;

	AdViewController(Context context) {
		super(context);
	}

	abstract void destoryAdView();

	abstract void runJavascript(String function);

	abstract void sendADRequest();
}
