/*
 * Shows a live camera preview in a SurfaceView fitted to the screen's aspect ratio inside a crop
 * box, and takes a still that is rotated upright, shown over the preview, cut out of the drawing
 * cache of the parent of the registered web view at the crop rectangle, and written as PNG to
 * outputPath. Callers set the facing before startCamera, and set the output path (and, optionally,
 * the listener) before takePicture. The surface callbacks attach the camera when the surface
 * appears, restart the preview when it changes and release the camera when it goes. After a save
 * the live preview returns and the listener hears true; an IOException gives false.
 */
package com.cydenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CameraPreviewView extends FrameLayout implements SurfaceHolder.Callback {

    private FloatingWebView container;
    private Camera camera;
    private SurfaceView surfaceView;
    private FrameLayout frameLayout;
    private SurfaceHolder surfaceHolder;
    private ImageView imageView;
    /**
     * Front by default; setCameraFacing must run before startCamera to change it.
     */
    private boolean frontCamera = true;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    private String outputPath;
    private PhotoListener listener;

    public CameraPreviewView(Context context, String webViewId, int cropY, int cropX, int cropWidth, int cropHeight) {
        super(context);

        this.cropY = cropY;
        this.cropX = cropX;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;

        container = WebViewRegistry.getWebView(webViewId);

        surfaceView = new SurfaceView(context);

        imageView = new ImageView(context);
        // Holds the captured still and stays hidden until a picture is taken.
        imageView.setVisibility(View.INVISIBLE);

        frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.WHITE);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        // Starts at the crop size, then shrinks one side to the screen's ratio and centres it.
        LayoutParams params = new LayoutParams(this.cropWidth, this.cropHeight);

        if ((screenWidth / screenHeight) < ((float) cropWidth / cropHeight)) {
            params.width = (int) ((screenWidth * cropHeight) / screenHeight);
            params.topMargin = 0;
            // Screen 1080x1920 with a 600x600 crop: 0.5625 < 1, so width = 1080*600/1920 = 337 and
            // leftMargin = (600-337)/2 = 131.
            params.leftMargin = (int) ((cropWidth - params.width) / 2f);
        } else {
            // Screen 1080x1920 with a 300x600 crop: height = 1920*300/1080 = 533 and topMargin =
            // (600-533)/2 = 33.
            params.height = (int) ((screenHeight * cropWidth) / screenWidth);
            params.leftMargin = 0;
            params.topMargin = (int) ((cropHeight - params.height) / 2f);
        }

        frameLayout.addView(surfaceView, params);
        // Both children share the same params, so the still covers exactly the area of the
        // preview.
        frameLayout.addView(imageView, params);

        addView(frameLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setOutputPath(String path) {
        this.outputPath = path;
    }

    public final void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public final void setCameraFacing(int cameraFacingMode) {
        // Only mode 2 picks the front camera; any other value picks the back.
        frontCamera = cameraFacingMode == 2;
    }

    public static boolean hasFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /**
     * The id of the first camera facing the given way, as its CameraInfo tells; -1 when there is none.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public final void onPictureTaken(byte[] imageData, Camera c) {
            // The JPEG bytes are decoded from memory; the path string only names the source for
            // the drawable.
            Bitmap bitmap = ((BitmapDrawable) BitmapDrawable.createFromStream(new ByteArrayInputStream(imageData), Environment.getExternalStorageDirectory() + "/img.jpeg")).getBitmap();

            // A front camera's sensor is turned the other way from a back camera's.
            if (frontCamera)
                bitmap = rotateBitmap(bitmap, 270);
            else
                bitmap = rotateBitmap(bitmap, 90);

            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            // The still replaces the preview so that the drawing cache taken below shows it.
            surfaceView.setVisibility(View.INVISIBLE);

            imageView.setDrawingCacheEnabled(true);
            ((View) container.getParent()).setDrawingCacheEnabled(true);

            Bitmap screen = ((View) container.getParent()).getDrawingCache();

            Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            // Copies the crop rectangle, in the parent's coordinates, to the origin of a bitmap
            // exactly the crop size.
            canvas.drawBitmap(screen, new Rect(cropX, cropY, cropX + cropWidth, cropY + cropHeight), new Rect(0, 0, cropWidth, cropHeight), null);

            File file = new File(outputPath);

            // Parent directories are created first, or the file could not be made.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            FileOutputStream stream = null;

            try {

                file.createNewFile();

                stream = new FileOutputStream(file);

                // PNG is lossless, so the quality argument has no effect; the stream is flushed
                // only when compression succeeded.
                if (cropped.compress(Bitmap.CompressFormat.PNG, 80, stream))
                    stream.flush();

                // Brings the live preview back once the file is written; taking the picture stopped it.
                imageView.setVisibility(View.INVISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                c.startPreview();

                if (listener != null)
                    listener.onPhotoSaved(true);

            } catch (IOException e) {
                // On failure the still stays shown and the preview is not restarted here.
                if (listener != null)
                    listener.onPhotoSaved(false);
            } finally {
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {

                }
            }
        }
    };

    public final void takePicture() {
        // Needs startCamera to have opened the camera; the result arrives later in
        // pictureCallback.
        camera.takePicture(null, null, pictureCallback);
    }

    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        if (degrees != 0 && src != null) {
            Matrix matrix = new Matrix();
            // Rotating about the centre and letting createBitmap fit the bounds swaps width and
            // height for 90 or 270 degrees.
            matrix.setRotate(degrees, (float) src.getWidth() / 2, (float) src.getHeight() / 2);

            try {
                Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                // createBitmap may return src itself; src is recycled only when a new bitmap was
                // made, so one live bitmap is returned.
                if (src != dest) {
                    src.recycle();
                    src = dest;
                }
            } catch (OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return src;
    }

    public final void startCamera() {
        camera = Camera.open(findCamera(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));

        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {

        }

        // Turns the preview 90 degrees to match a portrait display.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.startPreview();
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling the field makes a repeat call, or a later surfaceDestroyed, do nothing.
            camera = null;
        }
    }

    public final void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                // Covers startCamera having run before the surface existed; if attaching fails,
                // the camera is released.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setDisplayOrientation(90);
            }
        } catch (IOException e) {
            closeCamera();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            camera.startPreview();
            camera.cancelAutoFocus();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Once the surface is gone the camera is released, and startCamera must run again to show
        // a preview.
        closeCamera();
    }

    /**
     * Told once per takePicture whether the PNG was written.
     */
    public static interface PhotoListener {
        public void onPhotoSaved(boolean success);
    }

}
