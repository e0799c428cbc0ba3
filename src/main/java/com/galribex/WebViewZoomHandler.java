package com.galribex;

import android.os.Handler;
import android.os.Message;

final class WebViewZoomHandler extends Handler {

    private AdviewWebView webView;

	WebViewZoomHandler(AdviewWebView adviewWebView) {
		this.webView = adviewWebView;
	}

	@Override
    public final void handleMessage(Message msg) {
    	// zoom out as far as the web view allows
    	while (webView.browser.zoomOut()) {
        }
    	
    	super.handleMessage(msg);
    }
}
