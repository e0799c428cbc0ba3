package com.jalvedex.si;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view whose page native code calls into.
 */
public class JsWebView extends WebView {

  public JsWebView(Context context) {
    super(context);
  }

  /** Runs script in the current page. */
  public void callJS(String script) {
    loadUrl("javascript:" + script);
  }
}
