package com.jalvedex.si;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvedex.web.WebActivity;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo for a page: odd request codes (1, 3, 11, 13) with the camera, which writes to
 * BitmapUtils.cameraFile, even ones from the gallery. For 11 and 12 the page's action gets the
 * photo, fitted into 480x480, as a JPEG data URL.
 */
public class PhotoHelper {
  private static String pendingAction;

  public static void takePhoto(Activity activity, int requestCode) {
    Intent intent;
    if (requestCode % 2 == 1) {
      intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(BitmapUtils.cameraFile(activity)));
    } else {
      intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
    activity.startActivityForResult(intent, requestCode);
  }

  /** As takePhoto, keeping the JS function that gets the photo. */
  public static void takePhoto(Activity activity, int requestCode, String action) {
    pendingAction = action;
    takePhoto(activity, requestCode);
  }

  public static void onPhotoTaken(Activity activity, int requestCode, int resultCode, Intent data) {
    String action = pendingAction;
    pendingAction = null;
    if (resultCode != Activity.RESULT_OK || action == null || !(activity instanceof WebActivity)) return;
    try {
      Bitmap bitmap = requestCode % 2 == 1 ? BitmapUtils.getCameraBitmap(activity, data, 480, 480, true)
          : BitmapUtils.createScaledBitmap(activity.getContentResolver(), data.getData(), 480, 480, true);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 35, bos);
      bitmap.recycle();
      ((WebActivity) activity).getWebViewController().callJS(StringUtils.format("%s('data:image/jpeg;base64,%s')",
          action, IoUtils.base64.encode(bos.toByteArray())));
    } catch (Exception e) {
      Logger.w("Failed to hand the photo to the page: %s", e);
    }
  }
}
