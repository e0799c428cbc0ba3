package com.jalvedex.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the social screens by link.
 */
public class ActivityHelper {

  /**
   * Opens link in the hub, on the tab that tab names, or as a page of its own when tab is null;
   * playing goes to the hub as "is_playing". With no context the screen opens from the
   * application, in a new task.
   */
  public static void openPRIALink(Context context, String link, String tab, boolean playing, Object unused) {
    Context from = context == null ? AppContext.getApplicationContext() : context;
    Intent intent = new Intent();
    if (tab != null) {
      intent.setClassName(from, "com.jalvedex.base.EntryActivity");
      intent.putExtra("active_tab", tab);
      intent.putExtra("active_tab_url", link);
      intent.putExtra("is_playing", playing);
    } else {
      intent.setClassName(from, "com.jalvedex.web.WebActivity");
      intent.putExtra("init_url", link);
    }
    if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    from.startActivity(intent);
  }
}
