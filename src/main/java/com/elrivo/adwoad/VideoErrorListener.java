/*
 * Closes the video dialog on a playback error; returning true marks the error as handled, so no
 * completion callback follows.
 */
package com.elrivo.adwoad;

import android.app.Dialog;
import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener{
	private final Dialog dialog;
	VideoErrorListener(AdController adController,Dialog dialog) {this.dialog=dialog;}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if(dialog!=null)
			dialog.dismiss();
		return true;
	}
}
