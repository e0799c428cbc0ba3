/*
 * Stops video playback whenever its dialog is dismissed, by any path; the controller argument is
 * unused.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.widget.VideoView;

/**
 * 视频播放关闭监听
 *
 */
final class VideoDismissListener implements DialogInterface.OnDismissListener{
	private final VideoView videoPlayer;
	VideoDismissListener(AdController adController,VideoView videoView){
		videoPlayer=videoView;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if(videoPlayer!=null)
			videoPlayer.stopPlayback();
	}
}
