/*
 * Posted to the WebView once saving returns, to call the page's adwoSaveToAlbumComplete on the UI
 * thread.
 */
package com.elrivo.adwoad;

final class SaveToAlbumCallbackTask implements Runnable{
	private SaveToAlbumTask task;
	SaveToAlbumCallbackTask(SaveToAlbumTask saveToAlbumTask) {this.task=saveToAlbumTask;}
	@Override
	public final void run() {
		task.controller.webView.loadUrl("javascript:adwoSaveToAlbumComplete();");
	}
}
