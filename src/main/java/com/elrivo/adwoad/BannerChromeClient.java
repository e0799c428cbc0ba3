/*
 * Answers the banner creative's JavaScript alert, confirm and prompt calls with native dialogs
 * built on the banner's context. Alerts are confirmed as soon as they show. Confirm and prompt
 * hand their JsResult to the button listeners and to JsDialogCancelListener, so back or an outside
 * touch answers the script with cancel. Each of the three returns true, which tells the WebView
 * that this client shows the dialog itself.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

final class BannerChromeClient extends WebChromeClient {
	private BannerWebView webView;

	BannerChromeClient(BannerWebView v) {
		this.webView = v;  
	}
	
	/**
	 * Keeps the default WebChromeClient handling of a page's before-unload prompt.
	 */
	@Override
	public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(webView.getContext());
		b.setMessage(message).setPositiveButton("确定", null);
		b.setCancelable(false);
		AlertDialog a = b.create();
		a.show();
		
		// The result is confirmed right after the dialog shows, so the script goes on without
		// waiting for the button.
		result.confirm();
		
		return true;
		
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(webView.getContext());
		b.setMessage(message)
				.setPositiveButton("确定", new JsConfirmClickListener(this,
						result))
				.setNeutralButton("取消", new JsCancelClickListener(this, result));
		b.setOnCancelListener(new JsDialogCancelListener(this, result));
		AlertDialog a = b.create();
		a.show();
		
		return true;

	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(webView.getContext());
		b.setMessage(message);
		// The prompt's field is a single line prefilled with the script's default value; the
		// confirm listener reads it from here.
		final EditText et = new EditText(view.getContext());
		et.setSingleLine();
		et.setText(defaultValue);
		b.setView(et)
				.setPositiveButton("确定", new JsPromptConfirmListener(this, result, et))
				.setNeutralButton("取消", new JsPromptCancelListener(this, result));
		b.setOnCancelListener(new JsDialogCancelListener(this, result));
		AlertDialog a = b.create();
		a.show();
		
		return true;
		
	}

}
