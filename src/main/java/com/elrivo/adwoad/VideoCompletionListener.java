/*
 * When the video ends, closes its dialog if there is one and tells the page through
 * adwoDoPlayVideoComplete; a failure of that call is only printed. The controller argument is
 * unused.
 */
package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.webkit.WebView;

/**
 * 视频播放完成侦听
 *
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener{
	private final Dialog dialog;
	private final WebView webView;
	
	VideoCompletionListener(AdController adController,Dialog dialog,WebView webView){
		this.dialog=dialog;
		this.webView=webView;
	}
	@Override
	public final void onCompletion(MediaPlayer mp) {
		if(dialog!=null)
			dialog.dismiss();
		try{
			webView.loadUrl("javascript:adwoDoPlayVideoComplete();");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
