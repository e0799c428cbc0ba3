/*
 * Splash adapter for network type 998, identical in flow to the 997 adapter and built on the same
 * kuaiyou class f. It registers only when f can be loaded. handle caches the manager, builds the f
 * view in the manager's parent view in test or live mode, applies any logo and background, and
 * listens for its events. Callbacks going through the cached adSpreadManager are ignored before
 * handle stores it. Failure, display and click use adSpreadMgr directly.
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

public class AdViewBIDSpreadAdapter extends AdViewAdapter implements OnAdListener {
	private f adViewRTBSpread = null;
	private AdSpreadReportManager adReportManager;
	private AdSpreadManager adSpreadManager;

	private static int networkType() {
		return 998;
	}

	public static void load(AdapterRegistry registry) {
		try {
			if (Class.forName("com.kuaiyou.a.f") != null) {
				registry.setSpreadClass(networkType(), AdViewBIDSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void handle() {
		// With no manager or no activity, handle leaves adViewRTBSpread null and registers
		// nothing.
		adSpreadManager = (AdSpreadManager) adSpreadMgr.get();
		if (null != adSpreadManager) {
			Activity activity = adSpreadManager.activity;
			if (activity != null) {
				adViewRTBSpread = new f(activity, adSpreadManager.keyAdView, (View) adSpreadManager.spreadParentView.get(),
						networkType(), AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
				// The soft logo reference may be null or cleared, so it is tested at both levels.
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
	 * This interstitial overload is empty; setup lives in handle.
	 */
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdRation ration) {
	}

	@Override
	public void stopSpreadAd() {
		// Valid only after handle has built the view, since adViewRTBSpread starts null.
		adViewRTBSpread.stopAd();
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		try {
			AdLog.logInfo("onReceivedAd");
			if (null != adSpreadManager) {
				// Passes the kuaiyou view as the received ad; exceptions are printed and
				// swallowed.
				adSpreadManager.AdReceiveAd(adView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String msg) {
		AdLog.logInfo("onConnectFailed:" + msg);
		// Failure goes to rotateThreadedPri on the manager rather than to the spread interface.
		if (adSpreadMgr != null) {
			((AdSpreadManager) adSpreadMgr.get()).rotateThreadedPri();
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
	public void onDisplayed(KyAdBaseView adView) {
		// The report manager is built on the first display or click and reused for both.
		if (adReportManager == null) {
			adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
		}
		adReportManager.reportImpression(ration);
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime) {
		AdLog.logInfo("onAdCustomCallback");
		if (null != adSpreadManager) {
			// ruleTime and delayTime are forwarded as the status and delay arguments of
			// AdCustomNotify.
			adSpreadManager.AdCustomNotify(view, ruleTime, delayTime);
		}
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.logInfo("onAdClicked");
		if (adSpreadMgr != null) {
			if (adReportManager == null) {
				adReportManager = new AdSpreadReportManager((AdSpreadManager) adSpreadMgr.get());
			}
			adReportManager.reportClick(ration);
		}
	}

}
