package com.elrivo.adwoad;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.util.StringTokenizer;

/**
 * Client of the full-screen ad's web view: a loaded page counts as shown, any link the creative
 * opens is the ad's click, shown in the browser, and "adwo://" links are the creative's commands,
 * a name and its fields split by commas (",,,"):
 * close; save,,,imageUrl; video,,,url; audio,,,url; mic and micstop (the microphone's level goes to
 * adwoFetchAudioPower); reminder,,,minutes (for the next adwo.adwoDoGetReminderInfo);
 * download,,,install (0|1),,,url; browse,,,duration,,,animation type,,,animation style,,,url (the
 * landing page in the overlay browser, which takes the ad's place).
 */
final class AdController extends WebViewClient implements MediaPlayer.OnPreparedListener {
	AdWebView webView;

	AdController(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
		AdWebView.onAdShown(webView);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("adwo://")) {
			try {
				webView.tokenizer = new StringTokenizer(url.substring(7), ",");
				String command = webView.tokenizer.nextToken();
				if (command.equals("close") && webView.getParent() instanceof AdDisplay) {
					((AdDisplay) webView.getParent()).close();
				} else if (command.equals("save")) {
					new Thread(new SaveToAlbumTask(this, webView.tokenizer.nextToken())).start();
				} else if (command.equals("video")) {
					Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					VideoView video = new VideoView(view.getContext());
					video.setOnCompletionListener(new VideoCompletionListener(this, dialog, view));
					video.setOnErrorListener(new VideoErrorListener(this, dialog));
					dialog.setOnDismissListener(new VideoDismissListener(this, video));
					playVideo(dialog, video, webView.tokenizer.nextToken());
				} else if (command.equals("audio")) {
					MediaPlayer player = new MediaPlayer();
					player.setOnCompletionListener(new MediaPlayerReleaser(this));
					player.setOnPreparedListener(this);
					player.setDataSource(view.getContext(), Uri.parse(webView.tokenizer.nextToken()));
					player.prepareAsync();
				} else if (command.equals("mic")) {
					webView.recorder = AdStorage.startRecorder();
					webView.handler.sendEmptyMessage(6);
				} else if (command.equals("micstop")) {
					AdWebView.stopRecorder(webView);
				} else if (command.equals("reminder")) {
					webView.reminderMinutes = Integer.parseInt(webView.tokenizer.nextToken());
				} else if (command.equals("download")) {
					AdStorage.startDownload(view.getContext(), webView.tokenizer, webView.adInfo.adId);
				} else if (command.equals("browse")) {
					AdDisplay display = (AdDisplay) webView.getParent();
					AdOverlay.open(view.getContext(), webView.tokenizer, webView.adInfo.adId, display.adListener);
					display.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
		return true;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		player.start();
	}

	/** Plays the video in the dialog, full screen. */
	static void playVideo(Dialog dialog, VideoView video, String url) {
		video.setVideoURI(Uri.parse(url));
		dialog.setContentView(video);
		dialog.show();
		video.start();
	}
}
