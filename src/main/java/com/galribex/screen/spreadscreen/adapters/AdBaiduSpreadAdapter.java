/*
 * Splash adapter for Baidu, registered for network type 23 only when the Baidu SplashAdListener
 * class can be loaded. initAdapter sets the channel id and passes the ration's key and key2 as app
 * sid and secret. handle creates a SplashAd inside the manager's parent view with this object as
 * listener. Presentation reports the ad as received and counts an impression. A click is reported,
 * dismissal is relayed to the manager, and failure calls the manager's rotateThreadedPri.
 */
package com.galribex.screen.spreadscreen.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.galribex.AdapterRegistry;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.spreadscreen.AdSpreadManager;
import com.galribex.screen.spreadscreen.AdSpreadReportManager;

public class AdBaiduSpreadAdapter extends AdViewAdapter implements SplashAdListener {

	private AdSpreadReportManager adReportManager;

	private static int networkType() {
		return 23;
	}

	public static void load(AdapterRegistry registry) {
		try {
			// Class.forName throws when the SDK is absent, so registration is skipped silently;
			// the null test never fails once reached.
			if (Class.forName("com.baidu.mobads.SplashAdListener") != null) {
				registry.setSpreadClass(networkType(), AdBaiduSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void handle() {
		super.handle();
		Activity activity = ((AdSpreadManager) adSpreadMgr.get()).activity;
		new SplashAd(activity, (ViewGroup) ((AdSpreadManager) adSpreadMgr.get()).spreadParentView.get(), this, "",
				false, SplashAd.SplashType.REAL_TIME);
	}

	@Override
	public void initAdapter(AdSpreadManager adViewMgr, AdRation ration) {
		super.initAdapter(adViewMgr, ration);
		AdService.setChannelId("YOUR_BAIDU_CHANNEL_ID");
		AdView.setAppSid(adViewMgr.activity, ration.key);
		AdView.setAppSec(adViewMgr.activity, ration.key2);
	}

	@Override
	public void onAdClick() {
		if (adSpreadMgr != null) {
			// The report manager is created on the first click or impression and reused
			// afterwards.
			if (adReportManager == null) {
				adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
			}
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdDismissed() {
		if (adSpreadMgr != null) {
			((AdSpreadManager) adSpreadMgr.get()).AdDismiss();
		}
	}

	@Override
	public void onAdFailed(String reason) {
		AdLog.logInfo("onConnectFailed: " + reason);
		if (adSpreadMgr != null) {
			((AdSpreadManager) adSpreadMgr.get()).rotateThreadedPri();
		}
	}

	@Override
	public void onAdPresent() {
		try {
			((AdSpreadManager) adSpreadMgr.get()).AdReceiveAd(null);
			if (adReportManager == null) {
				adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
			}
			adReportManager.reportImpression(ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
