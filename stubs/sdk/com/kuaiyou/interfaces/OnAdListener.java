package com.kuaiyou.interfaces;

import android.view.ViewGroup;

import com.kuaiyou.KyAdBaseView;

/**
 * Stand-in of the com.kuaiyou ad library's listener: what its ad views tell the aggregator's adapters.
 */
public interface OnAdListener {
	void onAdClicked(KyAdBaseView adView);

	void onAdClose(KyAdBaseView adView);

	void onAdClosedByUser(KyAdBaseView adView);

	void onAdNotifyCustomCallback(ViewGroup adView, int status, int delay);

	void onConnectFailed(KyAdBaseView adView, String errorMsg);

	void onDisplayed(KyAdBaseView adView);

	void onReceivedAd(KyAdBaseView adView);
}
