/*
 * Reloads the page in the overlay's web view each time the listener's view is clicked.
 */
package com.elrivo.adwoad;

import android.view.View;

final class SyncClickListener implements View.OnClickListener {
	private AdOverlay overlay;

	SyncClickListener(AdOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		overlay.webView.reload();
	}
}
