package com.calvidor.adsdk;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

final class DownloadToastRunnable implements Runnable {

	private final Activity activity;
	private final String path;

	DownloadToastRunnable(Activity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	/**
	 * Posted to run on the UI thread; the text gives the target path and the adwo folder on
	 * external storage.
	 */
	public final void run() {
		Toast.makeText(
				activity,
				"开始下载\n" + path + "\n至目录" + Environment.getExternalStorageDirectory() + "/adwo/",
				Toast.LENGTH_LONG).show();
	}
}
