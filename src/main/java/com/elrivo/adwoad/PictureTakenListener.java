/*
 * Receives the JPEG bytes after capture and snapshots the preview frame and its overlay image
 * through the drawing cache. It hands both to PhotoSaveTask on a new thread, so merging, saving
 * and upload stay off the UI thread.
 */
package com.elrivo.adwoad;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.FrameLayout;

/**
 * 拍摄完毕 监听类
 *
 */
final class PictureTakenListener implements Camera.PictureCallback {
	 CameraAdView cameraView;
	 
	 PictureTakenListener(CameraAdView cameraView) {this.cameraView = cameraView;}
    
    @Override
    public final void onPictureTaken(final byte[] data, final Camera camera) {
        final FrameLayout mainLayout = ((FrameLayout) cameraView.findViewById(cameraView.rootLayoutId));
        mainLayout.setDrawingCacheEnabled(true);
        final Bitmap icon = mainLayout.getDrawingCache();
        Thread thread = new Thread(new PhotoSaveTask(this,data,icon));
        thread.start();
    }
}
