/*
 * Holds one web cache and one image-version registry, made when the class loads and shared by
 * every caller.
 */
package com.jalvedex.si;

/**
 * The shared web cache and image-version registry.
 */
public class AppServices {
  private static final WebCache webCache = new WebCache();
  private static final ImageVersionRegistry imageVersions = new ImageVersionRegistry();

  public static WebCache getWebCache() {
    return webCache;
  }

  public static ImageVersionRegistry getImageVersions() {
    return imageVersions;
  }
}
