package com.cydenia.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdGenerator {

    /**
     * ODIN-1: the SHA-1 hex of the device's ANDROID_ID; null when the device has none.
     */
    public static String getOdinId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (androidId == null) ? null : Sha1Utils.sha1(androidId);
    }
}
