package com.jalvedex.si;

import android.content.Intent;

/**
 * Hands the result of an activity started for request 8 to the listener its starter left here.
 */
public class ActivityResultHandler {
  private static Listener listener;

  public static void setListener(Listener listener) {
    ActivityResultHandler.listener = listener;
  }

  public static void onActivityFinished(int resultCode, Intent data) {
    Listener target = listener;
    listener = null;
    if (target != null) target.onActivityFinished(resultCode, data);
  }

  public interface Listener {
    void onActivityFinished(int resultCode, Intent data);
  }
}
