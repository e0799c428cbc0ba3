package com.jallatix.android;

import android.content.Context;

public final class JallaTixAdPoster extends AsauAdBase {
	
	/**
	 * Adapter handed to the core. The callbacks carry no poster reference, unlike the native
	 * listeners.
	 */
	private class MyCorePosterListener {
		private JallaTixAdPosterListener listener;
		public MyCorePosterListener(JallaTixAdPosterListener listener) {this.listener = listener;}
		
		public void onJallaTixPosterPreShow() {listener.onJallaTixPosterPreShow();}
		public void onJallaTixPosterError(String errorReason) {listener.onJallaTixPosterError(errorReason);}
		public void onJallaTixPosterClick() {listener.onJallaTixPosterClick();}
		public void onJallaTixPosterClose() {listener.onJallaTixPosterClose();}		
	}
	
	/**
	 * sizeType accepts 0 or 3. These differ from the JallaTixAdSize codes, where Size_300X250 is
	 * 40.
	 */
	public final static int SIZE_300X250 = 0;
	public final static int SIZE_FULL_SCREEN = 3;
	
	/**
	 * Without sizeType, the core's two-argument constructor chooses the size.
	 */
	public JallaTixAdPoster(Context context, String adSlotID) {
		initAd(context, new Class[]{Context.class, String.class}, new Object[]{context, adSlotID});
	}
	
	public JallaTixAdPoster(Context context, String adSlotID, int sizeType) {
		initAd(context, new Class[]{Context.class, String.class, int.class}, new Object[]{context, adSlotID, sizeType});
	}
	
	public final void show() {
		invokeMethod("show", null);
	}
	
	/**
	 * Passes the given context to the core's show; show() passes none.
	 */
	public final void show(Context context) {
		invokeMethod("show", new Class[]{Context.class}, context);
	}
	
	public final void setJallaTixAdPosterListener(JallaTixAdPosterListener listener) {
		invokeMethod("setJallaTixAdPosterListener", new Class[]{Object.class}, new MyCorePosterListener(listener));
	}
	
	public final void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}
	
	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}
	
}
