package com.galribex;

import android.content.Context;
import android.widget.LinearLayout;

final class WebViewBackgroundLayout extends LinearLayout {

    private AdviewWebView webView;

	WebViewBackgroundLayout(AdviewWebView adviewWebView, Context context) {
		super(context);
		webView = adviewWebView;
	}


	@Override
   protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
     setBackgroundDrawable(webView.toolBarBackground(h));
   }

}
