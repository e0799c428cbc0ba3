package com.elrivo.adwoad;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the overlay browser: once a page is loaded its images are let through and the previous
 * and next buttons show when there is a page to go to.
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
}
