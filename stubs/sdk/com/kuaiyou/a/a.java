package com.kuaiyou.a;

import android.content.Context;
import android.graphics.Color;

import com.kuaiyou.KyAdBaseView;

/**
 * Stand-in of the com.kuaiyou ad library's fill interstitial (see KyAdBaseView): the ad of the app's key
 * for a network type, which the adapter shows with canShow or hands to the app (getView). The library's
 * own click and impression reports go to the listener as a click and a display.
 */
public class a extends KyAdBaseView {

	public a(Context context, String key, int type, int count, boolean closeable) {
		super(context, key, "interstitial " + type, Color.rgb(30, 90, 180), Color.WHITE, closeable);
	}

	public boolean canShow() {
		return show(getContext());
	}

	public void reportClick() {
		listener.onAdClicked(this);
	}

	public void reportImpression() {
		listener.onDisplayed(this);
	}
}
