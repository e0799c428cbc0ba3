/*
 * Hosts a full-screen AdDisplay ad in its own activity. onCreate reads the placement key and
 * serialized AdRation from the intent extras, builds the AdDisplay in test or live mode and starts
 * preparing it, then takes the AdInstlManager from AdReporter. The SDK reports back through
 * FullScreenAdListener: onLoadAdComplete displays the ad and tells the manager of receipt,
 * impression and display, while a failure or dismissal finishes the activity and hands control
 * back to the manager.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;
import com.galribex.AdViewTargeting;
import com.galribex.AdViewTargeting.RunMode;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;

import java.lang.ref.SoftReference;

public class AdInstlActivity extends Activity implements FullScreenAdListener {

	private LinearLayout linearLayout;
	private AdDisplay displayer;
	private boolean isClick_Down = false;
	private  SoftReference adInstlMgr;
	private AdRation ration;
	LinearLayout.LayoutParams params;
	String key;
	private AdReporter adReportManager;
	@Override
	public void onAdDismiss() {
		// A dismissed ad closes the activity and tells the app through its manager.
		finish();
		AdLog.logDebug("onAdDismiss");
		((AdInstlManager) adInstlMgr.get()).AdDismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and the later addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		key = extras.getString("key");
		 ration = (AdRation)extras.getSerializable("ration");
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		if (AdViewTargeting.getRunMode() == RunMode.TEST) {
			displayer = new AdDisplay(this, key, true, this);
		} else {
			displayer = new AdDisplay(this, key, false, this);

		}
		displayer.setDesireAdForm((byte) 0);

		displayer.prepareAd();
		// Read from AdReporter rather than the intent; the listener callbacks dereference it
		// through get().
		adInstlMgr = AdReporter.getAdInstlManager();
	}

	@Override
	protected void onDestroy() {
		if (displayer != null) {
			// Dismissed and nulled so the SDK display is released once, together with the
			// activity.
			displayer.dismiss();
			displayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode errorCode) {
		finish();
		if (errorCode.getErrorCode() == 36) {
			AdLog.logDebug("onFailedToReceiveAd, arg0=" + errorCode);
		}

		AdLog.logDebug("onFailedToReceiveAd, arg0 " + errorCode);
		
		if(adInstlMgr != null)
        ((AdInstlManager)adInstlMgr.get()).rotateThreadedPri();
        
	}

	@Override
	public void onLoadAdComplete() {
		// The empty content layout is wrapped in a vertical, horizontally centred layout and added
		// over the window with fill-parent params; receipt, impression and display are reported
		// only after displayAd has returned.
		LinearLayout content = new LinearLayout(getApplicationContext());
		try {
			displayer.displayAd();
			linearLayout = new LinearLayout(getApplicationContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.addView(content);
			addContentView(linearLayout, params);
			((AdInstlManager)adInstlMgr.get()).AdReceiveAd(ration.type, null);
			adReportManager = new AdReporter((AdInstlManager)adInstlMgr.get());
			adReportManager.reportImpression(ration);
			((AdInstlManager)adInstlMgr.get()).AdDisplay();
			
		} catch (NullPointerException e) {
			// Any NullPointerException in the display sequence lands here: with a manager
			// reference, resetRollover(0) is called and rotateThreadedDelayed starts; without one
			// the method returns before the final debug log.
			AdLog.log("Adwo NO Sourcefile");
			
			if(adInstlMgr == null){
				AdLog.log("adInstlMgr is null");
				return;
			}
			((AdInstlManager)adInstlMgr.get()).instlConfigManager.resetRollover(0);
            ((AdInstlManager) adInstlMgr.get())
                    .rotateThreadedDelayed();
		}
		AdLog.logDebug("onLoadAdComplete");

	}

	@Override
	public void onReceiveAd() {

	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	

}
