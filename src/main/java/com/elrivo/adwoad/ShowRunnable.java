package com.elrivo.adwoad;

import android.app.Activity;

/**
 * Starts the shown overlay's time: with a display duration, in seconds, it closes by itself.
 */
final class ShowRunnable implements Runnable {
	private final AdOverlay overlay;

	ShowRunnable(AdOverlay overlay, Activity activity) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		if (overlay.displayDuration > 0)
			overlay.handler.postDelayed(new Runnable() {
				public void run() {
					overlay.destroy();
				}
			}, overlay.displayDuration * 1000L);
	}
}
