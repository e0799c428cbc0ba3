package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsCancelListener2 implements DialogInterface.OnCancelListener {
	private final JsResult jsResult;
	
	JsCancelListener2(BannerChromeClient client, JsResult result) {
		jsResult = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		jsResult.cancel();
	}

}
