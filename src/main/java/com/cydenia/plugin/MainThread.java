/*
 * Lazily creates one shared instance whose constructor binds a static main-looper Handler, so
 * getHandler returns null until getInstance or the constructor has run; isMainThread compares the
 * current thread's looper with the main one.
 */
package com.cydenia.plugin;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

	private static MainThread instance = null;
	private static Handler handler = null;

	public MainThread() {

		handler = new Handler(Looper.getMainLooper());
	}

	public static MainThread getInstance() {

		if (instance == null) {
			instance = new MainThread();
		}

		return instance;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static boolean isMainThread() {
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
}
