/*
 * Shows a registered floating web view inside a dialog, fitted to its bounds the same way as the
 * activity's web view mode. The constructor stores the webview_id extra, and onCreate builds the
 * view from WebViewRegistry, lays it out and registers a receiver for configuration-change
 * broadcasts on the application context. dismiss fires the close callback, drops the registry
 * entry and unregisters that receiver.
 */
package com.cydenia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class WebViewDialog extends Dialog {
    protected FrameLayout contentLayout;
    protected FloatingWebView webView;
    protected String webViewId;

    /**
     * Only the id is read here; the registry lookup waits until onCreate.
     */
    public WebViewDialog(Context context, Intent intent, int theme) {
        super(context, theme);
        this.webViewId = intent.getStringExtra("webview_id");
    }

    @Override
    public final void onBackPressed() {
        // Back walks page history first and dismisses the dialog only when no earlier page is
        // left.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Relies on onCreate having built the web view before the dialog is dismissed.
        this.webView.invokeCloseCallback();
        WebViewRegistry.removeWebView(this.webViewId);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as on a second dismiss; that is ignored here.
        try {
            this.getContext().getApplicationContext().unregisterReceiver(configChangeReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A builder must already be registered under the id when the dialog is first shown.
        webView = WebViewRegistry.getWebViewBuilder(webViewId).build(getContext());
        webView.setOwner(this);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        contentLayout = new FrameLayout(getContext());
        this.setContentView(contentLayout);
        Rect bounds = this.webView.getBounds();
        FrameLayout.LayoutParams layoutParams;
        if (bounds != null && !bounds.isEmpty()) {
            // In landscape the bounds' width and height are swapped, as in BaseWebViewActivity.
            if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
            } else {
                layoutParams = new FrameLayout.LayoutParams(bounds.height(), bounds.width());
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
            }
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }

        this.contentLayout.addView(this.webView, layoutParams);
        // Registered on the application context to match the unregister in dismiss.
        this.getContext().getApplicationContext().registerReceiver(configChangeReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * A dialog has no onConfigurationChanged callback, so the ACTION_CONFIGURATION_CHANGED
     * broadcast drives the same re-layout, reading the orientation from the receiving context.
     */
    private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (contentLayout != null && webView != null && contentLayout.equals(webView.getParent())) {
                Rect bounds = webView.getBounds();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                if (bounds != null && !bounds.isEmpty()) {
                    if (context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.width = bounds.width();
                        layoutParams.height = bounds.height();
                        layoutParams.leftMargin = bounds.left;
                        layoutParams.topMargin = bounds.top;
                    } else {
                        layoutParams.width = bounds.height();
                        layoutParams.height = bounds.width();
                        layoutParams.leftMargin = bounds.left;
                        layoutParams.topMargin = bounds.top;
                    }
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                }

                contentLayout.updateViewLayout(webView, layoutParams);
            }
        }
    };
}
