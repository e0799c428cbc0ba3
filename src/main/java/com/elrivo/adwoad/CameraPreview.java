/*
 * Surface that shows the camera preview. Once the surface exists, it binds the camera and starts
 * the preview; on each size or format change, it stops, rebinds and restarts it. The camera is not
 * released here, since CameraAdView owns it.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{
	private Camera camera;
	private SurfaceHolder holder;
	
	public CameraPreview(Context context,Camera c) {
		super(context);
		camera = c;
		
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers are needed for camera preview before API 11 and are ignored after.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {Log.d("", "Error setting camera preview: " + e.getMessage());}
	}
	
	public final void startPreview(){
		camera.startPreview();
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {}
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() == null){return;}
		try{camera.stopPreview();}catch (Exception e){}
		
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e){Log.d("", "Error starting camera preview: " + e.getMessage());}
	}
}
