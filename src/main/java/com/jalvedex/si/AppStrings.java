package com.jalvedex.si;

public class AppStrings {
  /** The app's name, the default title of the social screens. */
  public static CharSequence appName;
  /** The initial page of the hub's app tab. */
  public static String appTabName;
}
