/*
 * Callbacks for achievement work. PPYAchievement calls onDownloadIconSuccess itself on a cache hit
 * and otherwise passes the delegate on to AchievementTask.
 */
package com.jalvedex.achievement;

import android.graphics.Bitmap;

import java.util.List;

public interface PPYAchievementDelegate {
  public void onUnlockSuccess(Boolean success);

  public void onListFailed();

  public void onListSuccess(List<PPYAchievement> achievements);

  public void onDownloadIconSuccess(Bitmap bmp);

  public void onLoadSuccess(PPYAchievement ach);
}
