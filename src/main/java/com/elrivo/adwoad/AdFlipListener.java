package com.elrivo.adwoad;

import android.view.animation.Animation;

/**
 * First half of an ad flip; when it ends, AdFlipRunnable turns the next ad into view.
 */
final class AdFlipListener implements Animation.AnimationListener {

	private final TransitionType direction;
	private AdwoAdView adView;
	private final BannerWebView nextView;

	AdFlipListener(AdwoAdView adView, BannerWebView nextView, TransitionType direction) {
		this.adView = adView;
		this.nextView = nextView;
		this.direction = direction;
	}

	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * Posting runs the second half on the view's UI thread, after this animation has finished and
	 * this callback has returned.
	 */
	public final void onAnimationEnd(Animation animation) {
		this.adView.post(
				new AdFlipRunnable(this.adView, this.nextView, this.direction));
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
