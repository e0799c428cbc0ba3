/*
 * Linear layout whose background is rebuilt from the web view's toolBarBackground, using the new
 * height, each time the layout's size changes.
 */
package com.galribex;

import android.content.Context;
import android.widget.LinearLayout;

final class WebViewBackgroundLayout extends LinearLayout {

    private AdviewWebView browserActivity;

	WebViewBackgroundLayout(AdviewWebView adviewWebView, Context context) {
		super(context);
		browserActivity = adviewWebView;
	}


	@Override
   protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
     setBackgroundDrawable(browserActivity.toolBarBackground(h));
   }

}
