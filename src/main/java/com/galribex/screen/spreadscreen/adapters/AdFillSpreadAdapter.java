/*
 * Splash adapter for network type 997 built on the kuaiyou class f, registered only when that
 * class can be loaded. handle stores the manager in adSpreadManager and creates the f view over
 * the manager's parent view with the ad key and a test-mode flag. It copies any logo and
 * background onto that view and registers this object as its listener. Receive, close and
 * custom-notify callbacks use the stored adSpreadManager and do nothing until handle has stored
 * it. Connection failure, click and display read adSpreadMgr directly.
 */
package com.galribex.screen.spreadscreen.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.KyAdBaseView;
import com.kuaiyou.a.f;
import com.kuaiyou.interfaces.OnAdListener;
import com.galribex.AdViewTargeting;
import com.galribex.AdapterRegistry;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.spreadscreen.AdSpreadManager;
import com.galribex.screen.spreadscreen.AdSpreadReportManager;

public class AdFillSpreadAdapter extends AdViewAdapter implements OnAdListener {
	private f adViewRTBSpread = null;
	private AdSpreadReportManager adReportManager;
	private AdSpreadManager adSpreadManager;

	private static int networkType() {
		return 997;
	}

	public static void load(AdapterRegistry registry) {
		try {
			if (Class.forName("com.kuaiyou.a.f") != null) {
				registry.setSpreadClass(networkType(), AdFillSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void handle() {
		// If the reference yields no manager, or the manager has no activity, no view is created
		// and no listener is set.
		adSpreadManager = (AdSpreadManager) adSpreadMgr.get();
		if (null != adSpreadManager) {
			Activity activity = adSpreadManager.activity;
			if (activity != null) {
				adViewRTBSpread = new f(activity, adSpreadManager.keyAdView, (View) adSpreadManager.spreadParentView.get(),
						networkType(), AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
				// The logo reference may be null or already cleared, so both are checked before
				// use.
				if (null != adSpreadManager.getSpreadLogoDrawable()) {
					if (null != adSpreadManager.getSpreadLogoDrawable().get()) {
						adViewRTBSpread.setLogo(adSpreadManager.getSpreadLogoDrawable().get());
					}
				}
				if (null != adSpreadManager.getSpreadBackgroundColor()) {
					if (null != adSpreadManager.getSpreadBackgroundColor()) {
						adViewRTBSpread.getSpreadLayout().setBackgroundDrawable(adSpreadManager.getSpreadBackgroundColor());
					}
				}
				adViewRTBSpread.setSpreadAdListener(this);
			}
		}
	}

	/**
	 * This interstitial overload does nothing; all setup happens in handle.
	 */
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdRation ration) {

	}

	@Override
	public void stopSpreadAd() {
		// Requires handle to have created the view first; adViewRTBSpread is null until then.
		adViewRTBSpread.stopAd();
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup viewGroup, int status, int delay) {
		AdLog.logInfo("onAdCustomCallback");
		if (null != adSpreadManager) {
			// Status and delay reach the spread interface unchanged through the manager.
			adSpreadManager.AdCustomNotify(viewGroup, status, delay);
		}
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView adView) {
		AdLog.logInfo("onAdClose");
		if (null != adSpreadManager) {
			adSpreadManager.AdDismissByUser();
		}
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		AdLog.logInfo("onAdClose");
		if (null != adSpreadManager) {
			adSpreadManager.AdDismiss();
		}
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String errorMsg) {
		AdLog.logInfo("onConnectFailed:" + errorMsg);
		// The failure is not reported to the spread interface here; the manager's
		// rotateThreadedPri is called instead.
		if (adSpreadMgr != null) {
			((AdSpreadManager) adSpreadMgr.get()).rotateThreadedPri();
		}
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		try {
			AdLog.logInfo("onReceivedAd");
			if (null != adSpreadManager) {
				// The kuaiyou view itself is passed on as the received view; any exception is
				// printed and swallowed.
				adSpreadManager.AdReceiveAd(adView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.logInfo("onAdClicked");
		if (adSpreadMgr != null) {
			// Whichever of click or display fires first creates the report manager; both then
			// share it.
			if (adReportManager == null) {
				adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
			}
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onDisplayed(KyAdBaseView adView) {
		if (adReportManager == null) {
			adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
		}
		adReportManager.reportImpression(ration);
	}

}
