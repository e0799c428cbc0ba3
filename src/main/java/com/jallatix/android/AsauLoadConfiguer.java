package com.jallatix.android;

import android.content.Context;

import com.cydenia.util.FileUtils;

import java.io.File;

/**
 * Says whether the external classes may be loaded: the core update is switched on, and the jar
 * JallaTixEntryService downloaded is there with the MD5 the entry server gave for it.
 */
final class AsauLoadConfiguer {

	private static AsauLoadConfiguer sInstance;

	private final JallaTixEntryService mEntry;

	private AsauLoadConfiguer(Context context) {
		mEntry = JallaTixEntryService.getInstace(context);
	}

	static synchronized AsauLoadConfiguer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AsauLoadConfiguer(context);
		}
		return sInstance;
	}

	boolean canLoad() {
		File jar = new File(mEntry.getJarPath());
		try {
			return mEntry.isSwitch() && jar.exists()
					&& mEntry.getMD5().equalsIgnoreCase(FileUtils.getFileMd5(jar.getPath()));
		} catch (Exception e) {
			return false;
		}
	}
}
