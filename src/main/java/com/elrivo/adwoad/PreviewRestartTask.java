/*
 * Posted after saving: re-enables the capture button and restarts the preview, which the camera
 * stops after taking a picture.
 */
package com.elrivo.adwoad;

/**
 * 预览重启任务
 *
 */
final class PreviewRestartTask implements Runnable{
	
	private PhotoSaveTask photoTask;
	
	PreviewRestartTask(PhotoSaveTask task) {this.photoTask = task;}
	
	@Override
	public final void run() {
		photoTask.pictureListener.cameraView.captureButton.setEnabled(true);
		photoTask.pictureListener.cameraView.preview.startPreview();
	}
}
