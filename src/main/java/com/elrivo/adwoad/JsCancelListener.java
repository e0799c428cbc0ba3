/*
 * Cancels the pending JS result when the dialog is cancelled without a button, so the page's call
 * still returns.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelListener implements DialogInterface.OnCancelListener{
	private final JsResult result;

	JsCancelListener(OverlayChromeClient overlayChromeClient,JsResult result) {this.result=result;}
	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
