package com.jalvedex.si;

/**
 * The page views and events the pages report. The SDK names no analytics service, so they go to
 * its log.
 */
public class Analytics {
  public static void trackPageView(String pageName) {
    Logger.d("page view: %s", pageName);
  }

  public static void trackEvent(String category, String action, String label, int value) {
    Logger.d("event: %s, %s, %s, %d", category, action, label, value);
  }
}
