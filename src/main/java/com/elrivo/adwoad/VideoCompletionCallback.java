/*
 * When a video finishes, it closes the video's dialog if one was given and tells the page through
 * a javascript: URL that calls adwoDoPlayVideoComplete, logging any exception from loadUrl.
 */
package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.webkit.WebView;

final class VideoCompletionCallback implements MediaPlayer.OnCompletionListener {
	private final Dialog dialog;
	private final WebView webView;
	
	VideoCompletionCallback(AdWebViewClient owner, Dialog dialog, WebView webView) {
		this.dialog = dialog;
		this.webView = webView;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		if (dialog != null)
			dialog.dismiss();
		try {
			webView.loadUrl("javascript:adwoDoPlayVideoComplete();");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
