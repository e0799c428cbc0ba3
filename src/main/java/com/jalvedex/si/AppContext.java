package com.jalvedex.si;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The SDK's shared state: the application it runs in, its resources by name, the badge values of
 * the hub's tabs, the apps the server knows, the queue of HTTP requests and the user's session.
 */
public class AppContext {
  public static final AppMonitorRegistry appMonitorRegistry = new AppMonitorRegistry();
  public static final RequestManager requestManager = new RequestManager();
  public static final ConnectionManager connectionManager = new ConnectionManager();
  public static final LoginManager loginManager = new LoginManager();
  private static final Session session = new Session();
  private static final BadgeState tabBadgeValues = new BadgeState();
  private static Application application;

  static {
    session.addSessionDelegate(tabBadgeValues);
  }

  public static Application getApplicationContext() {
    return application;
  }

  public static void setApplicationContext(Context context) {
    application = (Application) context.getApplicationContext();
  }

  public static String getString(String name) {
    return application.getString(ResourceIds.stringID(name));
  }

  public static Drawable getDrawable(String name) {
    return application.getResources().getDrawable(ResourceIds.drawableID(name));
  }

  public static BitmapDrawable getBitmapDrawable(String name) {
    return (BitmapDrawable) getDrawable(name);
  }

  public static Session getSession() {
    return session;
  }

  public static BadgeState getTabBadgeValues() {
    return tabBadgeValues;
  }
}
