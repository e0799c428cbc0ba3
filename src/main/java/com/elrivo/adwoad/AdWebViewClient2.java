package com.elrivo.adwoad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the banner's web view, which blocks network images until its page is loaded.
 */
final class AdWebViewClient2 extends WebViewClient {
	AdWebView2 adWebView;

	AdWebViewClient2(AdWebView2 adWebView) {
		this.adWebView = adWebView;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
	}
}
