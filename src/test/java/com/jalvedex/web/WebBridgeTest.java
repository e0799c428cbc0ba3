/*
 * Calls WebBridge's script-facing commands directly on a logged-in page opened on static_friends.
 * SocialServer records each request path in requests, each posted form in posts, and the
 * challenges it stores. setUp seeds the server's friend list before logging in, then builds the
 * page and takes its bridge; tearDown stops the server. Many commands post their work to the main
 * looper, so tests idle it before asserting. Commands that reach the server are waited on with
 * ServerImagesTest.await, which checks a condition until it holds.
 */
package com.jalvedex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.si.AppContext;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.view.AvatarBar;
import com.jalvedex.view.TabBar;
import com.jalvedex.view.ServerImagesTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.jalvedex.SocialServer;

/** The commands a page's script calls on "ppy", called here as the script would call them. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
  private SocialServer server;
  private WebActivity page;
  private WebBridge bridge;

  @Before
  public void setUp() throws Exception {
    // start has to run first, because login needs the base URL it sets.
    server = Pages.start();
    // Entries go in as id, name, id, name. friendsComeFromTheSession expects them back as
    // [3,"Ann",7,"Bob"], with 3 first even though 7 was added first.
    server.friends.add(7);
    server.friends.add("Bob");
    server.friends.add(3);
    server.friends.add("Ann");
    // The friends are added before login so that they are in place when the session is created.
    Pages.login();
    page = Pages.page(WebActivity.class, "static_friends");
    // This is the page's own "ppy" object, so every command acts on page.
    bridge = Pages.bridge(page);
  }

  @After
  public void tearDown() {
    // Each test starts its own server, so this one is shut down here.
    server.stop();
  }

  @Test
  public void loginAndImAccountReachTheServer() throws Exception {
    // Login is the first request the server records, and the sid it returned is s1. The path
    // checks further down rely on that sid.
    assertEquals("/social/json_login", server.requests.get(0));
    assertEquals("s1", AppContext.getSession().getSid());
    bridge.addIMAccount(1, "ann@im.example", "secret");
    // The post arrives asynchronously, so the test waits until exactly one form has reached the
    // server before reading its fields.
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return server.posts.size() == 1;
      }
    });
    // The sid travels in the query string, while type, account and password are fields of post 0.
    // The int type 1 arrives as the string "1".
    assertEquals("/social/json_addimaccount?sid=s1", server.requests.get(server.requests.size() - 1));
    assertEquals("1", server.field(0, "type"));
    assertEquals("ann@im.example", server.field(0, "account"));
    assertEquals("secret", server.field(0, "password"));
  }

  @Test
  public void friendsComeFromTheSession() {
    // isFriend answers 1 or 0 rather than a boolean.
    assertEquals(1, bridge.isFriend(3));
    assertEquals(0, bridge.isFriend(5));
    assertEquals("[3,\"Ann\",7,\"Bob\"]", bridge.listFriends());
  }

  @Test
  public void trackingGoesToTheLog() {
    bridge.trackPageView("static_friends");
    bridge.trackEvent("game", "win", "level 1", 3);
    // The log lines appear only after the main looper runs. The event line joins category, action,
    // label and value with commas.
    ShadowLooper.idleMainLooper();
    String log = ShadowLog.getLogsForTag("jalvedex").toString();
    assertTrue(log, log.contains("page view: static_friends"));
    assertTrue(log, log.contains("event: game, win, level 1, 3"));
  }

  @Test
  public void pagesOpenGoBackAndAllFinish() {
    bridge.openUrl("static_userinfo?uid=3");
    ShadowLooper.idleMainLooper();
    // The new history entry keeps the URL exactly as openUrl was given it, relative.
    assertEquals("static_userinfo?uid=3", page.getWebViewController().getHistories().getLast().getURL());
    // priaBack(1) drops one entry, which leaves only the static_friends page.
    bridge.priaBack(1);
    ShadowLooper.idleMainLooper();
    assertEquals(1, page.getWebViewController().getHistories().size());

    // A second page is alive at the same time, so finishAllActivities has to finish both
    // activities, not only the calling one.
    WebActivity other = Pages.page(WebActivity.class, "static_more");
    bridge.finishAllActivities();
    ShadowLooper.idleMainLooper();
    assertTrue(page.isFinishing());
    assertTrue(other.isFinishing());
  }

  @Test
  public void smsGoesOutOnlyOnceConfirmed() throws Exception {
    bridge.sendSMS("5551234", "Join me");
    ShadowLooper.idleMainLooper();
    // The SMS waits on a confirmation dialog. Pressing its negative button must leave the SMS
    // manager with nothing sent.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

    bridge.sendSMS("5551234", "Join me");
    ShadowLooper.idleMainLooper();
    // Only the positive button sends, and it sends the same number and text that were passed to
    // sendSMS.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    assertEquals("Join me", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
  }

  @Test
  public void launchAppStartsTheInstalledApp() {
    ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // The activity is registered with a MAIN/LAUNCHER filter, so the package has a launchable
    // activity for launchApp to find by package name alone.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
    bridge.launchApp("com.example.game");
    ShadowLooper.idleMainLooper();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(game, started.getComponent());
  }

  @Test
  public void badgeCommandsReachTheHub() {
    EntryActivity hub = Robolectric.buildActivity(EntryActivity.class).setup().get();
    // EntryActivity hosts its tab pages as child activities. The current one is a WebActivity, and
    // the test sets the badge through that page's bridge.
    WebBridge tab = Pages.bridge((WebActivity) hub.getLocalActivityManager().getCurrentActivity());
    tab.setLocalBadgeValue("circle", "5");
    tab.refreshBadgeValues();
    ShadowLooper.idleMainLooper();
    // The locally set value shows only after refreshBadgeValues and a looper pass. The test
    // expects it on tab item 1 of the TabBar with view id 3456.
    assertEquals("5", ((TabBar) hub.findViewById(3456)).getTabsView().getTabItem(1).getBadgeView().getText().toString());
  }

  @Test
  public void avatarBarLoadsSelectsAndScrolls() throws Exception {
    // The JSON names only items_url. The request the server records is that path under /social
    // with the sid appended.
    bridge.refreshAvatarBar("{\"items_url\":\"items?n=2\"}");
    ShadowLooper.idleMainLooper();
    final AvatarBar bar = page.getWebViewController().getAvatarBar();
    // The bar's first child is the scrolling view whose scrollX is checked below, and its first
    // child is the row of items.
    final ViewGroup items = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    // The row fills only after the items request returns. Three children are expected for n=2.
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return items.getChildCount() == 3;
      }
    });
    assertTrue(server.requests.contains("/social/items?n=2&sid=s1"));
    bridge.selectAvatarButton(1, true);
    bridge.scrollAvatarBarToItem(0, false);
    ShadowLooper.idleMainLooper();
    // Selecting 1 and scrolling to 0 are independent: the selection stays at 1 while the scroll
    // returns to the start.
    assertEquals(1, bar.getSelectedIndex());
    assertEquals(0, bar.getChildAt(0).getScrollX());
  }

  @Test
  public void aChallengeSentReachesTheGameOnceAcceptedOnAPage() throws Exception {
    // One list gathers query answers, errors and accepted records in arrival order, so each
    // awaitHeard call waits for the next index.
    final List<Object> heard = new ArrayList<Object>();
    PPYSocialChallengeService.Delegate game = new PPYSocialChallengeService.Delegate() {
      public void onChallengeAccepted(PPYSocialChallengeRecord challengeRecord) {
        heard.add(challengeRecord);
      }
    };
    PPYSocialQuery.QueryDelegate answers = new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        heard.add(response.toString());
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        heard.add(error);
      }
    };
    PPYSocialChallengeService service = PPYSocialChallengeService.getInstance();
    service.addDelegate(game);
    PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
    record.setChallengeDefinitionID(3);
    record.setReceiverUserID(7);
    record.setMessage("Beat 30");
    record.setPayloadBinary(new byte[] {1, 2, 3});
    // The server answers the send with {"recordid":1}, and acceptChallenge(1) below uses that id.
    service.sendChallenge(page, record, answers);
    awaitHeard(heard, 1);
    assertEquals("{\"recordid\":1}", heard.get(0));
    // Accepting on the page hands the game delegate a record rebuilt from the server. It keeps the
    // definition, receiver, message and payload bytes that were sent, and shows sender 1.
    bridge.acceptChallenge(1);
    awaitHeard(heard, 2);
    PPYSocialChallengeRecord accepted = (PPYSocialChallengeRecord) heard.get(1);
    assertEquals(1, accepted.getRecordID());
    assertEquals(3, accepted.getChallengeDefinitionID());
    assertEquals(1, accepted.getSenderUserID());
    assertEquals(7, accepted.getReceiverUserID());
    assertEquals("Beat 30", accepted.getMessage());
    assertArrayEquals(new byte[] {1, 2, 3}, accepted.getPayloadBinary());
    service.updateChallengeStatus(1, PPYSocialChallengeService.STATUS_SUCCESS, answers);
    awaitHeard(heard, 3);
    // STATUS_SUCCESS is stored on the server's first challenge as status 2.
    assertEquals(2, server.challenges.get(0).getInt("status"));
    // No record 5 was ever sent, so the query fails and onQueryFailed receives "HTTP 404".
    service.updateChallengeStatus(5, PPYSocialChallengeService.STATUS_FAILED, answers);
    awaitHeard(heard, 4);
    assertEquals("HTTP 404", heard.get(3));
    // The service comes from getInstance, so the delegate is removed to keep it from hearing later
    // tests.
    service.removedelegate(game);
  }

  /**
   * Waits until the list holds exactly size entries; an extra, unexpected entry keeps the
   * condition false.
   */
  private static void awaitHeard(final List<Object> heard, final int size) throws Exception {
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return heard.size() == size;
      }
    });
  }
}
