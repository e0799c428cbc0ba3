/*
 * Builds a camera view for an ad. It opens the camera, sizes a preview to the closest supported
 * size, overlays an ad image placed by the point string, and adds a bottom bar with capture and
 * close buttons. The image downloads on a worker thread and reports to the page through the given
 * WebView. Capture runs through CaptureClickListener and PictureTakenListener, which read the
 * package fields here. The camera is released on any setup failure, on detach, and when the dialog
 * is dismissed.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

public final class CameraAdView extends RelativeLayout{

	private RelativeLayout.LayoutParams containerParams = null;
	/**
	 * Static, so every instance shares the context of the most recently constructed view.
	 */
	private static Context context;
	/**
	 * These ids let the button bar place the capture and close buttons relative to the centre
	 * button.
	 */
	private int previewId=100,captureButtonId=101,centerButtonId=102,closeButtonId=103;
	
	CameraPreview preview;
	Camera camera;
	
	private ImageButton centerButton,closeButton;
	ImageButton captureButton;
	CameraDialog dialog = null;
	
	/**
	 * Id of the preview frame; PictureTakenListener finds it by this id to snapshot the preview
	 * and the overlay image.
	 */
	int rootLayoutId = 11111;
	ImageView adImageView=null;
	/**
	 * 拍摄图片尺寸
	 */
	private int width = 320,height = 320;
	
	/**
	 * 按钮尺寸
	 */
	private int buttonSize = 80;
	
	int slotIndex = 0;
	
	/**
	 * 上传图片URL
	 */
	String uploadUrl;
	
	/**
	 * 事件侦听者
	 * 
	 */
	Camera.PictureCallback pictureCallback=new PictureTakenListener(this);
	
	/**
	 * WebView
	 */
	WebView webView;
	
	/**
	 * 构造
	 * @param point 广告图片参数, 以下划线分隔: x_y_宽_高_是否可拖动_图片地址
	 */
	public CameraAdView(Context context ,WebView webview,int width,int height
			,String point ,String uploadUrl,int slotIndex) {
		super(context);
		CameraAdView.context=context;
		this.webView=webview;
		this.width = width;
		this.height = height;
		this.uploadUrl=uploadUrl;
		this.slotIndex=slotIndex;
		
		//广告图片参数
		int startIndex = 0;
		int index = point.indexOf("_",startIndex);
		String x = point.substring(startIndex,index);
		
		startIndex = index+1;
		index = point.indexOf("_", startIndex);
		String y = point.substring(startIndex,index);
		
		startIndex = index;
		index = point.indexOf("_", startIndex+1);
		String advertWidth = point.substring(startIndex+1,index);
		
		startIndex = index;
		index = point.indexOf("_",startIndex+1);
		String advertHeight = point.substring(startIndex+1,index);
		
		startIndex = index;
		index = point.indexOf("_",startIndex+1);
		String draggable = point.substring(startIndex+1,index);
		
		startIndex = index;
		String imageUrl = point.substring(startIndex+1);
		
		try {
			//预览
			FrameLayout layout = new FrameLayout(context);
			layout.setId(rootLayoutId);
			
			// Opens the default camera; if that fails, the catch below shows a toast instead of a
			// preview.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			
			parameters.setJpegQuality(60);
			parameters.setPictureSize(width, height);
			// On API 8 and up, the preview is turned 90 degrees through reflection, and any
			// failure there is ignored.
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO){
				try {
					Method method = camera.getClass().getMethod("setDisplayOrientation",int.class);
					if(method != null) method.invoke(camera,90);
				}catch (Exception e) {
				}
			}
			else{
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					parameters.set("orientation", "portrait"); 
					parameters.set("rotation", 90);
				}
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "landscape"); 
					parameters.set("rotation", 90);
				}
			}
			// A null result here makes the next line throw into the catch below.
			Camera.Size size = chooseBestPreviewSize(parameters.getSupportedPreviewSizes(),width,height);
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);
			
			// From here on, width and height are the preview size, which the frame, the button
			// size and getViewWidth/getViewHeight all use.
			this.width = size.width;
			this.height = size.height;
			
			preview = new CameraPreview(CameraAdView.context,camera);
			preview.setId(previewId);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width,this.height);
			layout.addView(preview, params);
			
			if(imageUrl !=null){
				adImageView = new ImageView(context);
				if(this.webView!=null){
					// Tells the page the image download has begun; ImageLoadedTask reports its
					// end.
					webView.loadUrl("javascript:adwoCameraImageStartDownload();");
				}
				//加载图片
				Thread thread=new Thread(new ImageDownloadTask(this,imageUrl));
				thread.start();
				
				//图片放置外层
				RelativeLayout picLayout = new RelativeLayout(context);
				picLayout.setBackgroundColor(Color.TRANSPARENT);
				layout.addView(picLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
				//水印放置
				RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(Integer.decode(advertWidth),Integer.decode(advertHeight));
				picParams.topMargin = Integer.decode(y);
				picParams.leftMargin = Integer.decode(x);
				picLayout.addView(adImageView, picParams);
				
				if(!"0".equals(draggable))
					adImageView.setOnTouchListener(new ImageDragListener(this));
			}
			
			//展示
			containerParams = new RelativeLayout.LayoutParams(this.width,this.height);
			addView(layout, containerParams);
			layout.bringToFront();
			
			//拍摄按钮
			captureButton = new ImageButton(CameraAdView.context);
			captureButton.setId(captureButtonId);
			captureButton.setBackgroundResource(android.R.drawable.ic_menu_camera); 
			captureButton.setOnClickListener(new CaptureClickListener(this));
			
			//占位按钮
			centerButton = new ImageButton(CameraAdView.context);
			centerButton.setId(centerButtonId);
			centerButton.setVisibility(View.INVISIBLE);
			
			//关闭按钮
			closeButton = new ImageButton(CameraAdView.context);
			closeButton.setId(closeButtonId);
			closeButton.setBackgroundResource(android.R.drawable.btn_dialog); 
			closeButton.setOnClickListener(new DismissClickListener(this));
			
			//控件尺寸
			this.buttonSize = this.width/5;
			
			//按钮布局
			RelativeLayout buttonLayout = new RelativeLayout(CameraAdView.context);
			// The invisible centre button, with one button's margin on each side, keeps capture to
			// its left and close to its right.
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(this.buttonSize,this.buttonSize);
			params1.leftMargin = this.buttonSize;
			params1.rightMargin = this.buttonSize;
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			buttonLayout.addView(centerButton,params1);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(this.buttonSize,this.buttonSize);
			params2.addRule(RelativeLayout.LEFT_OF, centerButtonId);
			buttonLayout.addView(captureButton,params2);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(this.buttonSize,this.buttonSize);
			params3.addRule(RelativeLayout.RIGHT_OF,centerButtonId);
			buttonLayout.addView(closeButton,params3);
			
			containerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			containerParams.addRule(RelativeLayout.BELOW, rootLayoutId);
			
			addView(buttonLayout, containerParams);
			buttonLayout.setBackgroundResource(android.R.drawable.bottom_bar);
			
		} catch (Exception e) {
			// A setup failure frees the camera before telling the user.
			this.releaseCamera();
			Toast.makeText(context,"调用拍摄功能失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	protected final int getViewWidth() {return this.width;}
	protected final int getViewHeight() {return this.height;}
	protected final int getBarHeight() {return this.buttonSize;}
	
	/*
	 * 设置Dialog
	 */
	protected final void setDialog(CameraDialog dialog){
		this.dialog = dialog;
	}
	
	/**
	 * Among the sizes whose width/height ratio is within 0.2 of the target, picks the one with the
	 * height nearest the target; if none qualify, it picks the nearest height of all sizes. For
	 * example, target 320x240 (ratio 1.33) with 640x480 and 176x144 (ratio 1.22): both qualify,
	 * their height gaps are 240 and 96, so 176x144 wins. A null or empty list gives null.
	 */
	private static Camera.Size chooseBestPreviewSize(final List<Camera.Size> sizesList, int width,int height){
		final double ASPECT_TOLERANCE = 0.2;
		double targetRatio = (double)width/(double)height;
		if(sizesList==null){
			return null;
		}
		Camera.Size bestSize = null;
		double minHeightDiff = Double.MAX_VALUE;
		
		for(final Camera.Size s : sizesList){
			double r = s.width / (double)s.height;
			if(Math.abs(r-targetRatio)>ASPECT_TOLERANCE) continue;
			if(Math.abs(s.height-height)<minHeightDiff){
				bestSize = s;
				minHeightDiff = Math.abs(s.height-height);
			}
		}
		
		if(bestSize==null){
			minHeightDiff = Double.MAX_VALUE;
			for(final Camera.Size s : sizesList){
				if(Math.abs(s.height-height)<minHeightDiff){
					bestSize = s;
					minHeightDiff = Math.abs(s.height-height);
				}
			}
		}
		return bestSize;
	}
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * 释放镜头
	 */
	public final void releaseCamera(){
		// Null-guarded, so repeat calls from the dialog and from detach do nothing.
		if(camera!=null) {
			camera.release();
			camera = null;
		}
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching also dismisses the dialog, whose dismiss calls releaseCamera again, a no-op by
		// then.
		this.releaseCamera();
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
}
