package com.jalvedex.si;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jalvedex.view.PPYAbsoluteLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and view helpers: density scaling, images scaled to fit a box, the main thread's handler.
 */
public class BitmapUtils {
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** Where the camera writes a photo taken for the SDK, for a result that brings no intent. */
  public static File cameraFile(Context context) {
    return new File(context.getExternalCacheDir(), "camera.jpg");
  }

  /**
   * The camera's photo fitted into width x height: from the result's URI, its "data" thumbnail or,
   * with no intent, cameraFile().
   */
  public static Bitmap getCameraBitmap(Activity activity, Intent data, int width, int height, boolean filter)
      throws IOException {
    if (data != null && data.getData() != null)
      return createScaledBitmap(activity.getContentResolver(), data.getData(), width, height, filter);
    if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap)
      return scale((Bitmap) data.getExtras().get("data"), width, height, filter);
    return createScaledBitmap(activity.getContentResolver(), Uri.fromFile(cameraFile(activity)), width, height, filter);
  }

  /** The image at uri, keeping its aspect ratio, no larger than width x height. */
  public static Bitmap createScaledBitmap(ContentResolver resolver, Uri uri, int width, int height, boolean filter)
      throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    decode(resolver, uri, options);
    options.inJustDecodeBounds = false;
    options.inSampleSize = 1;
    while (options.outWidth / (options.inSampleSize * 2) >= width
        && options.outHeight / (options.inSampleSize * 2) >= height)
      options.inSampleSize *= 2;
    return scale(decode(resolver, uri, options), width, height, filter);
  }

  private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
    InputStream in = resolver.openInputStream(uri);
    try {
      return BitmapFactory.decodeStream(in, null, options);
    } finally {
      IoUtils.close(in);
    }
  }

  private static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
    if (bitmap == null) return null;
    float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    if (ratio >= 1) return bitmap;
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
        Math.max(1, Math.round(bitmap.getHeight() * ratio)), filter);
    if (scaled != bitmap) bitmap.recycle();
    return scaled;
  }

  public static void removeFromSuperView(View view) {
    if (view != null && view.getParent() instanceof ViewGroup)
      ((ViewGroup) view.getParent()).removeView(view);
  }

  /** Adds view to parent, first taking it from its current parent when detach is true. */
  public static void addView(ViewGroup parent, View view, boolean detach) {
    if (detach) removeFromSuperView(view);
    parent.addView(view);
  }

  public static Bitmap bitmapFromFD(FileDescriptorRef ref) {
    return ref == null ? null : BitmapFactory.decodeFile(ref.file.getPath());
  }

  public static Drawable drawableFromFD(FileDescriptorRef ref) {
    Bitmap bitmap = bitmapFromFD(ref);
    return bitmap == null ? null : new BitmapDrawable(AppContext.getApplicationContext().getResources(), bitmap);
  }

  /** The child of view with the resource id of that name. */
  public static View find(View view, String idName) {
    return view.findViewById(ResourceIds.id(idName));
  }

  /** Density-independent units to pixels. */
  public static int dpToPx(int value) {
    return scale(Resources.getSystem(), value);
  }

  public static int dpToPx(Context context, int value) {
    return scale(context.getResources(), value);
  }

  private static int scale(Resources resources, int value) {
    return Math.round(value * resources.getDisplayMetrics().density);
  }

  /** An opaque colour from 0xRRGGBB. */
  public static int color(int rgb) {
    return 0xFF000000 | rgb;
  }

  /** Layout params in density-independent units, scaled as dpToPx() scales. */
  public static PPYAbsoluteLayout.LayoutParams rawPPYAbsoluteLayoutParams(Context context, int width, int height,
      int x, int y) {
    return new PPYAbsoluteLayout.LayoutParams(dpToPx(context, width), dpToPx(context, height), dpToPx(context, x),
        dpToPx(context, y));
  }

  public static WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /** Slides in from the edge the gravity names: up from below for BOTTOM, down from above otherwise. */
  public static Animation makeSlideAnimation(int gravity) {
    float from = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? 1 : -1;
    return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0);
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    mainHandler.postDelayed(runnable, delayMillis);
  }
}
