/*
 * Positive button of the confirm dialog: confirms the JsResult, so the page's confirm() returns
 * true. The client argument is not kept.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener{
	private final JsResult result;

	JsConfirmOkListener(OverlayChromeClient overlayChromeClient,JsResult result){
		this.result=result;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
