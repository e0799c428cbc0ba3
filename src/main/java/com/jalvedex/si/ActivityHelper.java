package com.jalvedex.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;

/**
 * Opens the social screens by link, and keeps the list of those open so that they can all be
 * closed at once.
 */
public class ActivityHelper {
  private static final ArrayList<Activity> activities = new ArrayList<Activity>();

  public static void onCreated(Activity activity) {
    if (!activities.contains(activity)) activities.add(activity);
  }

  public static void onFinished(Activity activity) {
    activities.remove(activity);
  }

  public static void onDestroyed(Activity activity) {
    activities.remove(activity);
  }

  /** Nothing follows which social screen is in front. */
  public static void onResumed(Activity activity) {
  }

  public static void onPaused(Activity activity) {
  }

  /** Finishes every social screen still open. */
  public static void finishAllActivities() {
    for (Activity activity : new ArrayList<Activity>(activities)) activity.finish();
    activities.clear();
  }

  /** Shows a short message to the user. */
  public static void showInfo(String text) {
    Toast.makeText(AppContext.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  /** Opens link as a page of its own. */
  public static void openPRIALink(Context context, String link) {
    openPRIALink(context, link, null, false, null);
  }

  /** Opens link on the hub's tab while the game plays. */
  public static void openPRIALinkFromGame(Context context, String link, String tab) {
    openPRIALink(context, link, tab, true, null);
  }

  /**
   * Opens link in the hub, on the tab that tab names, or as a page of its own when tab is null;
   * playing goes to the hub as "is_playing". With no context the screen opens from the
   * application, in a new task.
   */
  public static void openPRIALink(Context context, String link, String tab, boolean playing, Object unused) {
    Context from = context == null ? AppContext.getApplicationContext() : context;
    Intent intent;
    if (tab != null) {
      intent = new Intent(from, EntryActivity.class);
      intent.putExtra("active_tab", tab);
      intent.putExtra("active_tab_url", link);
      intent.putExtra("is_playing", playing);
    } else {
      intent = new Intent(from, WebActivity.class);
      intent.putExtra("init_url", link);
    }
    if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    from.startActivity(intent);
  }
}
