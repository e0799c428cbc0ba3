/*
 * Text and stream helpers for the SDK that log or swallow failures instead of throwing, plus
 * Base64 encoding that always yields a single line.
 */
package com.jalvedex.si;

import android.util.Base64;

import java.io.Closeable;

public class IoUtils {
  public static final Base64Codec base64 = new Base64Codec();

  public static String decodeData(byte[] data, String charset) {
    if (data == null) return null;
    try {
      return new String(data, charset);
    } catch (Exception e) {
      Logger.w(e, "Failed to decode data as %s", charset);
      // An unsupported charset gives null, which JsonUtils.parseJsonObject turns into an empty
      // object.
      return null;
    }
  }

  public static void close(Closeable closeable) {
    if (closeable != null) {
      try {
        // A failed close is dropped, so this can sit in a finally block without hiding the first
        // error.
        closeable.close();
      } catch (Exception e) {
      }
    }
  }

  public static final class Base64Codec {
    public String encode(byte[] data) {
      // NO_WRAP leaves out line breaks, so the text fits inside a data URL.
      return Base64.encodeToString(data, Base64.NO_WRAP);
    }
  }
}
