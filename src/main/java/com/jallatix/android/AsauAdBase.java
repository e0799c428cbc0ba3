package com.jallatix.android;

import android.content.Context;

/**
 * Base of the public ad classes. Each names its core class; the core is made from the external
 * classes when AsauLoadConfiguer allows them, from the built-in class otherwise, and every call is
 * forwarded to it by method name.
 */
abstract class AsauAdBase {

	Context mContext;

	private AsauClass.ExternalClass mAdClass;

	private Object mAdInstance;

	abstract String getExternalClassPath();

	abstract String getCoreClassPath();

	final void initAd(Context context, Class[] types, Object[] args) {
		mContext = context;
		initAdClass(context);
		newInstance(context, types, args);
	}

	final void initAdClass(Context context) {
		if (AsauLoadConfiguer.getInstance(context).canLoad()) {
			try {
				mAdClass = AsauClass.getInstance(context).getExternalClass(getExternalClassPath());
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			mAdClass = new AsauClass.ExternalClass(Class.forName(getCoreClassPath()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	final void newInstance(Context context, Class[] types, Object[] args) {
		try {
			mAdInstance = mAdClass.newInstance(types, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the core's public method of that name and parameter types, its own or inherited;
	 * null when the call fails.
	 */
	final Object invokeMethod(String name, Class[] types, Object... args) {
		try {
			return mAdInstance.getClass().getMethod(name, types).invoke(mAdInstance, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	final Object getAdInstance() {
		return mAdInstance;
	}
}
