package com.elrivo.adwoad;

import android.content.Context;
import android.os.Handler;

/**
 * Ends the loading of a banner ad: unless the request was cancelled meanwhile, it is finished and the
 * banner its web view was added to turns that web view into view, on the UI thread.
 */
final class AdLoadTask implements Runnable {
	private final AdRequest request;
	private final Context context;

	AdLoadTask(AdRequest request, Context context) {
		this.request = request;
		this.context = context;
	}

	@Override
	public final void run() {
		request.finished = !request.cancelled;
		if (request.finished && request.webView != null) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				public void run() {
					((AdwoAdView) request.webView.getParent()).show((BannerWebView) request.webView);
				}
			});
		}
	}
}
