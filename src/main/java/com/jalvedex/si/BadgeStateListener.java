package com.jalvedex.si;

import com.jalvedex.base.EntryActivity;

/**
 * Refreshes the hub's badges on the UI thread whenever the badge values change.
 */
public class BadgeStateListener implements DataStateListener<BadgeState> {
  private final EntryActivity activity;

  public BadgeStateListener(EntryActivity activity) {
    this.activity = activity;
  }

  public boolean onDataStateChanged(BadgeState state) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        activity.refreshBadgeValues();
      }
    });
    return false;
  }
}
