/*
 * Disables the capture button so a second tap cannot start another capture, then takes a JPEG-only
 * picture whose data goes to PictureTakenListener.
 */
package com.elrivo.adwoad;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener{
	private CameraAdView cameraView;
	CaptureClickListener(CameraAdView cameraView) {this.cameraView = cameraView;}
	@Override
	public final void onClick(View v) {
		cameraView.captureButton.setEnabled(false);
		cameraView.camera.takePicture(null, null, cameraView.pictureCallback);
	}
}
