/*
 * Runs on the UI thread after PhotoSaveTask's upload and hands the upload result to the page's
 * adwoPhotoTakenComplete as a single-quoted JS string. A null result arrives as the text null.
 */
package com.elrivo.adwoad;

/**
 * 通知JS拍摄完毕
 *
 */
 final class PhotoTakenNotifier implements Runnable {
	private PhotoSaveTask photoTask;
	private final String resultUrl;
     
	PhotoTakenNotifier(PhotoSaveTask task,String result) {
		this.photoTask = task;
		this.resultUrl=result;
	 }
   
   	@Override
   	public final void run() {
   		// 转义结果, 避免破坏JS字符串
   		String escaped = String.valueOf(resultUrl).replace("\\", "\\\\").replace("'", "\\'")
   				.replace("\n", "\\n").replace("\r", "\\r");
   		photoTask.pictureListener.cameraView.webView.loadUrl(
				"javascript:adwoPhotoTakenComplete('"+escaped+"');");
   	}
}
