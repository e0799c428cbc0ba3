/*
 * Answers display queries from the stored context's resources and system settings and ignores the
 * argument text. Answers go out as text with code OK, failures as STATUS_ERROR, and unknown
 * actions as STATUS_INVALID_ACTION.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

public final class DisplayPlugin extends PluginBase {

    @Override
    public final void init(Context context) {
        super.init(context);
    }

    @Override
    public final void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            if ("GetResolution".equals(action)) {
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                // Width and height follow the current orientation, so a portrait screen gives
                // something like "1080,1920".
                callback.sendCallbackText(OK, dm.widthPixels + "," + dm.heightPixels);
            } else if ("GetDensity".equals(action)) {
                callback.sendCallbackText(OK, String.valueOf(mContext.getResources().getDisplayMetrics().density));
            } else if ("GetBrightness".equals(action)) {
                // Settings.System.getInt throws when the brightness setting is absent, and the
                // catch below turns that into STATUS_ERROR.
                callback.sendCallbackText(OK, String.valueOf(
                        android.provider.Settings.System.getInt(mContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS)));
            } else if ("GetOrientation".equals(action)) {
                // Any orientation other than landscape, including undefined, is reported as
                // "portrait".
                callback.sendCallbackText(OK,
                        mContext.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }

}
