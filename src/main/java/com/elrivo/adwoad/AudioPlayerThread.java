/*
 * Plays one audio URL on its own thread: it builds a MediaPlayer on the music stream and attaches
 * an AudioLoopListener for replay. prepare() blocks until the source is ready, so that wait
 * happens here and not on the caller's thread.
 */
package com.elrivo.adwoad;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

final class AudioPlayerThread extends Thread {
	BannerWebViewHandler handlerOwner;
	private final String url;
	
	AudioPlayerThread(BannerWebViewHandler handler, String url) {
		handlerOwner = handler;
		this.url = url;
	}

	final public void run() {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new AudioLoopListener(this, url));
			player.setDataSource(handlerOwner.webView.getContext(), Uri.parse(url));
			player.prepare();
			player.start();
		} catch (IOException e) {
			// The player is released here because on a failed source or prepare the completion
			// listener, which would release it, never runs.
			player.release();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			player.release();
			e.printStackTrace();
		}
	}

}
