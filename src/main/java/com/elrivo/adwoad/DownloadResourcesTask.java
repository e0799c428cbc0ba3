/*
 * Downloads ad resources in the background. In cache mode it also saves the AdInfo, with a local
 * index.html URL, to object.temp and reports nothing. Otherwise it reports success only if
 * index.html exists on disk, else error 36, and deletes the target directory when that file is
 * missing.
 */
package com.elrivo.adwoad;

import android.os.AsyncTask;

import java.io.File;

final class DownloadResourcesTask extends AsyncTask {
	private AdDisplay display;
	private final boolean useCache;
	private final String basePath;
	private final String targetDir;

	DownloadResourcesTask(AdDisplay display, boolean useCache, String basePath, String targetDir) {
		this.display = display;
		this.useCache = useCache;
		this.basePath = basePath;
		this.targetDir = targetDir;
	}

	@Override
	protected final Object doInBackground(Object... data) {
		String ret = AdStorage.downloadResources((String)data[0], (String)data[1]);
		
		if (useCache) {
			AdInfo info = (AdInfo)data[3];
			final String targetDir = (String)data[1] + (String)data[2] + File.separator;
			File sdcardDir = new File(targetDir);
			
			if (!sdcardDir.exists())
				sdcardDir.mkdirs();
			
			// Width and height are in density-independent units; for 1080x1920 pixels at density
			// 3.0 the float division gives ?w=360.0&h=640.0.
			info.localUrl = "file://" + targetDir + "index.html" + "?w=" + display.displayMetrics.widthPixels/display.displayMetrics.density + "&h=" + display.displayMetrics.heightPixels/display.displayMetrics.density;
			
			AdStorage.saveAdInfo(info, targetDir + "object.temp");
		}
		
		return ret;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String)result;
		
		if (!useCache) {
			if (ret != null) {
				int index = basePath.indexOf("index.html");
				String filePath = basePath.substring(7, index + 10);
				File checkFile = new File(filePath);
				if (checkFile.exists()) {
					if (display.adListener != null) display.adListener.onLoadAdComplete();
				} else {
					if (display.adListener != null) {
						ErrorCode ec = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
						display.adListener.onFailedToReceiveAd(ec);
					}
					
					File file = new File(targetDir);
					AdStorage.deleteFile(file);
				}
			} else {
				if (display.adListener != null) {
					ErrorCode ec = new ErrorCode(36, "OTHER_ERROR_DOWNLOADING_AD_RESOURCES");
					display.adListener.onFailedToReceiveAd(ec);
				}
			}
		}
	}

}
