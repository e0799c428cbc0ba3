/*
 * Replaces the page's alert, confirm and prompt with native dialogs on the overlay's context. Each
 * handler returns true, so WebView shows none of its own.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * 浏览器事件
 *
 */
final class OverlayChromeClient extends WebChromeClient {
	private AdOverlay overlay;
	OverlayChromeClient(final AdOverlay view) {this.overlay = view;}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(overlay.context);
		b.setMessage(message).setPositiveButton("确定", null);
		b.setCancelable(false);
		b.create().show();
		// The alert is confirmed at once, so the script resumes while the dialog is still showing;
		// its button only closes the dialog.
		result.confirm();
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(overlay.context);
		b.setMessage(message).setPositiveButton("确定",new JsConfirmOkListener(this,result))
		.setNeutralButton("取消", new JsConfirmCancelListener(this,result));
		// A back-key cancel goes through here, so the result is not left pending, which would
		// block the page's script.
		b.setOnCancelListener(new JsCancelListener(this,result));
		b.create().show();
		return true;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String text,String defaultValue, JsPromptResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(overlay.context);
		b.setMessage(text);
		final EditText et = new EditText(view.getContext());
		et.setSingleLine();
		et.setText(defaultValue);
		// PromptConfirmListener receives the entered text; both the neutral button and cancelling
		// cancel the result.
		b.setView(et).setPositiveButton("确定", new PromptConfirmListener(result,et))
		.setNeutralButton("取消", new PromptCancelListener(result));
		b.setOnCancelListener(new JsCancelListener(this, result));
		b.create().show();
		return true;
	}
}
