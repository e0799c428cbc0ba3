package com.jalvedex.si;

import android.content.Context;

/**
 * Opens social pages, for callers that hold no activity.
 */
public class WebNavigator {
  private static final WebNavigator instance = new WebNavigator();

  public static WebNavigator getInstance() {
    return instance;
  }

  /** Opens url as a page of its own. */
  public void showURL(Context context, String url) {
    ActivityHelper.openPRIALink(context, url, null, false, null);
  }

  public void showWebActivity(Context context, String link, String tab, boolean playing) {
    ActivityHelper.openPRIALink(context, link, tab, playing, null);
  }
}
