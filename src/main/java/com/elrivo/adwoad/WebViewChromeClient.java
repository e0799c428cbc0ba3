/*
 * Shows the page's alert, confirm and prompt calls as native dialogs. Returning true from each
 * handler tells the web view that this client will finish the JsResult itself. Alerts are
 * confirmed at once, while confirm and prompt dialogs finish through their button listeners or
 * through the cancel listener when dismissed.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

final class WebViewChromeClient
  extends WebChromeClient
{
  private AdWebView webView;
  
  WebViewChromeClient(AdWebView webView) { this.webView = webView; }
  
  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    AlertDialog.Builder b = new AlertDialog.Builder(this.webView.getContext());
    // A null listener means the button only closes the dialog; the result has already been
    // settled.
    b.setMessage(message).setPositiveButton("确定", null);
    // Without cancel, the back key cannot close the alert, so it stays until its button is tapped.
    b.setCancelable(false);
    b.create().show();
    // Confirming right away lets the script run on without waiting for the user to tap the button.
    result.confirm();
    return true;
  }
  
  @Override
  public final boolean onJsConfirm(WebView view, String url, String message, JsResult result)
  {
    AlertDialog.Builder b = new AlertDialog.Builder(this.webView.getContext());
    b.setMessage(message).setPositiveButton("确定", new ConfirmClickListener(result)).setNeutralButton("取消", new CancelClickListener(result));
    

    // Dismissing by back key or outside tap cancels the result, so the page is never left waiting
    // for an answer.
    b.setOnCancelListener(new ResultCancelListener(result));
    b.create().show();
    return true;
  }
  

  @Override
  public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
  {
    AlertDialog.Builder b = new AlertDialog.Builder(this.webView.getContext());
    b.setMessage(message);
    // A single-line box filled with the page's default value; its text becomes the prompt answer.
    EditText input = new EditText(view.getContext());
    input.setSingleLine();
    input.setText(defaultValue);
    b.setView(input).setPositiveButton("确定", new PromptConfirmListener(result, input)).setNeutralButton("取消", new PromptCancelListener(result));
    b.setOnCancelListener(new ResultCancelListener(result));
    b.create().show();
    return true;
  }
}
