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
	private int x,y,marginLeft,marginTop;
	ImageDragListener(CameraAdView cameraView) {this.cameraView=cameraView;}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// The image moves only on release. MOVE just records the last touch point relative to the
		// image, and a negative value is shifted by the DOWN point.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			x = (int)event.getX();
			y = (int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)cameraView.adImageView.getLayoutParams();
			if(marginTop<0) marginTop = y+marginTop;
			if(marginLeft<0) marginLeft = x+marginLeft;
			params.topMargin = marginTop;
			params.leftMargin = marginLeft;
			cameraView.adImageView.setLayoutParams(params);
			break;	
		case MotionEvent.ACTION_MOVE:
			marginLeft = (int)event.getX();
			marginTop = (int)event.getY();
			break;
		}
		
		// Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
		return true;
	}
}
