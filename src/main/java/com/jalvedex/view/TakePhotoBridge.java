package com.jalvedex.view;

import android.app.Activity;
import android.content.Intent;

import com.jalvedex.si.PhotoHelper;

/**
 * Requests 13 (camera) and 14 (gallery) end as 11 and 12 do: the photo goes to the page.
 */
public class TakePhotoBridge {
  public static void onPhotoTaken(Activity activity, int requestCode, int resultCode, Intent data) {
    PhotoHelper.onPhotoTaken(activity, requestCode, resultCode, data);
  }
}
