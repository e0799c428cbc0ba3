/*
 * Steps the overlay's web view back one page each time the listener's view is clicked.
 */
package com.elrivo.adwoad;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	private AdOverlay overlay;

	PreviousClickListener(AdOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		overlay.webView.goBack();
	}
}
