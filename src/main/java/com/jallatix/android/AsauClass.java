package com.jallatix.android;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Constructor;

import dalvik.system.DexClassLoader;

/**
 * Loads classes from the jar that JallaTixEntryService downloads (sdvsdk.jar), optimised into the
 * directory of its sdvsdk.dex.
 */
final class AsauClass {

	private static AsauClass sInstance;

	private final ClassLoader mLoader;

	private AsauClass(Context context) {
		JallaTixEntryService entry = JallaTixEntryService.getInstace(context);
		mLoader = new DexClassLoader(entry.getJarPath(), new File(entry.getJarDexPath()).getParent(), null,
				context.getClassLoader()) {

			/**
			 * A class the jar holds comes from the jar, so that the downloaded core replaces the built-in
			 * class of the same name; any other comes from the app's class loader.
			 */
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				Class<?> type = findLoadedClass(name);
				if (type != null) {
					return type;
				}
				try {
					return findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			}
		};
	}

	static synchronized AsauClass getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AsauClass(context);
		}
		return sInstance;
	}

	ExternalClass getExternalClass(String name) throws ClassNotFoundException {
		return new ExternalClass(mLoader.loadClass(name));
	}

	/**
	 * A class made through its constructor of the given parameter types.
	 */
	static final class ExternalClass {

		private final Class<?> mClass;

		ExternalClass(Class<?> type) {
			mClass = type;
		}

		Object newInstance(Class[] types, Object[] args) throws Exception {
			Constructor<?> constructor = mClass.getConstructor(types);
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		}
	}
}
