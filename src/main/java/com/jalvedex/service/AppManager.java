package com.jalvedex.service;

import android.content.Context;
import android.content.Intent;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.Logger;

/**
 * Starts other installed apps.
 */
public class AppManager {
  /** Starts the app's launcher activity in a new task; an app that is not installed is only logged. */
  public static void launchApplication(String packageName) {
    Context context = AppContext.getApplicationContext();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      Logger.w("%s cannot be launched", packageName);
      return;
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
