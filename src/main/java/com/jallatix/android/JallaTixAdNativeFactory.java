package com.jallatix.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public wrapper for JallaTixAdCoreNativeFactory; the core is created from the class named by
 * getCoreClassPath.
 */
public final class JallaTixAdNativeFactory extends AsauAdBase {
	
	private class MyCoreNativeGroupListener {
		private JallaTixAdNativeFactoryListener mListener;
		public MyCoreNativeGroupListener(JallaTixAdNativeFactoryListener listener) {mListener = listener;}
		
		public void onJallaTixNativeGroupSuccess() {mListener.onJallaTixNativeGroupSuccess(JallaTixAdNativeFactory.this);}
		public void onJallaTixNativeGroupError(String error) {mListener.onJallaTixNativeGroupError(JallaTixAdNativeFactory.this, error);}		
	}

	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFactory";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFactory";
	}

	/**
	 * The argument order is groupId, adsMaxCount, width, height. It must match the Class array
	 * exactly.
	 */
	public JallaTixAdNativeFactory(Context context, String groupId, int adsMaxCount, int width, int height, HashMap<String, Object> hashMap) {
		mContext = context;
		initAdClass(context);
		newInstance(context, new Class[]{Context.class, String.class, int.class, int.class, int.class, HashMap.class}, new Object[]{context, groupId, adsMaxCount, width, height, hashMap});
	}
	
	public final void setJallaTixAdNativeGroupListener(JallaTixAdNativeFactoryListener listener) {
		invokeMethod("setJallaTixAdNativeGroupListener", new Class[]{Object.class}, new MyCoreNativeGroupListener(listener));
	}
	
	public final void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}

	public final ArrayList<JallaTixAdNative> getAdNatives() {
		// This cast is unchecked, so the list holds whatever the core returns.
		return (ArrayList<JallaTixAdNative>)(invokeMethod("getAdNatives", null));
	}

}
