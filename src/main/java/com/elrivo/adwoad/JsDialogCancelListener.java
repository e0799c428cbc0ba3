/*
 * Cancels a banner script's confirm or prompt result when back or an outside touch cancels its
 * dialog, so the script still gets an answer.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
	private final JsResult jsResult;
	
	JsDialogCancelListener(BannerChromeClient client, JsResult result) {
		jsResult = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		jsResult.cancel();
	}

}
