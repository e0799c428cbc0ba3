/*
 * Wraps the Baidu mobads interstitial SDK as a network adapter: load registers the class under
 * network type 23, initAdapter passes the ration's key and key2 to the SDK as app sid and secret,
 * and handle creates and loads an InterstitialAd. Its listener reports back to the AdInstlManager
 * held in a soft reference. A ready ad sets isRecieved and is shown at once if
 * AdViewAdapter.isShow is already set, or later through showInstl. initAdapter must run before
 * handle, which needs the stored activity.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;

import java.lang.ref.SoftReference;

public class AdBaiduAdapter extends AdViewAdapter {
	
	 private InterstitialAd interAd;
	 private Activity activity;
	 AdReporter adReportManager;
	 SoftReference adInstlMgr;
	 /**
	  * Set in onAdReady and cleared just before each show() call, so onAdReady and showInstl do
	  * not both show the same loaded ad.
	  */
	 boolean isRecieved=false;
	 public AdBaiduAdapter() {
			super();
		}

	 public static void load(AdapterRegistry adapterRegistry){
			
		    try {
		    	// Register only when the Baidu SDK is on the classpath
		    	if((Class.forName("com.baidu.mobads.InterstitialAdListener")) != null){
		    		adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), AdBaiduAdapter.class);
		        	
		    	}
		    	
			} catch (ClassNotFoundException e) {
				
			}
			
		}
	 @Override
	 public void initAdapter(AdInstlManager adInstlMgr,AdRation ration) {
			this.adInstlMgr = new SoftReference(adInstlMgr);

			this.activity = adInstlMgr.activity;

			AdService.setChannelId("YOUR_CHANNEL_ID");
			AdView.setAppSid(this.activity, ration.key);
			AdView.setAppSec(this.activity, ration.key2);
	
	 }
    
	private static int networkType() {
		return 23;
	}

	@Override
	public void clear() {

	}

	@Override
	public void handle() {
			this.interAd = new InterstitialAd(this.activity); 
	
				this.interAd.setListener(new InterstitialAdListener() {
		
					 @Override
					  public void onAdClick(InterstitialAd ad) {
						  if (adReportManager == null  ) {
							  adReportManager = new AdReporter((AdInstlManager)AdBaiduAdapter.this.adInstlMgr.get());
						  }
						  adReportManager.reportClick(ration);
					  }
						
						@Override
						public void onAdDismissed() {
							((AdInstlManager) AdBaiduAdapter.this.adInstlMgr.get()).AdDismiss();
						}
						
						@Override
						public void onAdFailed(String reason) {
						    AdLog.log((new StringBuilder("baidu failure, ErrorCode=")).append(reason).toString());
							if(adInstlMgr !=  null)
					    	((AdInstlManager)adInstlMgr.get()).rotateThreadedPri();
						}
						
						@Override
						public void onAdPresent() {
							
						}
						
						@Override
						public void onAdReady() {
							 // The manager is told with a null view, since display goes through
							 // interAd.showAd; if a show was already requested, both flags are
							 // cleared before showing so showInstl will not repeat it.
							 isRecieved= true;
							  ((AdInstlManager)adInstlMgr.get())
							  .AdReceiveAd(ration.type, null);
							  if(AdViewAdapter.isShow){
									isRecieved = false;
									AdViewAdapter.isShow = false;
									show();
							}
						}
						
				});
			this.interAd.loadAd(); 
		
	}
    
    public void show(){
    	interAd.showAd(activity);
    	((AdInstlManager) adInstlMgr.get()).AdDisplay();

    	 // Built lazily and shared with onAdClick, so whichever of click or impression comes first
    	 // creates the reporter.
    	 if (adReportManager == null  ) {
			  adReportManager = new AdReporter((AdInstlManager)AdBaiduAdapter.this.adInstlMgr.get());
		  }
		  adReportManager.reportImpression(ration);
 
    }
    
    @Override
    public void showInstl (Context context) {
    	
    	if(isRecieved){
			isRecieved = false;
			show();
		}
		super.showInstl(context);
    }

}
