/*
 * Runs when a banner audio clip ends: it frees the finished player, then sends the web view's
 * handler message 2 with the same URL while loopCount is below maxLoops. Otherwise, or when there
 * is no handler, it resets the loop state and clears BannerWebView.audioPlaying.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;
import android.os.Message;

final class AudioLoopListener implements MediaPlayer.OnCompletionListener {
	private AudioPlayerThread audioThread;
	private final String url;
	
	AudioLoopListener(AudioPlayerThread thread, String url) {
		audioThread = thread;
		this.url = url;
	}

	final public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			// 释放MediaPlayer资源
			mp.stop();
			mp.release();
		}
		
		if (audioThread.handlerOwner.webView.handler != null && audioThread.handlerOwner.webView.loopCount < audioThread.handlerOwner.webView.maxLoops) {
			Message m = audioThread.handlerOwner.webView.handler.obtainMessage(2);
			m.obj = url;
			// dispatchMessage handles the message at once on this thread instead of queueing it.
			audioThread.handlerOwner.webView.handler.dispatchMessage(m);
		} else {
			audioThread.handlerOwner.webView.maxLoops = 1;
			audioThread.handlerOwner.webView.loopCount = 0;
			BannerWebView.audioPlaying = false;
		}
		
	}

}
