/*
 * Shows a long toast with the download URL and the target folder. Toast needs a thread with a
 * Looper, so this must run on one such as the UI thread.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.widget.Toast;

/**
 * 下载提示信息
 * 当系统开始下载
 *
 */
final class DownloadToastTask implements Runnable{
	private final Activity activity;
	private final String downloadUrl;
	private final String saveDir;
	
	DownloadToastTask(Activity activity,String url,String folder) {
		this.activity=activity;
		this.downloadUrl=url;
		this.saveDir=folder;
	}
	@Override
	public final void run() {
		Toast.makeText(activity, "开始下载\n" + downloadUrl+ "\n至目录" + saveDir,Toast.LENGTH_LONG).show();
	}
}
