package com.galribex;

import android.os.Handler;
import android.os.Message;

final class WebViewZoomHandler extends Handler {

    private AdviewWebView browserActivity;

	WebViewZoomHandler(AdviewWebView adviewWebView) {
		this.browserActivity = adviewWebView;
	}

	@Override
    public final void handleMessage(Message msg) {
    	// zoom out as far as the web view allows
    	while (browserActivity.browser.zoomOut()) {
        }
    	
    	super.handleMessage(msg);
    }
}
