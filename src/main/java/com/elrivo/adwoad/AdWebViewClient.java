package com.elrivo.adwoad;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.util.StringTokenizer;

/**
 * Client of the overlay browser: once a page is loaded its images are let through and the previous
 * and next buttons show when there is a page to go to. Its page's "adwo://" commands, split by
 * commas: close (as the close button does); video,,,url; mic and micstop (the microphone's level
 * goes to adwoFetchAudioPower).
 */
final class AdWebViewClient extends WebViewClient {
	private AdOverlay overlay;

	AdWebViewClient(AdOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
		overlay.previousButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		overlay.nextButton.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith("adwo://"))
			return false;
		try {
			overlay.tokenizer = new StringTokenizer(url.substring(7), ",");
			String command = overlay.tokenizer.nextToken();
			if (command.equals("close")) {
				overlay.closeButton.performClick();
			} else if (command.equals("video")) {
				Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				VideoView video = new VideoView(view.getContext());
				video.setOnCompletionListener(new VideoCompletionCallback(this, dialog, view));
				dialog.setOnDismissListener(new VideoDismissStopper(this, video));
				AdController.playVideo(dialog, video, overlay.tokenizer.nextToken());
			} else if (command.equals("mic")) {
				overlay.recorder = AdStorage.startRecorder();
				overlay.handler.sendEmptyMessage(6);
			} else if (command.equals("micstop")) {
				overlay.releaseRecorder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
