package com.jalvedex.si;

public class AppConfig {
  /** The title of an overlay message whose caller gives none. */
  public static CharSequence defaultTitle;
}
