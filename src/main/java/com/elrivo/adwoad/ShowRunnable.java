package com.elrivo.adwoad;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Brings the shown overlay in with its animation: type 1 slides it in from the side its style names
 * (0 bottom, 1 top, 2 left, 3 right), type 2 fades it in, any other type shows it at once. With a
 * display duration, in seconds, it closes by itself as its close button does.
 */
final class ShowRunnable implements Runnable {
	private final AdOverlay overlay;

	ShowRunnable(AdOverlay overlay, Activity activity) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		Animation animation = null;
		if (overlay.animationType == 1) {
			short style = overlay.animationStyle;
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, style == 2 ? -1 : style == 3 ? 1 : 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, style == 0 ? 1 : style == 1 ? -1 : 0,
					Animation.RELATIVE_TO_SELF, 0);
		} else if (overlay.animationType == 2) {
			animation = new AlphaAnimation(0, 1);
		}
		if (animation != null) {
			animation.setDuration(500L);
			overlay.rootLayout.startAnimation(animation);
		}
		if (overlay.displayDuration > 0)
			overlay.handler.postDelayed(new Runnable() {
				public void run() {
					// only while this overlay is still on the screen
					if (overlay.windowRoot.getParent() != null)
						overlay.closeButton.performClick();
				}
			}, overlay.displayDuration * 1000L);
	}
}
