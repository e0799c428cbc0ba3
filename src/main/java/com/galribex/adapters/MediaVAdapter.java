/*
 * Connects the MediaV banner SDK to the ad rotation. load registers the class under network type
 * 62 if the SDK's banner class resolves, and handle asks Mvad for a banner sized from the stream's
 * manager, with this object as listener. On success the banner is attached to the stream, shown,
 * an impression reported and the next rotation scheduled. On failure control goes to the base
 * class onFailed. Each step looks up the stream through an inherited reference and does nothing if
 * it yields null.
 */
package com.galribex.adapters;

import android.app.Activity;

import com.kuaiyou.util.KyLog;
import com.galribex.AdViewStream;
import com.galribex.AdapterRegistry;
import com.galribex.common.model.AdRation;
import com.galribex.common.AdLog;
import com.mediav.ads.sdk.core.IMvAdEventListener;
import com.mediav.ads.sdk.core.MvBannerAd;
import com.mediav.ads.sdk.core.Mvad;

public class MediaVAdapter extends AdViewAdapter implements
		IMvAdEventListener {
	/**
	 * Holds the banner delivered in the success callback; clean drops it.
	 */
	private MvBannerAd bannerAd;

	@Override
	public void initAdapter(AdViewStream stream, AdRation adRation) {
	}

	public static void load(AdapterRegistry registry) {
		try {
			// Register only when the MediaV SDK is on the classpath
			if (Class.forName("com.mediav.ads.sdk.core.MvBannerAd") != null) {
				registry.setAdapterClass(Integer.valueOf(networkType()), MediaVAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 62;
	}

	@Override
	public void clean() {
		super.clean();
		if (bannerAd != null) {
			bannerAd = null;
		}
	}

	@Override
	public void handle() {
		AdLog.log("Into MvAd");
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream == null)
			return;
		Activity activity = (Activity) stream.activityReference.get();
		if (activity != null) {
			int width = stream.adViewManager.width;
			int height = stream.adViewManager.height;
			KyLog.log("Mvad.initBanner,activity:" + activity + ",key:"
					+ ration.key + ",wide=" + width + ",height=" + height);
			// The SDK reports back through the listener methods below.
			Mvad.initBanner(activity, ration.key, this, width, height);
		}
	}

	@Override
	public void onAdviewClicked() {
		AdLog.log("MvAd:onAdviewClicked()");
		AdViewStream adViewStream = (AdViewStream) adViewStreamReference.get();
		if (adViewStream != null) {
			AdLog.log("onAdviewClicked-reportClick");
			adViewStream.reportClick();
		}
	}

	@Override
	public void onAdviewClosed() {
		AdLog.log("onAdviewClosed()");
	}

	@Override
	public void onAdviewDestroyed() {
		AdLog.log("onAdviewDestroyed()");
	}

	@Override
	public void onAdviewDismissedLandpage() {
		AdLog.log("onAdviewDismissedLandpage()");
	}

	@Override
	public void onAdviewGotAdFail() {
		AdLog.log("onFailedToReceiveAd");
		AdViewStream adViewStream = (AdViewStream) adViewStreamReference.get();
		if (adViewStream != null) {
			// The failure is passed to the base class along with the current ration.
			super.onFailed(adViewStream, ration);
		}
	}

	@Override
	public void onAdviewGotAdSucceed() {
		KyLog.log("onAdviewGotAdSucceed()");
	}

	@Override
	public void onAdviewGotAdSucceed(MvBannerAd mvBannerAd) {
		// Stored before use, since the lines below add, show and log this same banner.
		bannerAd = mvBannerAd;
		AdLog.log("onAdviewGotAdSucceed()" + bannerAd.toString());
		AdViewStream adViewStream = (AdViewStream) adViewStreamReference.get();
		if (adViewStream != null) {
			super.onSuccessed(adViewStream, ration);
			adViewStream.addView(bannerAd);
			bannerAd.onShow();
			KyLog.log("reportImpression()");
			adViewStream.reportImpression();
			// After a filled request, rollover is reset and a delayed rotation is queued.
			adViewStream.adViewManager.resetRollover();
			adViewStream.rotateThreadedDelayed();
		}
	}

	@Override
	public void onAdviewIntoLandpage() {
	}

	@Override
	public void onAdviewShowFail() {
	}

	@Override
	public void onAdviewShowSucceed() {
	}

}
