/*
 * Robolectric tests of the PPYSocial calls a game makes, run against a SocialServer whose base URL
 * is set through JsonUtils before each test. One Recorder is registered as the global delegate and
 * is also passed as every per-call delegate. It turns each callback into a short string in calls,
 * so tests wait for results with await(call) rather than on threads. Most tests call init first,
 * which starts PPYSocial with a Config that reads the region field and then blocks until the
 * session callback arrives. opened reads the next started intent to tell which page or hub tab a
 * call opened.
 */
package com.jalvedex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.view.OverlayMessage;
import com.jalvedex.view.OverlayMessageTest;
import com.jalvedex.view.OverlaySecondTitleMessageView;
import com.jalvedex.view.ServerImagesTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.jalvedex.SocialServer;

/** The game's calls on PPYSocial, against the stand-in social server; every delegate call lands in calls. */
@RunWith(RobolectricTestRunner.class)
public class PPYSocialTest {
  private SocialServer server;
  private Activity game;
  /**
   * The Config reads this field each time getSNSRegion is called, so a test sets it before init to
   * choose which key init sends.
   */
  private PPYSNSRegion region = PPYSNSRegion.GLOBAL;
  /**
   * Set by Recorder.onLoadSuccess; later steps unlock the achievement loaded last and download its
   * icon.
   */
  private PPYAchievement loaded;
  /**
   * Synchronized because callbacks may add entries off the test thread while the test thread polls
   * with contains.
   */
  private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
  private final Recorder recorder = new Recorder();

  @Before
  public void setUp() throws Exception {
    server = new SocialServer();
    JsonUtils.setBaseURL(server.baseUrl());
    game = Robolectric.buildActivity(Activity.class).setup().get();
    // Added before PPYSocial is initialised so the session and account callbacks from init reach
    // the recorder.
    PPYSocial.addDelegate(recorder);
  }

  @After
  public void tearDown() {
    PPYSocial.removeDelegate(recorder);
    // PPYSocial is driven through static calls, so dispose resets it for the next test;
    // nothingRunsBeforeInitialisation needs it uninitialised.
    PPYSocial.dispose();
    server.stop();
  }

  private void init() throws Exception {
    // The Config returns both keys, and which one reaches the server depends on region, as the
    // CHINA test checks.
    PPYSocial.initWithConfig(game, new PPYSocial.Config() {
      public String getApiKey() {
        return "key";
      }

      public String getChinaApiKey() {
        return "china-key";
      }

      public PPYSNSRegion getSNSRegion() {
        return region;
      }
    });
    // Blocks until onSessionUpdated has been recorded, so later calls run with a session; await
    // fails with "timed out" if it never comes.
    await("session");
  }

