package com.kuaiyou.galribex;

import android.content.Context;

import com.kuaiyou.KyAdBaseView;

/**
 * Stand-in of the com.kuaiyou ad library's direct interstitial (see KyAdBaseView): the ad of the app's key
 * and the ration's key2, drawn in the config's colours, shown with show.
 */
public class KyAdDirectView extends KyAdBaseView {
	public KyAdDirectView(Context context, String key, String key2, int type, int color, int textColor, String logo, boolean test) {
		super(context, key, "direct ad " + key2, color, textColor, true);
	}

	/** Whether a download the ad starts asks first; taken and not kept. */
	public void setDownloadConfirm(boolean confirm) {
	}
}
