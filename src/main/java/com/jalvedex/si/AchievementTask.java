package com.jalvedex.si;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

/**
 * Unlocks an achievement on the social server, or fetches its icon into the web cache under the
 * key "achievementicon?id=N", where PPYAchievement looks for it. A failed download is only logged.
 */
public class AchievementTask {
  private final PPYAchievement achievement;
  private final PPYAchievementDelegate delegate;

  public AchievementTask(PPYAchievement achievement, PPYAchievementDelegate delegate) {
    this.achievement = achievement;
    this.delegate = delegate;
  }

  /** The delegate hears true when the server has unlocked it, false when that failed. */
  public void unlock() {
    SocialManager.getInstance().submitQuery(new PPYSocialQuery("unlockachievement", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        if (delegate != null) delegate.onUnlockSuccess(true);
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        if (delegate != null) delegate.onUnlockSuccess(false);
      }
    }).put("id", achievement.getId()));
  }

  public void downloadIcon() {
    String key = "achievementicon?id=" + achievement.getId();
    HttpRequest request = new HttpRequest(JsonUtils.createURL(key), false);
    request.setRequireSid(false);
    request.setSaveFile(AppServices.getWebCache().cachedFile(key, false));
    request.setDelegate(new HttpRequest.RequestDelegate() {
      public void requestFinished(HttpRequest request) {
        if (delegate != null) delegate.onDownloadIconSuccess(request.getBitmap());
      }

      public void requestFailed(HttpRequest request, int responseCode) {
        Logger.w("Failed to download the icon of achievement %d: %d", achievement.getId(), responseCode);
      }
    });
    request.start(false);
  }
}
