/*
 * Handles page load results and link navigation for the web views. Load completion and load errors
 * are passed to FloatingWebView.notifyLoaded. shouldOverrideUrlLoading hands media links, apk
 * links, tel links and mailto links to other apps or to the downloader, and leaves every other URL
 * to the base WebViewClient result.
 */
package com.cydenia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebPageClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view instanceof FloatingWebView) {
			((FloatingWebView) view).notifyLoaded(true);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if (view instanceof FloatingWebView) {
			((FloatingWebView) view).notifyLoaded(false);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Context context = webView.getContext();
		Uri contentUrl = Uri.parse(url);
		boolean consumed = false;
		String urlScheme = contentUrl.getScheme();

		if ("http".equalsIgnoreCase(urlScheme)
				|| "https".equalsIgnoreCase(urlScheme)) {
			int indexof = url.lastIndexOf(".");
			if (indexof > 0) {
				String fileExtension = url.substring(indexof + 1);
				if ("3gp".equalsIgnoreCase(fileExtension)
						|| "mp3".equalsIgnoreCase(fileExtension)
						|| "mp4".equalsIgnoreCase(fileExtension)
						|| "mpeg".equalsIgnoreCase(fileExtension)
						|| "wav".equalsIgnoreCase(fileExtension)) {
					String ext = MimeTypeMap.getFileExtensionFromUrl(url);
					// The MIME type comes from the platform's extension map.
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
					mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mediaIntent.setDataAndType(contentUrl, mimeType);
					// A media link counts as consumed even when no player is found, so the WebView
					// does not load it itself.
					consumed = true;
					try {
						context.startActivity(mediaIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if ("apk".equalsIgnoreCase(fileExtension)) {
					// apk links are never loaded in the WebView. They go to the downloader when
					// the external storage directory exists; otherwise a toast is shown.
					consumed = true;
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(webView.getContext(), "无法下载，请检查您的SD卡！",
								Toast.LENGTH_LONG).show();
					} else {
						Downloader.getInstance().start(url, "", "", -1);
					}
				}
			}
			// Web links not handled above fall back to the base class result.
			consumed = (consumed) ? consumed
					: super.shouldOverrideUrlLoading(webView, url);
		} else if ("tel".equalsIgnoreCase(urlScheme)) {
			Intent dialerIntent = new Intent(Intent.ACTION_DIAL, contentUrl);
			dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			consumed = true;
			try {
				context.startActivity(dialerIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if ("mailto".equalsIgnoreCase(urlScheme)) {
			Intent mail = new Intent(android.content.Intent.ACTION_SEND,
					contentUrl);
			mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mail.setType("message/rfc822");
			// The recipient address is parsed from the mailto URL and passed as EXTRA_EMAIL.
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });
			consumed = true;
			try {
				context.startActivity(mail);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Any other scheme gets the base WebViewClient result.
			consumed = super.shouldOverrideUrlLoading(webView, url);
		}
		return consumed;
	}
}
