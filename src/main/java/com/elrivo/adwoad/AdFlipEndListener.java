package com.elrivo.adwoad;

import android.view.animation.Animation;

final class AdFlipEndListener implements Animation.AnimationListener {

	private AdFlipRunnable flip;

	AdFlipEndListener(AdFlipRunnable flip) {
		this.flip = flip;
	}

	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * Removes and destroys the old ad only after the flip completes, then makes nextView the
	 * current ad.
	 */
	public final void onAnimationEnd(Animation animation) {
		if (this.flip.currentView != null) {
			this.flip.adView.removeView(this.flip.currentView);
			this.flip.currentView.destroy();
			this.flip.currentView = null;
		}
		this.flip.adView.ad = this.flip.nextView;
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
