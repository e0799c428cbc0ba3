package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * Public wrapper for JallaTixAdCoreRTSplash. The core casts context to Activity.
 */
public final class JallaTixAdRTSplash extends AsauAdBase {
	
	private class MyCoreRTSplashListener {		
		private JallaTixAdRTSplashListener listener;		
		public MyCoreRTSplashListener(JallaTixAdRTSplashListener listener) {this.listener = listener;}		
		
		public void onJallaTixRTSplashShow() {listener.onJallaTixRTSplashShow();}		
		public void onJallaTixRTSplashError(String errorReason) {listener.onJallaTixRTSplashError(errorReason);}		
		public void onJallaTixRTSplashClose() {listener.onJallaTixRTSplashClose();}
		
	}
	
	/**
	 * Orientation codes passed to the core as orientationMode.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;	
	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	public JallaTixAdRTSplash(Context context, String adSlotID, View containerView, byte orientationMode) {		
		initAd(context, new Class[]{Context.class, String.class, View.class, byte.class}, new Object[]{context, adSlotID, containerView, orientationMode});
	}

	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreRTSplash";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreRTSplash";
	}
	
	public final void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	/**
	 * The listener is wrapped, and the core receives it typed as Object.
	 */
	public final void setJallaTixAdRTSplashListener(JallaTixAdRTSplashListener listener) {
		invokeMethod("setJallaTixAdRTSplashListener", new Class[]{Object.class}, new MyCoreRTSplashListener(listener));
	}
}
