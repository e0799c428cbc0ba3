/*
 * Stops the video view's playback whenever its dialog is dismissed, so the video does not keep
 * playing after the dialog closes; a null view is ignored.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.widget.VideoView;

final class VideoDismissStopper implements DialogInterface.OnDismissListener {
	private final VideoView videoPlayer;
	
	VideoDismissStopper(AdWebViewClient owner, VideoView videoPlayer) {
		this.videoPlayer = videoPlayer;
	}

	@Override
	public final void onDismiss(DialogInterface arg0) {
		if (videoPlayer != null) {
			videoPlayer.stopPlayback();
		}
	}

}
