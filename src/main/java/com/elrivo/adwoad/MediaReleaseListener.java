/*
 * On completion, stops and frees the player, so it must not be used afterwards; the constructor
 * argument is ignored.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;

/**
 * 音频播放关闭侦听
 *
 */
final class MediaReleaseListener implements MediaPlayer.OnCompletionListener{

	MediaReleaseListener(AudioPlayerThread audioPlayer){}
	@Override
	public final void onCompletion(MediaPlayer mp) {
		if(mp!=null){
			mp.stop();
			mp.release();
		}
	}
}
