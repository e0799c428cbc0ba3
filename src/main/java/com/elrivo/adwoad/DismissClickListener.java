/*
 * Close button handler: dismisses the view's dialog, which also releases the camera, then clears
 * the reference.
 */
package com.elrivo.adwoad;

import android.view.View;

/**
 * 关闭监听
 *
 */
final class DismissClickListener implements View.OnClickListener{
	
	private CameraAdView cameraView;
	DismissClickListener(CameraAdView cameraView) {this.cameraView = cameraView;}

	@Override
	public final void onClick(View v) {
		if(cameraView.dialog!=null){
			cameraView.dialog.dismiss();
			cameraView.dialog = null;
		}
	}
}
