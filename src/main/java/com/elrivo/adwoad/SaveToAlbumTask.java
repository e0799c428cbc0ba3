/*
 * Saves the image at the URL into the album folder through AdStorage, off the UI thread, then
 * posts SaveToAlbumCallbackTask. The WebView's context must be an Activity, or the cast throws.
 */
package com.elrivo.adwoad;

import android.app.Activity;

final class SaveToAlbumTask implements Runnable{
		final AdController controller;
		private final String imageUrl;

		SaveToAlbumTask(final AdController adController, final String url){
			controller=adController;
			imageUrl=url;
		}
		
		@Override
		public final void run() {
			AdStorage.saveImage(imageUrl, (Activity)controller.webView.getContext(),AdConfig.albumDir);
			try{
				controller.webView.post(new SaveToAlbumCallbackTask(this));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
}
