package com.elrivo.adwoad;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class AdFlipRunnable implements Runnable {

	BannerWebView currentView;
	AdwoAdView adView;
	private TransitionType direction;
	BannerWebView nextView;

	public AdFlipRunnable(AdwoAdView adView, BannerWebView nextView, TransitionType direction) {
		this.adView = adView;
		this.nextView = nextView;
		this.direction = direction;
	}

	/**
	 * Swaps which ad is visible, then turns the container from 90 to 0 degrees so the new ad
	 * rotates into view.
	 */
	public final void run() {

		this.currentView = this.adView.ad;
		if (this.currentView != null) {
			this.currentView.setVisibility(View.GONE);

		}
		this.nextView.setVisibility(View.VISIBLE);

		float centerX = this.adView.getWidth() / 2.0F;
		float centerY = this.adView.getHeight() / 2.0F;
		// The depth scales with the width; a 320 px wide view gives -128.
		float depth = -0.4F * this.adView.getWidth();
		FlipAnimation animation = new FlipAnimation(90.0F, 0.0F, centerX, centerY, 0.0F, 0.0F, depth, false,
				this.direction);
		animation.setDuration(500L);
		animation.setFillAfter(true);

		animation.setInterpolator(new DecelerateInterpolator());

		// The old view is kept until this animation ends, so it is not torn down mid-flip.
		animation.setAnimationListener(new AdFlipEndListener(this));
		this.adView.startAnimation(animation);

	}
}
