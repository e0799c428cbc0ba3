package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * Public wrapper for JallaTixAdCoreSplash; context must be an Activity for the core.
 */
public final class JallaTixAdSplash extends AsauAdBase {
	
	private class MyCoreSplashListener {		
		private JallaTixAdSplashListener listener;		
		public MyCoreSplashListener(JallaTixAdSplashListener listener) {this.listener = listener;}		
		
		public void onJallaTixSplashShow() {listener.onJallaTixSplashShow();}		
		public void onJallaTixSplashError(String errorReason) {listener.onJallaTixSplashError(errorReason);}		
		public void onJallaTixSplashClose() {listener.onJallaTixSplashClose();}		
	}
	
	/**
	 * Orientation codes forwarded unchanged as orientationMode.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	public JallaTixAdSplash(Context context, String adSlotID, View containerView, byte orientationMode) {
		initAd(context, new Class[]{Context.class, String.class, View.class, byte.class}, new Object[]{context, adSlotID, containerView, orientationMode});
	}

	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}
	
	public final void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	/**
	 * Wraps the listener before passing it to the core as an Object.
	 */
	public final void setJallaTixAdSplashListener(JallaTixAdSplashListener listener) {
		invokeMethod("setJallaTixAdSplashListener", new Class[]{Object.class}, new MyCoreSplashListener(listener));
	}
}
