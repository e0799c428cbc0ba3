package com.elrivo.adwoad;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.StringTokenizer;

/**
 * Client of the banner's web view, which blocks network images until its page is loaded. Its
 * creative's "adwo://" commands, a name and its fields split by commas (",,,"): save,,,imageUrl;
 * video,,,url (played over the banner); audio,,,times,,,url; vibrate,,,milliseconds; mic and micstop
 * (the microphone's level goes to adwoFetchAudioPower); camera,,,x_0,,,y_0,,,width_320,,,height_240,,,upload_url
 * (the camera opens on the next adwo.adwoFetchCameraAssociatedImageInfo); reminder,,,minutes (for the
 * next adwo.adwoDoGetReminderInfo); download,,,install (0|1),,,url;
 * browse,,,duration,,,animation type,,,animation style,,,url (the landing page in the overlay browser) and
 * close (closes it); expand,,,width,,,height (the ad grows to that size in pixels, -1 for as large as the
 * banner may grow; the next ad waits) and restore (back to the banner's size).
 */
final class BannerWebViewClient extends WebViewClient {
	BannerWebView adWebView;

	BannerWebViewClient(BannerWebView adWebView) {
		this.adWebView = adWebView;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith("adwo://"))
			return false;
		try {
			adWebView.tokenizer = new StringTokenizer(url.substring(7), ",");
			String command = adWebView.tokenizer.nextToken();
			int adId = adWebView.adData == null ? 0 : adWebView.adData.adId;
			if (command.equals("save")) {
				new Thread(new SaveImageTask(this, adWebView.tokenizer.nextToken())).start();
			} else if (command.equals("video")) {
				adWebView.stopVideo();
				adWebView.videoView = new VideoView(view.getContext());
				adWebView.videoView.setOnCompletionListener(new BannerVideoCompletionListener(this));
				adWebView.videoView.setVideoURI(Uri.parse(adWebView.tokenizer.nextToken()));
				((ViewGroup) adWebView.getParent()).addView(adWebView.videoView, adWebView.getLayoutParams());
				adWebView.videoView.start();
				BannerWebView.audioPlaying = true;
			} else if (command.equals("audio")) {
				adWebView.maxLoops = Integer.parseInt(adWebView.tokenizer.nextToken());
				adWebView.loopCount = 0;
				adWebView.handler.obtainMessage(2, adWebView.tokenizer.nextToken()).sendToTarget();
			} else if (command.equals("vibrate")) {
				adWebView.vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				adWebView.vibrator.vibrate(Long.parseLong(adWebView.tokenizer.nextToken()));
			} else if (command.equals("mic")) {
				adWebView.recorder = AdStorage.startRecorder();
				adWebView.handler.sendEmptyMessage(6);
			} else if (command.equals("micstop")) {
				adWebView.releaseRecorder();
			} else if (command.equals("reminder")) {
				adWebView.reminderMinutes = Integer.parseInt(adWebView.tokenizer.nextToken());
			} else if (command.equals("download")) {
				AdStorage.startDownload(view.getContext(), adWebView.tokenizer, adId);
			} else if (command.equals("browse")) {
				AdOverlay.open(view.getContext(), adWebView.tokenizer, adId, null);
			} else if (command.equals("close")) {
				adWebView.handler.sendEmptyMessage(4);
			} else if (command.equals("expand")) {
				adWebView.setLayoutParams(new RelativeLayout.LayoutParams(Integer.parseInt(adWebView.tokenizer.nextToken()),
						Integer.parseInt(adWebView.tokenizer.nextToken())));
				adWebView.startTime = System.currentTimeMillis();
				adWebView.adData.cancelled = true;
			} else if (command.equals("restore")) {
				adWebView.handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
