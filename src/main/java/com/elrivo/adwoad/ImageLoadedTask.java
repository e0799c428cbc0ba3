/*
 * Sets the downloaded bitmap on the overlay image view on the UI thread. It then tells the page
 * adwoCameraImageCompleteDownload, with 1 if a bitmap arrived or 0 if the download gave null.
 */
package com.elrivo.adwoad;

import android.graphics.Bitmap;

final class ImageLoadedTask implements Runnable{
	private final Bitmap imageBitmap;
	private ImageDownloadTask task;
	
	ImageLoadedTask(ImageDownloadTask task,Bitmap bitmap) {
		this.task = task;
		this.imageBitmap=bitmap;
	}
	
	@Override
	public final void run() {
		task.cameraView.adImageView.setImageBitmap(imageBitmap);
		if(task.cameraView.webView!=null){
			if(imageBitmap!=null)
				task.cameraView.webView.loadUrl("javascript:adwoCameraImageCompleteDownload(1);");
			else
				task.cameraView.webView.loadUrl("javascript:adwoCameraImageCompleteDownload(0);");
		}
	}
}
