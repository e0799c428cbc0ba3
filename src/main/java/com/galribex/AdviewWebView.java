/*
 * Builds the browser screen in onCreate as one vertical column: a thin progress strip, the WebView
 * filling the middle, and a bar of four equal-width buttons at the bottom. The chrome client feeds
 * every progress change into the strip and, at 100, sends a delayed message to the hide handler.
 * The view client messages the zoom handler after each page finishes. toolBarBackground returns a
 * gradient drawable for a given height.
 */
package com.galribex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The in-app browser a clicked ad opens on its landing page (the intent's "url"): the page, a bar showing
 * its loading progress, hidden once it is loaded, and a tool bar to go back, forward, reload and close. A
 * loaded page is zoomed out as far as it goes.
 */
public class AdviewWebView extends Activity {
	WebView browser;
	LoadingProgressView progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts dp to pixels: at density 2 the 4 dp strip is 8 pixels tall.
		float density = getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		progressView = new LoadingProgressView(this);
		layout.addView(progressView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (4 * density)));
		browser = new WebView(this);
		browser.getSettings().setJavaScriptEnabled(true);
		// Both handlers are made once, as final locals, so the anonymous clients below can reach
		// them.
		final ProgressHideHandler progressHideHandler = new ProgressHideHandler(progressView);
		final WebViewZoomHandler zoomHandler = new WebViewZoomHandler(this);
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressView.progress = newProgress;
				// Made visible on every change, because an earlier page may have left the strip
				// hidden.
				progressView.setVisibility(View.VISIBLE);
				progressView.invalidate();
				// At 100 the hide message is sent with a 500 ms delay, so the full strip stays in
				// view for a moment.
				if (newProgress == 100)
					progressHideHandler.sendEmptyMessageDelayed(0, 500);
			}
		});
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				zoomHandler.sendEmptyMessage(0);
			}
		});
		// A height of 0 with weight 1 gives the WebView all the height the strip and the bar
		// leave.
		layout.addView(browser, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		WebViewBackgroundLayout bar = new WebViewBackgroundLayout(this, this);
		// The label's index is the action number the listener checks: 0 back, 1 forward, 2 reload,
		// 3 close.
		String[] labels = { "后退", "前进", "刷新", "关闭" };
		for (int i = 0; i < labels.length; i++) {
			Button button = new Button(this);
			button.setText(labels[i]);
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.TRANSPARENT);
			// Each listener needs its own copy of the index, because the loop variable cannot be
			// captured.
			final int action = i;
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back and forward do nothing when there is no history in that direction,
					// since action 0 or 1 then matches none of the branches.
					if (action == 0 && browser.canGoBack())
						browser.goBack();
					else if (action == 1 && browser.canGoForward())
						browser.goForward();
					else if (action == 2)
						browser.reload();
					else if (action == 3)
						finish();
				}
			});
			// Width 0 with weight 1 splits the bar into four equal columns.
			bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		browser.loadUrl(getIntent().getStringExtra("url"));
	}

	/** The tool bar's background for its height: dark grey, darker downwards. */
	Drawable toolBarBackground(int height) {
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		// The gradient runs from the top to height; with CLAMP, anything past either end keeps the
		// end colour.
		background.getPaint().setShader(new LinearGradient(0, 0, 0, height, Color.rgb(90, 90, 90), Color.rgb(20, 20, 20), Shader.TileMode.CLAMP));
		return background;
	}

	/** The bar of the page's loading progress, in percent. */
	static class LoadingProgressView extends View {
		/**
		 * Percent loaded, from 0 to 100, as the chrome client reports it.
		 */
		int progress;
		private final Paint paint = new Paint();

		LoadingProgressView(Context context) {
			super(context);
			paint.setColor(Color.rgb(0, 150, 255));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The multiplication comes before the division so the integer result is not cut to 0:
			// at width 1080 and progress 45 the bar is 486 pixels wide.
			canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
		}
	}
}
