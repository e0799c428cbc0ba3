/*
 * Downloads the overlay image on the worker thread that CameraAdView starts, then posts
 * ImageLoadedTask to the image view so the bitmap is applied on the UI thread.
 */
package com.elrivo.adwoad;

import android.graphics.Bitmap;

/**
 * 使用AdStorage加载图片
 *
 */
final class ImageDownloadTask implements Runnable{
	final CameraAdView cameraView;
	private final String imageUrl;
	
	ImageDownloadTask(CameraAdView cameraView,String url) {
		this.cameraView=cameraView;
		this.imageUrl=url;
	}
	
	@Override
	public final void run() {
		final Bitmap bitmap = AdStorage.downloadBitmap(imageUrl);
		cameraView.adImageView.post(new ImageLoadedTask(this,bitmap));
	}
}
