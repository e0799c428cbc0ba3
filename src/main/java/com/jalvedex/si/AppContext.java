package com.jalvedex.si;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's shared state, starting with the application it runs in.
 */
public class AppContext {
  private static Application application;

  public static Application getApplicationContext() {
    return application;
  }

  public static void setApplicationContext(Context context) {
    application = (Application) context.getApplicationContext();
  }
}
