package com.elrivo.adwoad;

final class WebViewJsBridge implements WebViewCallback {
	/**
	 * The web view this bridge was created for.
	 */
	final AdWebView webView;

	WebViewJsBridge(final AdWebView aw) {webView = aw;}
}
