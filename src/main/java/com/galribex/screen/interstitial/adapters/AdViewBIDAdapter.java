/*
 * Registers under network type 998 when class a is present and drives an interstitial through a
 * view of that class. handle builds the view only when the AdInstlManager reference yields a
 * manager, and this adapter becomes its OnAdListener. onReceivedAd stores the delivered view in
 * the static adFillView, sets isRecieved and gives the view to the manager. The ad is shown at
 * once if AdViewAdapter.isShow was already set, otherwise on the next showInstl, and only in
 * UNSPECIFIED mode. In USERCONTROL mode the app reads the view through getContent, and clear both
 * drops the view and calls the manager's AdDismiss.
 */
package com.galribex.screen.interstitial.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.KyAdBaseView;
import com.kuaiyou.a.a;
import com.kuaiyou.interfaces.OnAdListener;
import com.kuaiyou.util.KyLog;
import com.galribex.AdViewTargeting;
import com.galribex.AdViewTargeting.InstlControlMode;
import com.galribex.AdViewTargeting.InstlSwitcher;
import com.galribex.AdViewTargeting.RunMode;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;

import java.util.HashMap;

public class AdViewBIDAdapter extends AdViewAdapter implements OnAdListener {

	public static final int NOTIFYRECEIVEADOK = 0;
	public static final int NOTIFYRECEIVEADERROR = 1;
	public static final int NOTIFYREFRESHGIF = 2;
	private AdReporter adReportManager;
	public static HashMap reportMaps = null;
	private Context context = null;
    /**
     * Static and separate from the same-named field in AdFillAdapter; every instance of this class
     * shares it.
     */
    public static a adFillView = null;
    public static OnAdListener onAdListener = null;
    /**
     * Set when an ad arrives and cleared when it is shown, so onReceivedAd and showInstl show each
     * ad only once between them.
     */
    private boolean isRecieved = false;
	public AdViewBIDAdapter() {
		super();
	}

	public static void load(AdapterRegistry adapterRegistry){
		
		try {
			// Register only when the fill view class is on the classpath
			if(Class.forName("com.kuaiyou.a.a") != null){
				adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), AdViewBIDAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
		
	}

	private static int networkType() {
		return 998;
	}

	@Override
	public void initAdapter(AdInstlManager  adInstlMgr, AdRation ration) {

		this.context = adInstlMgr.activity;
	}

	@Override
	public void clear() {
		// Exceptions are swallowed, so clear also completes when no view or manager exists yet.
		try{
			adFillView.setView(null);
			if(adInstlMgr != null)
			((AdInstlManager)adInstlMgr.get()).AdDismiss();
		}catch(Exception e){}
	}
	

	@Override
	public View getContent() {
		return (isRecieved || AdViewTargeting.getInstlControlMode() == InstlControlMode.USERCONTROL)? adFillView.getView() : null;
	}

	@Override
	public void handle() {
		AdLog.log("Into AdBid");
		AdInstlManager  adInstlManager = (AdInstlManager)adInstlMgr.get();
		// Without a manager nothing is built, and handle returns quietly.
		if( adInstlManager != null){
	
		if(AdViewTargeting.getRunMode() == RunMode.TEST){
		
				adFillView = new a(context,adInstlManager.keyAdView,
						998,1,AdViewTargeting.getInstlSwitcher() == InstlSwitcher.CANCLOSED);
			}else{
				adFillView = new a(context,adInstlManager.keyAdView,
						998,1,AdViewTargeting.getInstlSwitcher() == InstlSwitcher.CANCLOSED);
		
		}
		adFillView.setInstlAdListener(this);
		}
		
		
		
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.log("onAdClicked");
		if(adInstlMgr != null){
			if(adReportManager == null)
				adReportManager = new AdReporter((AdInstlManager)adInstlMgr.get());
		}
		// Checked separately, so a reporter built on an earlier click still reports even when the
		// manager reference is now null.
		if(adReportManager != null){
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		AdLog.log("onAdClose");
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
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
		
		// Rotates to the next ration when adInstlMgr is set, in every run mode.
		if(adInstlMgr!=null)
            ((AdInstlManager)adInstlMgr.get()).rotateThreadedPri();
	}
	
	

	@Override
	public void onDisplayed(KyAdBaseView adView) {
		
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		AdLog.log("onReceivedAd");
		isRecieved = true;
		adFillView = (a)adView;
		// The manager is told of the ad before isShow is checked, so it learns of the receipt even
		// when the ad is shown at once; that show then gets a null context.
		adFillView.setAdsBean(adView.adsBean);
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(
				 ration.type, adFillView.getView());
		
		if(AdViewAdapter.isShow){
			isRecieved = false;
			AdViewAdapter.isShow = false;
			
			if(AdViewTargeting.getInstlControlMode() == InstlControlMode.UNSPECIFIED)
			  show(null);
			else
				KyLog.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		}
	}
	
	@Override
	public void reportClickAd(){
		super.reportClickAd();
		adFillView.reportClick();
	}
	
	@Override
	public void reportImpressionAd(){
		super.reportImpressionAd();
		try{
		// Exceptions are swallowed, so a null manager or view skips the remaining reports without
		// failing the caller.
		if(adReportManager == null)
			adReportManager  = new AdReporter((AdInstlManager)adInstlMgr.get());
	      adReportManager.reportImpression(ration);
	      adFillView.reportImpression();
		AdLog.log("reportImpressionAd");
		}catch(Exception e){}
	}
	
	public void show(Context context) {
		if(adReportManager == null)
			adReportManager  = new AdReporter((AdInstlManager)adInstlMgr.get());
		// Every call reports an impression, but AdDisplay fires only if canShow returns true.
		adReportManager.reportImpression(ration);
		if(adFillView.canShow()){
			((AdInstlManager)adInstlMgr.get()).AdDisplay();
		}
	}
	
	@Override
	public void showInstl(Context context){
    	
    	if(isRecieved){
			isRecieved = false;
			// In USERCONTROL mode the pending flag is still cleared, so only the log runs and the
			// app must display the view itself.
			if(AdViewTargeting.getInstlControlMode() == InstlControlMode.UNSPECIFIED)
				show(context);
			else
				KyLog.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		}
		super.showInstl(context);
    }

}
