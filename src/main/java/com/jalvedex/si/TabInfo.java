package com.jalvedex.si;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * One tab of the hub: its label, the activity it runs, its icon and its first page.
 */
public class TabInfo {
  public String name;
  public Class<? extends Activity> activityClass;
  public Drawable icon;
  public String initialUrl;

  public TabInfo(String name, Class<? extends Activity> activityClass, Drawable icon, String initialUrl, byte flags) {
    this.name = name;
    this.activityClass = activityClass;
    this.icon = icon;
    this.initialUrl = initialUrl;
  }
}
