package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Mraid触屏监听
 *
 */
final class MraidTouchListener implements View.OnTouchListener{
	private MraidView mraidView;
	MraidTouchListener(final MraidView view) {this.mraidView = view;}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Every event goes to the gesture detector before focus handling.
		mraidView.mViewGestureDetector.sendTouchEvent(event);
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
