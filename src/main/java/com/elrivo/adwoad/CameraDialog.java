/*
 * Hosts a CameraAdView in an untitled dialog sized to the preview plus its button bar, and
 * releases that view's camera on dismiss.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public final class CameraDialog extends AlertDialog{
	private ViewGroup.LayoutParams layoutParams;
	
	private int width = 320,height = 320;
	private int buttonSize = 80;
	
	private CameraAdView cameraView;
	
	public CameraDialog(Context context ,CameraAdView view,int width, 
			int height,int buttonSize) {
		super(context);
		this.cameraView = view;
		this.width = width;
		this.height = height;
		this.buttonSize = buttonSize;
		// Touching outside the dialog cancels it, which runs dismiss below.
		this.setCanceledOnTouchOutside(true);
	}
	
	public final void setCameraView(CameraAdView view) {this.cameraView = view;}
	@Override
	public final void dismiss() {
		super.dismiss();
		if(this.cameraView!=null) this.cameraView.releaseCamera();
		this.cameraView = null;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState){
		// Must come before setContentView, as the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// For example, a 320x240 preview with 64 pixel buttons gives 320 by 304.
		layoutParams = new ViewGroup.LayoutParams(this.width,this.height+this.buttonSize);
		this.setContentView(this.cameraView, layoutParams);
	}
}
