/*
 * Forward button of the overlay browser: moves its web view one page forward in the history.
 */
package com.elrivo.adwoad;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	private AdOverlay overlay;

	NextClickListener(AdOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		overlay.webView.goForward();
	}
}
