/*
 * On any message, hides the web view's loading progress bar and resets its progress to 0, but only
 * if progress has reached 100; otherwise the bar stays visible.
 */
package com.galribex;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProgressHideHandler extends Handler {

    private AdviewWebView.LoadingProgressView progressView;
    
    ProgressHideHandler(AdviewWebView.LoadingProgressView progressView) {
    	super();
    	this.progressView = progressView;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (progressView.progress == 100) {
        	progressView.setVisibility(View.GONE);
        	progressView.progress = 0;
        }

        super.handleMessage(msg);
    }
}
