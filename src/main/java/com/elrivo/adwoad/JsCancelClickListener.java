/*
 * Dialog button handler that cancels a pending JavaScript dialog result, so the page's alert or
 * confirm call ends as cancelled.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelClickListener implements DialogInterface.OnClickListener {
	private final JsResult jsResult;
	
	JsCancelClickListener(BannerChromeClient client, JsResult result) {
		jsResult = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		jsResult.cancel();
	}

}
