/*
 * Requests focus for the touched view on down and up when it lacks focus; returning false leaves
 * the event to the view's own handling.
 */
package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏监听
 *
 */
final class OverlayTouchListener implements View.OnTouchListener{
	private AdOverlay overlay;
	OverlayTouchListener(final AdOverlay view) {this.overlay = view;}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (view.hasFocus() == false) {
				view.requestFocus();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
