package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The animations with which a banner's next ad takes the place of the one shown: the new ad slides in
 * from below while the old one slides out at the top, whatever the ad size.
 */
final class AnimationProvider {

	Animation getInAnimation(int adSize) {
		return slide(1f, 0f);
	}

	Animation getOutAnimation(int adSize) {
		return slide(0f, -1f);
	}

	private static Animation slide(float fromY, float toY) {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		slide.setDuration(500);
		return slide;
	}
}
