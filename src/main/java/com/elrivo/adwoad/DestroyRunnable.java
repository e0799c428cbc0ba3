package com.elrivo.adwoad;

import android.app.Activity;

/**
 * Frees the closed overlay's web view, on the UI thread.
 */
final class DestroyRunnable implements Runnable {
	private AdOverlay overlay;

	DestroyRunnable(AdOverlay overlay, Activity activity) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		overlay.webView.destroy();
	}
}
