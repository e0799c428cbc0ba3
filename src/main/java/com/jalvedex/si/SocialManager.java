package com.jalvedex.si;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialAward;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.SocialRegistrationActivity;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What PPYSocial does: starting the SDK, opening its screens and asking the social server. A query
 * goes to "json_query" as the JSON of its parameters, whose "api" names what it asks, and the
 * server answers a JSON object. Scores are also kept on the device, in a ScoreDatabase per
 * leaderboard. The PPYSocial delegates hear the session: "sid" (session updated) and "uid"
 * (account changed).
 */
public class SocialManager implements SessionDelegate {
  private static final SocialManager instance = new SocialManager();
  /** The page of each PPYSocial.UI_* screen, and the hub's tab it opens on (null: a page of its own). */
  private static final String[] PAGES = {"static_home", "static_friends", "static_photos", "static_pmail",
      "static_avatar", null, null, "static_invite", "static_achievements", "static_mycircles", null,
      "static_challenges", "static_moreapps", null, null, "static_getpapayas", "static_findfriends",
      "static_friendrequests"};
  private static final String[] TABS = {"home", "friends", null, null, null, null, null, null, null, "circle",
      null, null, "game", null, null, null, null, null};

  private final ArrayList<PPYSocial.Delegate> delegates = new ArrayList<PPYSocial.Delegate>();
  private PPYSocial.Config config;
  private SQLiteDatabase scores;
  private int userID;
  private boolean initialized;

  public static SocialManager getInstance() {
    return instance;
  }

