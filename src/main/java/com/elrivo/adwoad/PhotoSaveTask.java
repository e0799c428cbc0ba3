package com.elrivo.adwoad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class PhotoSaveTask implements Runnable{
	final PictureTakenListener pictureListener;
	private final byte[] imageData;
	private final Bitmap layoutBitmap;
	
	PhotoSaveTask(PictureTakenListener pictureListener, byte[] data,Bitmap bit){
		this.pictureListener = pictureListener;
		this.imageData=data;
		this.layoutBitmap=bit;
	}
	 @Override
	 public final void run(){
        // Runs on a worker thread, so the preview restart and the JS notice are posted back to
        // their views.
        Bitmap cameraImageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        
        int newWidth = layoutBitmap.getWidth();
        int newHeight = layoutBitmap.getHeight();
        
        int picWidth = cameraImageBitmap.getWidth();
        int picHeight = cameraImageBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales the layout capture up to the size of the photo turned upright, e.g. a 240x320
        // layout and a 1280x960 photo give a factor of 4 on both axes.
        matrix.postScale((float)picHeight/newWidth, (float)picWidth/newHeight);
        Bitmap newBitmap = Bitmap.createBitmap(layoutBitmap, 0, 0, newWidth, newHeight,
                matrix, true);
        
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(90);
		Bitmap bitmapRotate = Bitmap.createBitmap(cameraImageBitmap, 0, 0, picWidth,
				picHeight, rotateMatrix, true);
		
        Bitmap image = Bitmap.createBitmap(picHeight, picWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(bitmapRotate, 0, 0, null);
        // The overlay is drawn after the photo so that it lies on top.
        canvas.drawBitmap(newBitmap, 0, 0, null);
        
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        
        Long tsLong = System.currentTimeMillis();

        // The file name is the current millisecond time, e.g. /adwo/1234.jpg under external
        // storage, whose folder is made when missing. If the file cannot be written, the
        // exception is printed and the upload still runs with this path.
        String filePath = Environment.getExternalStorageDirectory() +
        					"/adwo/" + tsLong + ".jpg";
        
        FileOutputStream fos;
		try {
			new File(filePath).getParentFile().mkdirs();
			fos = new FileOutputStream(filePath);
			image.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.close();
		} catch (IOException e) {e.printStackTrace();}

		if(pictureListener.cameraView.preview!=null){
			try{
				pictureListener.cameraView.preview.post(new PreviewRestartTask(this));
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
        // Blocks this worker thread until the upload returns; the result is handed to the
        // WebView's script.
        final String result = AdStorage.uploadImage(filePath,pictureListener.cameraView.uploadUrl, pictureListener.cameraView.slotIndex + "",new String(AdConfig.uploadKey),AdConfig.uploadParam);
        if(pictureListener.cameraView.webView!=null){
			try{
				pictureListener.cameraView.webView.post(new PhotoTakenNotifier(this,result));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
    }
}
