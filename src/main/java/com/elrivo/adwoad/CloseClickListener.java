/*
 * Close button of the overlay browser: destroys the overlay, then tells the full-screen listener,
 * if set, that the ad was dismissed.
 */
package com.elrivo.adwoad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private AdOverlay overlay;

	CloseClickListener(AdOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		overlay.destroy();
		if (AdOverlay.fullScreenListener != null)
			AdOverlay.fullScreenListener.onAdDismiss();
	}
}
