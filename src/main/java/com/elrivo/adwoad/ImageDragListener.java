package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 图片拖拽事件侦听
 *
 */
final class ImageDragListener implements View.OnTouchListener{
	private CameraAdView cameraView;
	private int downX,downY,lastX,lastY;
	ImageDragListener(CameraAdView cameraView) {this.cameraView=cameraView;}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// The image moves only on release, by how far the touch went from DOWN to the last MOVE.
		// Both points are relative to the image, which stays put until then.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastX = downX = (int)event.getX();
			lastY = downY = (int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)cameraView.adImageView.getLayoutParams();
			params.topMargin += lastY - downY;
			params.leftMargin += lastX - downX;
			cameraView.adImageView.setLayoutParams(params);
			break;	
		case MotionEvent.ACTION_MOVE:
			lastX = (int)event.getX();
			lastY = (int)event.getY();
			break;
		}
		
		// Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
		return true;
	}
}
