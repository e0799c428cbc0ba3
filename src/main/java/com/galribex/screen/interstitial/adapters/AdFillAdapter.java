/*
 * Drives an interstitial through a view of the library class a and registers under network type
 * 997 when that class is present. handle creates the view and makes this adapter its OnAdListener.
 * onReceivedAd stores the delivered view in the static adFillView, sets isRecieved and hands the
 * view to the AdInstlManager; the manager reference and ration come from AdViewAdapter. The ad is
 * shown at once if AdViewAdapter.isShow was already set, otherwise on the next showInstl, and only
 * in UNSPECIFIED control mode; in USERCONTROL mode the app fetches the view through getContent.
 * Connection failures call the manager's rotateThreadedPri.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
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

public class AdFillAdapter extends  AdViewAdapter implements OnAdListener {
	
	public static final int NOTIFYRECEIVEADOK = 0;
	public static final int NOTIFYRECEIVEADERROR = 1;
	public static final int NOTIFYREFRESHGIF = 2;
	private AdReporter adReportManager;
	public static HashMap reportMaps = null;
	private Activity activity = null;
    /**
     * Static, so every AdFillAdapter instance shares one view; clear, getContent and the report
     * methods act on whichever view was stored last.
     */
    public static a adFillView = null;
    public static OnAdListener onAdListener = null;
    private boolean isRecieved = false;
  
	public AdFillAdapter() {
	super();
  }
	

	public static void load(AdapterRegistry adapterRegistry){
		
		try {
			// Register only when the fill view class is on the classpath
			if(Class.forName("com.kuaiyou.a.a") != null){
				adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), AdFillAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			
		}
		
	}

	private static int networkType() {
		return 997;
	}

	@Override
	public void initAdapter(AdInstlManager  adInstlMgr,  AdRation ration) {

		this.activity = adInstlMgr.activity;

	}

	@Override
	public void clear() {
		adFillView.setView(null);
	}
	
    @Override
    public View getContent(){
		
		// Hands out the view only after an ad has arrived and before it has been shown, or at any
		// time in USERCONTROL mode, where the app takes over display.
		return (isRecieved || AdViewTargeting.getInstlControlMode() == InstlControlMode.USERCONTROL)? adFillView.getView() : null;
	}

	@Override
	public void handle() {
		AdLog.log("Into AdFill");
		
		// The final constructor argument is true only when the instl switcher is CANCLOSED;
		// registering this as listener routes the view's callbacks to the methods below.
		AdInstlManager  adInstlManager = (AdInstlManager)adInstlMgr.get();
		if(AdViewTargeting.getRunMode() == RunMode.TEST){
			adFillView = new a(activity,adInstlManager.keyAdView,997,1,AdViewTargeting
					.getInstlSwitcher() == InstlSwitcher.CANCLOSED);
			
			
		}else{
			adFillView = new a(activity,adInstlManager.keyAdView,997,1,AdViewTargeting
					.getInstlSwitcher() == InstlSwitcher.CANCLOSED);
			
		}
		
		adFillView.setInstlAdListener(this);
	
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.log("onAdClicked");
		if(adInstlMgr != null){
			if(adReportManager == null)
				adReportManager = new AdReporter((AdInstlManager)adInstlMgr.get());
			adReportManager.reportClick(ration);
		}
		
		
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		AdLog.log("onAdClose");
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
		// The delivered view replaces the static one, so later getContent, show and report calls
		// use it.
		adFillView = (a) adView;
		isRecieved = true;
		this.adFillView.setAdsBean(adView.adsBean);
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, adFillView.getView());
		
		// If a show was requested before the ad arrived, both flags are cleared and the ad is
		// shown now with a null context; otherwise isRecieved stays true for showInstl.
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
		// Exceptions from building the reporter or from the view are swallowed, so a null manager
		// or view silently skips the report.
		super.reportImpressionAd();
		try{
		  if(adReportManager == null)
				adReportManager  = new AdReporter((AdInstlManager)adInstlMgr.get());
	      adReportManager.reportImpression(ration);
	      adFillView.reportImpression();
		}catch(Exception e){}
	}
	
    public void show(Context context) {
    	if(adReportManager == null)
			adReportManager  = new AdReporter((AdInstlManager)adInstlMgr.get());
		adReportManager.reportImpression(ration);
		// The impression is reported before canShow is checked, and AdDisplay is signalled only
		// when canShow returns true.
		if(adFillView.canShow()){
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
		// The superclass call runs whether or not an ad was pending.
		super.showInstl(context);
    }

}
