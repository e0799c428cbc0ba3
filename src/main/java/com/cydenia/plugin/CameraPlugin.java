package com.cydenia.plugin;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.CameraPreviewView;
import com.cydenia.CameraViewRegistry;
import com.cydenia.FloatingWebView;
import com.cydenia.WebViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The camera preview a page shows in one of its open floating web views (CameraPreviewView through
 * CameraViewRegistry).
 * create {webViewId, bounds [top, left, width, height], outputPath, cameraFacing} puts the preview at
 * bounds in the web view's parent (a FrameLayout, as in the activity and dialog modes), under the web
 * view, and starts the camera (cameraFacing 2 front, otherwise back); takePicture [webViewId] saves the
 * bounds of that parent, with the photo, as a PNG at outputPath and is answered STATUS_OK, or
 * STATUS_IO_ERROR when the file could not be written; close [webViewId] closes the camera and removes
 * the preview.
 * A web view that is not open, or one with no preview, is answered STATUS_FAIL.
 */
public final class CameraPlugin extends PluginBase {

    @Override
    public final boolean isExecuteInMainThread() {
        return true;
    }

    @Override
    public final void execute(String action, String strArgs, final CydeNiaCallbackContext callback) {
        try {
            if ("create".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                String id = args.getString("webViewId");
                FloatingWebView container = WebViewRegistry.getWebView(id);
                if (container == null || container.getParent() == null) {
                    callback.sendResult(STATUS_FAIL);
                    return;
                }
                JSONArray bounds = args.getJSONArray("bounds");
                CameraPreviewView preview = CameraViewRegistry.create(container.getContext(), id, bounds.getInt(0),
                        bounds.getInt(1), bounds.getInt(2), bounds.getInt(3));
                preview.setOutputPath(args.getString("outputPath"));
                preview.setCameraFacing(args.optInt("cameraFacing"));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.getInt(2), bounds.getInt(3));
                params.topMargin = bounds.getInt(0);
                params.leftMargin = bounds.getInt(1);
                ViewGroup parent = (ViewGroup) container.getParent();
                parent.addView(preview, parent.indexOfChild(container), params);
                preview.startCamera();
                callback.sendResult(STATUS_OK);
            } else if ("takePicture".equals(action) || "close".equals(action)) {
                String id = new JSONArray(strArgs).getString(0);
                CameraPreviewView preview = CameraViewRegistry.get(id);
                if (preview == null) {
                    callback.sendResult(STATUS_FAIL);
                } else if ("takePicture".equals(action)) {
                    preview.setListener(new CameraPreviewView.PhotoListener() {

                        @Override
                        public void onPhotoSaved(boolean success) {
                            callback.sendResult(success ? STATUS_OK : STATUS_IO_ERROR);
                        }
                    });
                    preview.takePicture();
                } else {
                    preview.closeCamera();
                    ((ViewGroup) preview.getParent()).removeView(preview);
                    CameraViewRegistry.remove(id);
                    callback.sendResult(STATUS_OK);
                }
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }
}
