/*
 * Static text helpers with no shared state. Null counts as empty, and a class named in a string is
 * built reflectively, which logs and yields null on any failure.
 */
package com.jalvedex.si;

public class StringUtils {

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  public static String format(String format, Object... args) {
    return String.format(format, args);
  }

  /**
   * Builds the named class through its no-argument constructor; null when that fails.
   */
  public static Object newInstance(String className) {
    try {
      return Class.forName(className).newInstance();
    } catch (Exception e) {
      Logger.w(e, "Failed to create %s", className);
      return null;
    }
  }

  public static String concatStrings(String separator, String[] parts) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      // The separator goes only between parts, so {"a","b"} with ", " gives "a, b", and an empty
      // array gives "".
      if (i > 0) builder.append(separator);
      builder.append(parts[i]);
    }
    return builder.toString();
  }
}
