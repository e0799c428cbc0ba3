/*
 * Holds one achievement's id, title, description, secret and unlocked flags and a settable icon
 * drawable. Icon download and unlock work go to an AchievementTask, which also gets the caller's
 * delegate. downloadIcon serves the icon from the web cache when the caller allows it and a cached
 * file exists, and starts a task otherwise.
 */
package com.jalvedex.achievement;

import android.graphics.drawable.Drawable;

import com.jalvedex.si.AchievementTask;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.AppServices;

public class PPYAchievement {
  private boolean unlocked;
  private boolean secret;
  private int id;
  private CharSequence title, description;
  private Drawable iconDrawable;

  public PPYAchievement(int id, CharSequence title, CharSequence description, boolean secret, boolean unlocked) {
    this.title = title;
    this.description = description;
    this.secret = secret;
    this.unlocked = unlocked;
    this.id = id;
  }

  /**
   * Cache key built from the id; for example, id 7 gives "achievementicon?id=7". downloadIcon uses
   * it for both the existence check and the descriptor read.
   */
  private String cacheName() {
    return "achievementicon?id=" + id;
  }

  public CharSequence iconUrl() {
    return "";
  }

  public CharSequence unlockDate() {
    return "";
  }

  public void downloadIcon(Boolean useCache, PPYAchievementDelegate delegate) {
    // useCache must be non-null because it is unboxed here. On a cache hit the bitmap is decoded
    // and delivered synchronously, and nothing is reported when the delegate is null.
    if (useCache && AppServices.getWebCache().cachedFile(cacheName(), true) != null) {
      if (delegate != null) {
        delegate.onDownloadIconSuccess(BitmapUtils.bitmapFromFD(AppServices.getWebCache().cachedFD(cacheName())));
      }
    } else {
      new AchievementTask(this, delegate).downloadIcon();
    }
  }

  public CharSequence getDescription() {
    return description;
  }

  public Drawable getIconDrawable() {
    return iconDrawable;
  }

  public int getId() {
    return id;
  }

  public CharSequence getTitle() {
    return title;
  }

  public boolean isSecret() {
    return secret;
  }

  public boolean isUnlocked() {
    return unlocked;
  }

  public void setIconDrawable(Drawable iconDrawable) {
    this.iconDrawable = iconDrawable;
  }

  public void unlock(PPYAchievementDelegate delegate) {
    // An already-unlocked achievement starts no task, so the delegate gets no callback.
    if (!unlocked) new AchievementTask(this, delegate).unlock();
  }
}
