/*
 * Neutral button of the confirm dialog: cancels the JsResult, so the page's confirm() returns
 * false. The client argument is not kept.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener{
	private final JsResult result;

	JsConfirmCancelListener(OverlayChromeClient overlayChromeClient,JsResult result) {this.result=result;}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
