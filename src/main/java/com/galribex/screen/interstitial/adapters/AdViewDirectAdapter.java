/*
 * Shows interstitials through KyAdDirectView and registers under network type 995 when class a is
 * present. handle builds the view with colours from the manager's AdExtraStyle and the ration's
 * key2, type and logo, and makes this adapter its listener. The view becomes the static
 * adDirectView only in onReceivedAd, which also sets isRecieved and passes the view to the
 * AdInstlManager. Display is immediate when AdViewAdapter.isShow was already set, otherwise it
 * happens on showInstl, and only in UNSPECIFIED control mode.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.KyAdBaseView;
import com.kuaiyou.interfaces.OnAdListener;
import com.kuaiyou.galribex.KyAdDirectView;
import com.kuaiyou.util.KyLog;
import com.galribex.AdViewTargeting;
import com.galribex.AdViewTargeting.InstlControlMode;
import com.galribex.AdViewTargeting.RunMode;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdExtraStyle;
import com.galribex.common.model.AdRation;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;

import java.util.HashMap;

public class AdViewDirectAdapter extends AdViewAdapter implements OnAdListener {

	public static final int NOTIFYRECEIVEADOK = 0;
	public static final int NOTIFYRECEIVEADERROR = 1;
	public static final int NOTIFYREFRESHGIF = 2;
	private AdReporter adReportManager;
	public static HashMap reportMaps = null;
	private Activity activity = null;
	/**
	 * Static and null until the first onReceivedAd of any instance; getContent and clear check it
	 * for null.
	 */
	public static KyAdDirectView adDirectView = null;
	public static OnAdListener onAdListener = null;
	private boolean isRecieved = false;
	public AdViewDirectAdapter() {
		super();
	}

	public static void load(AdapterRegistry adapterRegistry){
		
		try {
			// Register only when the fill view class is on the classpath
			if(Class.forName("com.kuaiyou.a.a") != null){
				adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), AdViewDirectAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
		
	}
	
	private static int networkType() {
		return 995;
	}

	@Override
	public void initAdapter(AdInstlManager  adInstlMgr , AdRation ration) {

		this.activity = adInstlMgr.activity;
		
	}

	@Override
	public void clear() {
		 // adDirectView stays null until the first ad is received, hence the check.
		 if(adDirectView != null)
		   adDirectView.setView(null);
	}
	


	@Override
	public View getContent() {
		// Beyond the received-or-USERCONTROL condition, this returns null while no view has been
		// stored, for example in USERCONTROL mode before any ad arrives.
		return (isRecieved || AdViewTargeting.getInstlControlMode() == InstlControlMode.USERCONTROL) && adDirectView != null ? adDirectView.getView() : null;
	}

	@Override
	public void handle() {
		AdInstlManager  adInstlManager = (AdInstlManager)adInstlMgr.get();
		AdExtraStyle extraStyle = adInstlManager.extra;
     	// Color.rgb packs the 0–255 components into an opaque ARGB int; for example, red 255,
     	// green 0 and blue 0 give 0xFFFF0000.
     	int color = Color.rgb(extraStyle.backgroundRed, extraStyle.backgroundGreen, extraStyle.backgroundBlue);
	    int textColor = Color.rgb(extraStyle.textRed, extraStyle.textGreen, extraStyle.textBlue);
	    // The view is kept only once it reports a received ad
	 	KyAdDirectView directView = new KyAdDirectView(activity,adInstlManager.keyAdView,
 				ration.key2,ration.type,color,textColor,ration.logo,AdViewTargeting.getRunMode() == RunMode.TEST);
	 	 directView.setInstlAdListener(this);
		directView.setHorizontalScrollBarEnabled(false);
		directView.setVerticalScrollBarEnabled(false);
		// setDownloadConfirm is called only when second confirmation is enabled, so it is never
		// passed false here.
		if(AdViewTargeting.isSecConfirm())
			directView.setDownloadConfirm(AdViewTargeting.isSecConfirm());
		
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.log("onAdClicked");
		// Clicks go unreported when no manager reference exists; otherwise the reporter is built
		// once and reused for impressions.
		if(adInstlMgr != null){
			if(adReportManager == null)
				adReportManager = new AdReporter((AdInstlManager)adInstlMgr.get());
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		AdLog.log("onAdClose");
		// Exceptions from the manager lookup are swallowed, so a close always completes.
		try{
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
		}catch(Exception e){}
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView adView) {
		
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup adView, int width,
			int height) {
		
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String errorMsg) {
		AdLog.log("onConnectFailed:"+errorMsg);
		if(adInstlMgr != null)
            ((AdInstlManager)adInstlMgr.get()).rotateThreadedPri();	
	}
	
	

	@Override
	public void onDisplayed(KyAdBaseView adView) {
		
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		AdLog.log("onReceivedAd");
		// The callback's view becomes the shared static view and replaces any view kept from an
		// earlier ad.
		adDirectView = (KyAdDirectView) adView;
		isRecieved = true;
		this.adDirectView.setAdsBean(adView.adsBean);
		
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, adDirectView.getView());
		
		// A show requested before the ad arrived is served now with a null context and both flags
		// are cleared; otherwise isRecieved waits for showInstl.
		if(AdViewAdapter.isShow){
			isRecieved = false;
			AdViewAdapter.isShow = false;
			
			if(AdViewTargeting.getInstlControlMode() == InstlControlMode.UNSPECIFIED)
			  show(null);
			else
				KyLog.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		}
		
	}
	
    public void show(Context context) {
    	if(adReportManager == null)
			adReportManager  = new AdReporter((AdInstlManager)adInstlMgr.get());
		adReportManager.reportImpression(ration);
		// Here the view's show(context) decides whether AdDisplay fires; the impression has
		// already been reported either way.
		if(adDirectView.show(context)){
			((AdInstlManager)adInstlMgr.get()).AdDisplay();
		}
	}
    @Override
    public void showInstl(Context context){
    	
    	if(isRecieved){
			isRecieved = false;
			if(AdViewTargeting.getInstlControlMode() == InstlControlMode.UNSPECIFIED)
				show(context);
			else
				KyLog.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		}
		// Runs after any pending show, whether or not an ad had arrived.
		super.showInstl(context);
    }

}
