/*
 * Writes printf-style messages to the Android log under one tag, at debug, warning and error
 * levels, with an optional throwable whose stack trace the log adds.
 */
package com.jalvedex.si;

import android.util.Log;

/**
 * The SDK's log: printf-style messages under one tag.
 */
public class Logger {
  private static final String TAG = "jalvedex";

  public static void d(String format, Object... args) {
    Log.d(TAG, message(format, args));
  }

  public static void w(String format, Object... args) {
    Log.w(TAG, message(format, args));
  }

  public static void w(Throwable t, String format, Object... args) {
    Log.w(TAG, message(format, args), t);
  }

  public static void e(String format, Object... args) {
    Log.e(TAG, message(format, args));
  }

  public static void e(Throwable t, String format, Object... args) {
    Log.e(TAG, message(format, args), t);
  }

  private static String message(String format, Object... args) {
    // With no args the format is logged as it stands, so a '%' in a plain message is not read as a
    // conversion.
    return args.length == 0 ? format : StringUtils.format(format, args);
  }
}
