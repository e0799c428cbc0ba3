package com.jalvedex.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.HistoryEntry;
import com.jalvedex.si.JsWebView;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.view.AvatarBar;
import com.jalvedex.view.MaskLoadingView;

import java.net.URL;
import java.util.LinkedList;

/**
 * Shows the social server's pages. Each page opened gets its own web view on top of the ones
 * before, which Back returns to. Page names such as "static_home" resolve against the server, with
 * the session id when the pages require it. Pages reach native code through the WebBridge, named
 * "ppy" in their script.
 */
public class WebViewController {
    private Context context;
    private Activity ownerActivity;
    private String initUrl;
    private boolean requireSid = true;
    private RelativeLayout contentLayout;
    private MaskLoadingView loadingView;
    private AvatarBar avatarBar;
    private final LinkedList<HistoryEntry> histories = new LinkedList<HistoryEntry>();
    private final WebBridge bridge = new WebBridge(this);

    /** The first page, initUrl, opens when the controller first resumes. */
    public void initialize(Context context, String initUrl) {
        this.context = context;
        this.initUrl = initUrl;
        contentLayout = new RelativeLayout(context);
        loadingView = new MaskLoadingView(context);
    }

    public Activity getOwnerActivity() {
        return ownerActivity;
    }

    public void setOwnerActivity(Activity ownerActivity) {
        this.ownerActivity = ownerActivity;
    }

    public void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public LinkedList<HistoryEntry> getHistories() {
        return histories;
    }

    public String resolve(String url) {
        URL resolved = JsonUtils.createURL(url);
        if (resolved == null) return url;
        return (requireSid ? AppContext.getSession().withSid(resolved) : resolved).toString();
    }

    /** A web view for a new page, under the loading mask and the avatar bar. */
    public JsWebView createWebView() {
        JsWebView webView = new JsWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "ppy");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        contentLayout.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        showLoading();
        return webView;
    }

    JsWebView currentWebView() {
        return histories.isEmpty() ? null : histories.getLast().getWebView();
    }

    public void openUrl(String url) {
        JsWebView previous = currentWebView();
        if (previous != null) previous.setVisibility(View.GONE);
        HistoryEntry entry = new HistoryEntry();
        histories.add(entry);
        entry.openWebView(this, url, true);
    }

    public void callJS(String script) {
        JsWebView webView = currentWebView();
        if (webView != null) webView.callJS(script);
    }

    /** Goes back to the page before; false when this is the first page. */
    public boolean onBackClicked() {
        if (histories.size() < 2) return false;
        histories.removeLast().freeWebView();
        currentWebView().setVisibility(View.VISIBLE);
        hideLoading();
        return true;
    }

    public void showLoading() {
        loadingView.showInView(contentLayout, true);
    }

    public void hideLoading() {
        loadingView.hide(true);
    }

    /** The bar over the bottom of the page, made when a page first refreshes it. */
    AvatarBar getAvatarBar() {
        if (avatarBar == null) {
            avatarBar = new AvatarBar(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    BitmapUtils.dpToPx(80));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(avatarBar, params);
        }
        avatarBar.setWebView(currentWebView());
        return avatarBar;
    }

    URL getCurrentUrl() {
        return histories.isEmpty() ? null : JsonUtils.createURL(histories.getLast().getURL());
    }

    /** Nothing in the SDK starts location updates yet, so there are none to stop. */
    public void stopLocation(boolean force) {
    }

    /** The web views follow the new size by themselves. */
    public void onOrientationChanged(int orientation) {
    }

    public void onPause() {
        JsWebView webView = currentWebView();
        if (webView != null) webView.onPause();
    }

    public void onResume() {
        JsWebView webView = currentWebView();
        if (webView != null) webView.onResume();
        else if (initUrl != null) openUrl(initUrl);
    }

    public void close() {
        for (HistoryEntry entry : histories) entry.freeWebView();
        histories.clear();
        hideLoading();
        if (avatarBar != null) avatarBar.clearResources();
    }
}
