package com.jalvedex.si;

import android.webkit.WebSettings;

import com.jalvedex.web.WebViewController;

/**
 * One page of a WebViewController's history: its URL and the web view that shows it.
 */
public class HistoryEntry {
  private String url;
  private JsWebView webView;

  public String getURL() {
    return url;
  }

  public JsWebView getWebView() {
    return webView;
  }

  /** Shows url in a new web view of the controller; without useCache it is loaded afresh. */
  public void openWebView(WebViewController controller, String url, boolean useCache) {
    this.url = url;
    webView = controller.createWebView();
    webView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    webView.loadUrl(controller.resolve(url));
  }

  public void freeWebView() {
    if (webView == null) return;
    BitmapUtils.removeFromSuperView(webView);
    webView.destroy();
    webView = null;
  }
}
