package com.jallatix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Public wrapper for JallaTixAdCoreNative. Method names passed as strings and the Class arrays
 * must match that class exactly.
 */
public class JallaTixAdNative extends AsauAdBase {
	
	/**
	 * Wraps the developer listener so every callback receives this JallaTixAdNative as its first
	 * argument.
	 */
	private class MyCoreNativeListener {
		private JallaTixAdNativeListener mListener;
		public MyCoreNativeListener(JallaTixAdNativeListener listener) {mListener = listener;}
		
		public void onJallaTixContentSuccess() {mListener.onJallaTixContentSuccess(JallaTixAdNative.this);}
		public void onJallaTixContentFailed(String error) {mListener.onJallaTixContentFailed(JallaTixAdNative.this, error);}
		public void onJallaTixNativeShow() {mListener.onJallaTixNativeShow(JallaTixAdNative.this);}
		public void onJallaTixNativeSuccess() {mListener.onJallaTixNativeSuccess(JallaTixAdNative.this);}
		public void onJallaTixNativeError(String error) {mListener.onJallaTixNativeError(JallaTixAdNative.this, error);}
		public void onJallaTixNativeClick() {mListener.onJallaTixNativeClick(JallaTixAdNative.this);}
		public void onJallaTixNativePopupWindow() {mListener.onJallaTixNativePopupWindow(JallaTixAdNative.this);}
		public void onJallaTixNativeHideWindow() {mListener.onJallaTixNativeHideWindow(JallaTixAdNative.this);}		
	}
	
	/**
	 * Forwards adId and status unchanged to the developer listener.
	 */
	private class MyCoreDownLoadListener {
		private JallaTixAdStatusListener mListener;
		public MyCoreDownLoadListener(JallaTixAdStatusListener listener) {mListener = listener;}
		
		public void updateAdStatus(int adId, int status) {
			mListener.updateAdStatus(adId, status);
		}
	}

	public final static int NONE = 0;
	
	/**
	 * The Class array lists constructor parameter types in the same order as the Object array. The
	 * public constructors pass null for token and 0 for adId.
	 */
	JallaTixAdNative(Context context, String groupId, int width, int height, HashMap<String, Object> attrs, String token, int adId) {
		mContext = context;
		initAdClass(context);
		newInstance(context, new Class[]{Context.class, String.class, int.class, int.class, HashMap.class, String.class, int.class}, new Object[]{context, groupId, width, height, attrs, token, adId});
	}
	
	public JallaTixAdNative(Context context, String groupId, int width, int height, HashMap<String, Object> attrs) {
		this(context, groupId, width, height, attrs, null, 0);
	}
	
	public JallaTixAdNative(Context context, String groupId, int width, int height) {
		this(context, groupId, width, height, null, null, 0);
	}
	
	public void setJallaTixAdStatusListener(JallaTixAdStatusListener listener) {
		invokeMethod("setJallaTixAdStatusListener", new Class[]{Object.class}, new MyCoreDownLoadListener(listener));
	}
	
	public void setJallaTixAdNativeListener(JallaTixAdNativeListener listener) {
		invokeMethod("setJallaTixAdNativeListener", new Class[]{Object.class}, new MyCoreNativeListener(listener));
	}
	
	public void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	/**
	 * These calls cast the ad instance to JallaTixAdCoreNative. They throw ClassCastException if
	 * the instance is any other type.
	 */
	public int getAdWidth() {
		return ((JallaTixAdCoreNative)(getAdView())).getAdWidth();
	}
	
	public int getAdHeight() {
		return ((JallaTixAdCoreNative)(getAdView())).getAdHeight();
	}
	
	public View getAdView() {
		return (View)getAdInstance();
	}
	
	public void handleClick() {
		((JallaTixAdCoreNative)(getAdView())).handleClick();
	}
	
	public HashMap<String, Object> getContent() {
		return ((JallaTixAdCoreNative)(getAdView())).getContent();
	}
	
	public void attachToView(ViewGroup view) {
		((JallaTixAdCoreNative)(getAdView())).attachToView(view);
	}
	
	public void detachFromView() {
		((JallaTixAdCoreNative)(getAdView())).detachFromView();
	}
	
	void saveAdContent(HashMap<String, Object> dataMap) {
		((JallaTixAdCoreNative)(getAdView())).saveAdContent(dataMap);
	}

	/**
	 * Both paths name the same class.
	 */
	@Override
	String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNative";
	}

	@Override
	String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNative";
	}
}
