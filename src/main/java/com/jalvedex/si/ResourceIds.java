/*
 * Looks up the SDK's resource ids by name and type at run time, in the package of the application
 * that embeds the SDK.
 */
package com.jalvedex.si;

import android.content.Context;

/**
 * The SDK's resources by name, from the app that embeds it.
 */
public class ResourceIds {

  public static int layoutID(String name) {
    return lookup(name, "layout");
  }

  public static int id(String name) {
    return lookup(name, "id");
  }

  public static int stringID(String name) {
    return lookup(name, "string");
  }

  public static int drawableID(String name) {
    return lookup(name, "drawable");
  }

  public static int animID(String name) {
    return lookup(name, "anim");
  }

  private static int lookup(String name, String type) {
    // AppContext must already hold the application context, as SocialManager.initialize sets it.
    Context context = AppContext.getApplicationContext();
    // getIdentifier returns 0 when no resource of that name and type exists.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