  /** Logs in with the API key of the config's region; the hub's game tab shows "static_dashboard". */
  public void initialize(Context context, PPYSocial.Config config) {
    AppContext.setApplicationContext(context);
    ConfigManager.getInstance().setSocialConfig(config);
    this.config = config;
    Application application = AppContext.getApplicationContext();
    AppStrings.appName = application.getApplicationInfo().loadLabel(application.getPackageManager());
    AppConfig.defaultTitle = AppStrings.appName;
    AppStrings.appTabName = "static_dashboard";
    if (scores == null || !scores.isOpen()) scores = ScoreDatabase.open(application);
    AppContext.getSession().addSessionDelegate(this);
    AppContext.loginManager.apiKey =
        config.getSNSRegion() == PPYSNSRegion.CHINA ? config.getChinaApiKey() : config.getApiKey();
    AppContext.loginManager.tryLogin();
    initialized = true;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /** Not initialized until initialize runs again; the user is forgotten, the scores stay on the device. */
  public void dispose() {
    initialized = false;
    userID = 0;
    AppContext.getSession().removeSessionDelegate(this);
    AppContext.loginManager.apiKey = null;
    if (scores != null) scores.close();
  }

  /** A delegate is kept until it is removed, whatever the flag (PPYSocial passes true). */
  public void addDelegate(PPYSocial.Delegate delegate, boolean flag) {
    if (!delegates.contains(delegate)) delegates.add(delegate);
  }

  public void removeDelegate(PPYSocial.Delegate delegate) {
    delegates.remove(delegate);
  }

  public void onPotpSessionUpdated(String name, String value) {
    if ("uid".equals(name)) {
      int old = userID;
      userID = Integer.parseInt(value);
      if (old == userID) return;
      for (PPYSocial.Delegate delegate : new ArrayList<PPYSocial.Delegate>(delegates)) delegate.onAccountChanged(old, userID);
    } else if ("sid".equals(name)) {
      for (PPYSocial.Delegate delegate : new ArrayList<PPYSocial.Delegate>(delegates)) delegate.onSessionUpdated();
    }
  }

  private static String urlString(String name) {
    URL url = JsonUtils.createURL(name);
    return url == null ? null : url.toString();
  }

  public String getAvatarUrlString(int userID) {
    return urlString("getavatarhead?uid=" + userID);
  }

  public String getAvatarbodyUrlString(int userID) {
    return urlString("getavatarbody?uid=" + userID);
  }

  /** Opens the screen of a PPYSocial.UI_* mode; an unknown mode opens home. */
  public void show(Context context, int ui) {
    switch (ui) {
    case PPYSocial.UI_LEADERBOARD:
    case PPYSocial.UI_OFFLINE_LEADERBOARD:
      showLeaderboard(context, null, ui == PPYSocial.UI_OFFLINE_LEADERBOARD);
      return;
    case PPYSocial.UI_LOCATION:
      showLBS(context);
      return;
    case PPYSocial.UI_REGISTER:
      Intent intent = new Intent(context, SocialRegistrationActivity.class);
      if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return;
    case PPYSocial.UI_DASHBORAD:
      ActivityHelper.openPRIALinkFromGame(context, AppStrings.appTabName, "game");
      return;
    }
    if (ui < 0 || ui >= PAGES.length) ui = PPYSocial.UI_HOME;
    if (TABS[ui] == null) ActivityHelper.openPRIALink(context, PAGES[ui]);
    else ActivityHelper.openPRIALinkFromGame(context, PAGES[ui], TABS[ui]);
  }

  /** Not shown when the config hides leaderboards. */
  public void showLeaderboard(Context context, String leaderboardID, boolean offline) {
    if (config.isLeaderboardVisible()) ActivityHelper.openPRIALink(context,
        "static_leaderboard?offline=" + (offline ? 1 : 0) + (leaderboardID == null ? "" : "&board=" + leaderboardID));
  }

  public void showLBS(Context context) {
    ActivityHelper.openPRIALink(context, "static_lbs");
  }

  /** Only the channels that the config enables are offered. */
  public void showBillingChannel(Context context, int channels, boolean shouldShowDisclaimer) {
    ActivityHelper.openPRIALink(context, "static_getpapayas?channels=" + (channels & config.getBillingChannels())
        + "&disclaimer=" + (shouldShowDisclaimer ? 1 : 0));
  }

  public void recommendMyApp(Context context, String packageName) {
    ActivityHelper.openPRIALink(context, "static_recommend?package=" + packageName);
  }

  /** The default leaderboard's when leaderboardID is null. */
  public ScoreDatabase getScoreDatabase(String leaderboardID) {
    return new ScoreDatabase(scores, leaderboardID);
  }

  /** The server keeps the best score sent. */
  public void updateScore(Context context, int score, String leaderboardID) {
    sendScore("updatescore", score, leaderboardID);
  }

  /** The server keeps this score, even below the one it had. */
  public void setScore(Context context, int score, String leaderboardID) {
    sendScore("setscore", score, leaderboardID);
  }

  private void sendScore(String api, int score, String leaderboardID) {
    getScoreDatabase(leaderboardID).addScore(score);
    submitQuery(new PPYSocialQuery(api, new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        for (PPYSocial.Delegate delegate : new ArrayList<PPYSocial.Delegate>(delegates)) delegate.onScoreUpdated();
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        Logger.w("Score not sent, kept on the device: %s", error);
      }
    }).put("score", score).put("board", leaderboardID));
  }

  /** The query's delegate hears the answer on the UI thread, unless the query is canceled by then. */
  public void submitQuery(final PPYSocialQuery query) {
    HttpRequest request = new HttpRequest(JsonUtils.createURL("json_query"), false);
    request.addPostParam("payload", query.getPayloadString());
    request.setDelegate(new HttpRequest.RequestDelegate() {
      public void requestFinished(HttpRequest request) {
        if (query.isCanceled() || query.getQueryDelegate() == null) return;
        query.getQueryDelegate().onQueryResponse(query,
            JsonUtils.parseJsonObject(IoUtils.decodeData(request.getData(), "UTF-8")));
      }

      public void requestFailed(HttpRequest request, int responseCode) {
        if (query.isCanceled() || query.getQueryDelegate() == null) return;
        query.getQueryDelegate().onQueryFailed(query, "HTTP " + responseCode);
      }
    });
    request.start(false);
  }

  /** The award's delegate is not called once the award is canceled. */
  public void sendAward(final PPYSocialAward award) {
    submitQuery(new PPYSocialQuery("award", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        if (!award.isCanceled() && award.getAwardDelegate() != null) award.getAwardDelegate().onAwardResponse(award, response);
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        if (!award.isCanceled() && award.getAwardDelegate() != null) award.getAwardDelegate().onAwardFailed(award, error);
      }
    }).put("papayas", award.getPapayas()));
  }

  /** 1 when the request is sent, 0 when the user is a friend already. */
  public static int sendFriendRequest(Context context, int userID) {
    if (FriendManager.getInstance().isFriend(userID)) return 0;
    instance.submitQuery(new PPYSocialQuery("friendrequest").put("uid", userID));
    return 1;
  }

  /** The server's billing answers {"paid": true} once the user has paid. */
  public void addPayment(Context context, final PPYPayment payment, boolean viewableByBillingChannel) {
    submitQuery(new PPYSocialQuery("payment", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        if (payment.getPaymentDelegate() == null) return;
        if (response.optBoolean("paid")) payment.getPaymentDelegate().onPaymentFinished(payment);
        else payment.getPaymentDelegate().onPaymentFailed(payment, "not paid");
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        if (payment.getPaymentDelegate() != null) payment.getPaymentDelegate().onPaymentFailed(payment, error);
      }
    }).put("name", payment.getName()).put("description", payment.getDescription())
        .put("papayas", payment.getPapayas()).put("viewable", viewableByBillingChannel ? 1 : 0));
  }

  private static PPYAchievement achievement(JSONObject json) {
    return new PPYAchievement(json.optInt("id"), json.optString("title"), json.optString("description"),
        json.optBoolean("secret"), json.optBoolean("unlocked"));
  }

  /** An achievement the server does not know is only logged. */
  public void loadAchievement(int achievementID, final PPYAchievementDelegate delegate) {
    submitQuery(new PPYSocialQuery("achievement", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        delegate.onLoadSuccess(achievement(response));
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        Logger.w("Failed to load achievement: %s", error);
      }
    }).put("id", achievementID));
  }

  public void getAchievementList(final PPYAchievementDelegate delegate) {
    submitQuery(new PPYSocialQuery("achievements", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        ArrayList<PPYAchievement> achievements = new ArrayList<PPYAchievement>();
        JSONArray list = JsonUtils.getJsonArray(response, "achievements");
        for (int i = 0; list != null && i < list.length(); i++) achievements.add(achievement(list.optJSONObject(i)));
        delegate.onListSuccess(achievements);
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        delegate.onListFailed();
      }
    }));
  }

  /** The receiver hears of it when they accept it (ChallengeManager). */
  public PPYSocialQuery sendChallenge(Context context, PPYSocialChallengeRecord record,
      PPYSocialQuery.QueryDelegate delegate) {
    PPYSocialQuery query = new PPYSocialQuery("sendchallenge", delegate)
        .put("definitionid", record.getChallengeDefinitionID()).put("receiverid", record.getReceiverUserID())
        .put("message", record.getMessage()).put("payloadtype", record.getPayloadType())
        .put("payload", record.getPayload()).put("payload", record.getPayloadBinary());
    submitQuery(query);
    return query;
  }

  public PPYSocialQuery updateChallengeStatus(int recordID, int status, PPYSocialQuery.QueryDelegate delegate) {
    PPYSocialQuery query = new PPYSocialQuery("challengestatus", delegate).put("recordid", recordID).put("status", status);
    submitQuery(query);
    return query;
  }
}
