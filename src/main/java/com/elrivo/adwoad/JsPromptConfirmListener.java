/*
 * Dialog button handler that confirms a JavaScript prompt with the text in the given EditText at
 * the time of the click, which becomes the return value of the page's prompt call.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptConfirmListener implements DialogInterface.OnClickListener {
	private final JsPromptResult jsPromptResult;
	private final EditText promptInput;
	
	JsPromptConfirmListener(BannerChromeClient client, JsPromptResult result, EditText input) {
		jsPromptResult = result;
		promptInput = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		jsPromptResult.confirm(promptInput.getText().toString());
	}

}
