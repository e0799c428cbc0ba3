/*
 * Completion listener that stops and releases a finished MediaPlayer, with no replay and no
 * further callback.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements MediaPlayer.OnCompletionListener {

	MediaPlayerReleaser(AdController owner) {
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			// 释放MediaPlayer资源
			mp.stop();
			mp.release();
		}
	}

}
