package com.elrivo.adwoad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the full-screen ad's web view: a loaded page counts as shown, "adwo://close" from the
 * creative closes the ad, and any other link it opens is the ad's click, shown in the browser.
 */
final class AdController extends WebViewClient {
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
			if (url.equals("adwo://close") && webView.getParent() instanceof AdDisplay)
				((AdDisplay) webView.getParent()).close();
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
		return true;
	}
}
