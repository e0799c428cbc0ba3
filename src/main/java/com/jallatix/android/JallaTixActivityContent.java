package com.jallatix.android;

import android.os.Bundle;

import com.cydenia.BaseWebViewActivity;

/**
 * Built-in activity content, used when the external content class is not loaded. It takes the
 * activity's extras Bundle.
 */
class JallaTixActivityContent extends BaseWebViewActivity {
	public JallaTixActivityContent(Bundle bundle) {
		super(bundle);
	}
}
