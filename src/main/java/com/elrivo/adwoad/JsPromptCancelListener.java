/*
 * Dialog button handler that cancels a pending JavaScript prompt, so the page's prompt call
 * returns null instead of any text.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
	private final JsPromptResult jsPromptResult;
	
	JsPromptCancelListener(BannerChromeClient client, JsPromptResult result) {
		jsPromptResult = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		jsPromptResult.cancel();
	}

}
