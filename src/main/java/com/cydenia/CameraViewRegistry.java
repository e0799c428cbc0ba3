/*
 * Static map from web view id to the CameraPreviewView made for it; create builds and registers a
 * view, replacing any earlier one under that id, get returns it or null, and remove drops it.
 */
package com.cydenia;

import android.content.Context;

import java.util.HashMap;

public final class CameraViewRegistry {

    private static HashMap<String, CameraPreviewView> viewCache = new HashMap<String, CameraPreviewView>(8);

    /**
     * Removing an unknown id does nothing.
     */
    public static void remove(String webViewId) {
        if (viewCache.containsKey(webViewId))
            viewCache.remove(webViewId);
    }

    public static CameraPreviewView create(Context context, String webViewId, int cropY, int cropX, int cropWidth, int cropHeight) {
        CameraPreviewView camera = new CameraPreviewView(context, webViewId, cropY, cropX, cropWidth, cropHeight);

        viewCache.put(webViewId, camera);

        return camera;
    }

    public static CameraPreviewView get(String webViewId) {
        return viewCache.get(webViewId);
    }
}
