package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Mraid触屏监听
 *
 */
final class MraidTouchListener implements View.OnTouchListener{
	private AdOverlay mraidView;
	MraidTouchListener(final AdOverlay view) {this.mraidView = view;}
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
		// Returning false lets the view handle the touch normally as well.
		return false;
	}
}