  /**
   * Polls through ServerImagesTest.await for an exact entry in calls, so the argument must match
   * the Recorder's format character for character, e.g. "unlock true".
   */
  private void await(final String call) throws Exception {
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return calls.contains(call);
      }
    });
  }

  /** The link the last screen opened with, and the hub's tab when it opened there. */
  private String opened() {
    // getNextStartedActivity consumes the intent it returns, so each call reads the activity
    // started since the last call. The hub yields tab:url, e.g. friends:static_friends, the
    // registration screen yields "registration", and any other screen yields its init_url.
    Intent intent = shadowOf(game).getNextStartedActivity();
    if (intent.getComponent().getClassName().equals(EntryActivity.class.getName()))
      return intent.getStringExtra("active_tab") + ":" + intent.getStringExtra("active_tab_url");
    return intent.getComponent().getClassName().equals(SocialRegistrationActivity.class.getName())
        ? "registration" : intent.getStringExtra("init_url");
  }

  @Test
  public void nothingRunsBeforeInitialisation() throws Exception {
    // Every call here comes before init; the checks below require that none reaches the server,
    // opens a screen or calls a delegate, that updateNickname returns null and that the local
    // score list is empty.
    PPYSocial.updateScore(game, 10);
    PPYSocial.showSocial(game, PPYSocial.UI_HOME);
    PPYSocial.query(new PPYSocialQuery("echo", recorder));
    PPYSocial.addPayment(game, new PPYPayment("sword", "", 5, recorder));
    assertNull(PPYSocial.updateNickname("Ann", recorder));
    assertTrue(PPYSocial.listLocalScores(10, null).isEmpty());
    // The sleep and looper idle give any request that did start, or any callback it posted, time
    // to show up before the emptiness checks.
    Thread.sleep(100);
    ShadowLooper.idleMainLooper();
    assertTrue(server.requests.toString(), server.requests.isEmpty());
    assertNull(shadowOf(game).getNextStartedActivity());
    assertTrue(calls.toString(), calls.isEmpty());
    assertTrue(ShadowLog.getLogsForTag("jalvedex").toString().contains("Social SDK is not initialized"));
  }

  @Test
  public void initLogsInWithTheRegionsKeyAndTellsOfTheAccount() throws Exception {
    // CHINA makes init send china-key rather than key as the api_key field of the first post.
    region = PPYSNSRegion.CHINA;
    init();
    assertEquals("china-key", server.field(0, "api_key"));
    // After login the account callback must report the change from user 0 to user 1.
    assertTrue(calls.toString(), calls.contains("account 0>1"));
    assertEquals(game.getApplication(), AppContext.getApplicationContext());
    // an overlay message without a title shows the app's name
    OverlayMessage.showSecondTitleMessage("", "appicon?id=1", "Hi", null, 0, Gravity.TOP, 100, null);
    assertEquals(game.getApplicationInfo().loadLabel(game.getPackageManager()).toString(),
        ((OverlaySecondTitleMessageView) OverlayMessageTest.shownMessage()).getTitleView().getText().toString());
    // A new user id on the server, followed by another login, must report the change from 1 to 9.
    server.userId = 9;
    AppContext.loginManager.tryLogin();
    await("account 1>9");
  }

  @Test
  public void screensOpenOnTheirPages() throws Exception {
    init();
    // Hub screens open EntryActivity on a tab with a tab URL, while the others open a page with
    // init_url or the registration screen; opened tells these cases apart.
    PPYSocial.showSocial(game, PPYSocial.UI_FRIENDS);
    assertEquals("friends:static_friends", opened());
    PPYSocial.showSocial(game, PPYSocial.UI_REGISTER);
    assertEquals("registration", opened());
    PPYSocial.showSocial(game, PPYSocial.UI_LEADERBOARD);
    // The plain leaderboard screen passes offline=0, while showLeaderboard with true passes
    // offline=1 and the board id b1.
    assertEquals("static_leaderboard?offline=0", opened());
    PPYSocial.showLeaderboard(game, "b1", true);
    assertEquals("static_leaderboard?offline=1&board=b1", opened());
    PPYSocial.showRegisterPage(game);
    assertEquals("static_signup_complete", opened());
    PPYSocial.openProfile(game, 42);
    assertEquals("static_userinfo?uid=42", opened());
    PPYSocial.showGameDashboard(game);
    assertEquals("game:static_moreapps", opened());
    PPYSocial.openCircle(game, "c7");
    assertEquals("circle:static_mycircles_circle?cid=c7", opened());
    PPYSocial.showLBS(game);
    assertEquals("static_lbs", opened());
  }

  @Test
  public void scoresGoToTheServerAndStayOnTheDevice() throws Exception {
    init();
    // After 30 and then 20 are sent the server still holds 30, and setScore then sets it to 10
    // even though 10 is lower.
    PPYSocial.updateScore(game, 30);
    await("score");
    // Cleared so the next await waits for a new score callback rather than matching the earlier
    // one.
    calls.clear();
    PPYSocial.updateScore(game, 20);
    await("score");
    assertEquals(30, (int) server.scores.get(""));
    calls.clear();
    PPYSocial.setScore(game, 10);
    await("score");
    assertEquals(10, (int) server.scores.get(""));
    // Local scores are listed per key: the null key, asked for two, gives 30 then 20, and "level2"
    // gives only the 5 sent with that key.
    PPYSocial.updateScore(game, 5, "level2");
    List<PPYLocalScore> scores = PPYSocial.listLocalScores(2, null);
    assertEquals(2, scores.size());
    assertEquals(30, scores.get(0).getScore());
    assertEquals(20, scores.get(1).getScore());
    assertEquals(5, PPYSocial.listLocalScores(10, "level2").get(0).getScore());
  }

  @Test
  public void aScoreIsKeptWhileTheServerIsDown() throws Exception {
    init();
    // Stopping the server first makes the send fail; the score must still be in the local list at
    // once, a "Score not sent" log must appear, and no score callback may come.
    server.stop();
    PPYSocial.updateScore(game, 70);
    assertEquals(70, PPYSocial.listLocalScores(10, null).get(0).getScore());
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return ShadowLog.getLogsForTag("jalvedex").toString().contains("Score not sent");
      }
    });
    assertFalse(calls.contains("score"));
  }

  @Test
  public void achievementsLoadListUnlockAndShowTheirIcon() throws Exception {
    server.achievements.put(7, "First win");
    server.achievements.put(8, "Ten wins");
    init();
    // The load entry records the title and the unlocked flag, so the same achievement reads false
    // before the unlock and true after it.
    PPYSocial.loadAchievement(game, 7, recorder);
    await("load First win false");
    PPYSocial.listAchievements(recorder);
    await("list [First win, Ten wins]");
    loaded.unlock(recorder);
    await("unlock true");
    assertEquals(Collections.singletonList(7), server.unlocked);
    PPYSocial.loadAchievement(game, 7, recorder);
    await("load First win true");
    // Id 9 is not among the server's achievements 7 and 8, and its unlock must report false.
    new PPYAchievement(9, "", "", false, false).unlock(recorder);
    await("unlock false");

    // The first download fetches the icon. The second must answer at once from a cache: calls is
    // checked without waiting, and the server's request count must not change.
    loaded.downloadIcon(true, recorder);
    await("icon " + Integer.toHexString(SocialServer.colorOf(7)));
    calls.clear();
    int requests = server.requests.size();
    loaded.downloadIcon(true, recorder);
    assertTrue(calls.contains("icon " + Integer.toHexString(SocialServer.colorOf(7))));
    assertEquals(requests, server.requests.size());
  }

  @Test
  public void queriesNicknameAwardsAndFriendRequests() throws Exception {
    // The server's friends list holds 3 and "Ann" before init.
    server.friends.add(3);
    server.friends.add("Ann");
    init();
    // The echo call's recorded response holds only n, with no api field.
    PPYSocial.query(new PPYSocialQuery().put("api", "echo").put("n", 1).setQueryDelegate(recorder));
    await("query {\"n\":1}");
    PPYSocial.updateNickname("Bo", recorder);
    await("query {\"nickname\":\"Bo\"}");
    // The papayas field adds up across awards: 5 and then 2 gives a total of 7 in the second
    // response.
    PPYSocial.award(new PPYSocialAward(5, recorder));
    await("award 5");
    PPYSocial.award(new PPYSocialAward(2, recorder));
    await("award 7");
    // The call returns 0 for user 3, who is in the friends list, and 1 for user 4, whose request
    // reaches the server asynchronously; hence the poll.
    assertEquals(0, PPYSocial.sendFriendRequest(game, 3));
    assertEquals(1, PPYSocial.sendFriendRequest(game, 4));
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return server.friendRequests.contains(4);
      }
    });
    // Avatar URLs are built from the base URL set in setUp, with no session id.
    assertEquals(server.baseUrl() + "getavatarhead?uid=3", PPYSocial.getAvatarUrlString(3));
    assertEquals(server.baseUrl() + "getavatarbody?uid=3", PPYSocial.getAvatarbodyUrlString(3));
    assertTrue(PPYSocial.isCasualUser());
  }

  @Test
  public void canceledQueriesAndAwardsAreNotAnswered() throws Exception {
    init();
    // The query and the award are each cancelled after being sent and then given the delegate
    // again. The final check requires that neither is answered and that only the later n=2 query
    // is.
    PPYSocialQuery query = new PPYSocialQuery("echo", recorder).put("n", 1);
    PPYSocial.query(query);
    query.cancel();
    query.setQueryDelegate(recorder);
    PPYSocialAward award = new PPYSocialAward(5, recorder);
    PPYSocial.award(award);
    award.cancel();
    award.setAwardDelegate(recorder);
    PPYSocial.query(new PPYSocialQuery("echo", recorder).put("n", 2));
    await("query {\"n\":2}");
    // An extra wait after the n=2 answer, so that a late answer to a cancelled request would be
    // recorded before the list is compared.
    Thread.sleep(200);
    ShadowLooper.idleMainLooper();
    // Only entries after "session" are compared, since init records the session and account
    // entries first.
    assertEquals(Collections.singletonList("query {\"n\":2}"), calls.subList(calls.indexOf("session") + 1, calls.size()));
  }

  @Test
  public void paymentsAreUnpaidUntilTheBillingAcceptsThem() throws Exception {
    init();
    // While the server does not accept payments, the result arrives as onPaymentFailed with the
    // error "not paid".
    PPYSocial.addPayment(game, new PPYPayment("sword", "A sword", 5, recorder));
    await("unpaid sword: not paid");
    server.acceptPayments();
    // The false argument must appear as "viewable":0 in the payload of the last post.
    PPYSocial.addPayment(game, new PPYPayment("shield", "A shield", 3, recorder), false);
    await("paid shield");
    assertTrue(server.field(server.posts.size() - 1, "payload").contains("\"viewable\":0"));
    // Channel 3 with the disclaimer flag opens static_getpapayas?channels=3&disclaimer=1.
    PPYSocial.showBillingChannel(game, 3, true);
    assertEquals("static_getpapayas?channels=3&disclaimer=1", opened());
    PPYSocial.recommendMyApp(game, "com.example.game");
    assertEquals("static_recommend?package=com.example.game", opened());
  }

  /**
   * Implements every delegate interface so one instance can be passed anywhere; each callback
   * appends a fixed-format string that the tests wait for exactly.
   */
  private class Recorder implements PPYSocial.Delegate, PPYSocialQuery.QueryDelegate, PPYSocialAward.AwardDelegate,
      PPYAchievementDelegate, PPYPayment.PaymentDelegate {
    public void onScoreUpdated() {
      calls.add("score");
    }

    public void onSessionUpdated() {
      calls.add("session");
    }

    public void onAccountChanged(int oldUserID, int newUserID) {
      calls.add("account " + oldUserID + ">" + newUserID);
    }

    public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
      calls.add("query " + response);
    }

    public void onQueryFailed(PPYSocialQuery query, String error) {
      calls.add("query failed " + error);
    }

    public void onAwardResponse(PPYSocialAward award, JSONObject response) {
      // Records only the papayas field of the award response, which the tests check as "award 5"
      // and then "award 7".
      calls.add("award " + response.optInt("papayas"));
    }

    public void onAwardFailed(PPYSocialAward award, String error) {
      calls.add("award failed " + error);
    }

    public void onUnlockSuccess(Boolean success) {
      calls.add("unlock " + success);
    }

    public void onListFailed() {
      calls.add("list failed");
    }

    public void onListSuccess(List<PPYAchievement> achievements) {
      List<CharSequence> titles = new ArrayList<CharSequence>();
      // The titles are joined by List.toString, which gives "list [First win, Ten wins]".
      for (PPYAchievement achievement : achievements) titles.add(achievement.getTitle());
      calls.add("list " + titles);
    }

    public void onDownloadIconSuccess(Bitmap bmp) {
      // Records the pixel at (4, 4) in hex, to be compared with Integer.toHexString of
      // SocialServer.colorOf for the achievement id.
      calls.add("icon " + Integer.toHexString(bmp.getPixel(4, 4)));
    }

    public void onLoadSuccess(PPYAchievement achievement) {
      // Kept so later steps act on the achievement object the SDK handed back.
      loaded = achievement;
      calls.add("load " + achievement.getTitle() + " " + achievement.isUnlocked());
    }

    public void onPaymentFinished(PPYPayment payment) {
      calls.add("paid " + payment.getName());
    }

    public void onPaymentFailed(PPYPayment payment, String error) {
      calls.add("unpaid " + payment.getName() + ": " + error);
    }
  }
}
