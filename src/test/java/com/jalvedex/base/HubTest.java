/*
 * Robolectric tests that build the tabbed EntryActivity against a SocialServer, which Pages.start
 * creates before each test and tearDown stops after it. Two static helpers reach into a built hub.
 * badge finds a tab's BadgeView through the TabBar looked up by view id. tab returns the current
 * tab's WebActivity, so Pages.shown can read the URL it loaded. The tests cover the first tab and
 * its badges after login, links opened from an activity or from game code with no activity, and a
 * start with no network.
 */
package com.jalvedex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.ConfigManager;
import com.jalvedex.view.BadgeView;
import com.jalvedex.view.TabBar;
import com.jalvedex.web.Pages;
import com.jalvedex.web.WebActivity;
import com.jalvedex.view.ServerImagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.jalvedex.SocialServer;

/** The hub of five web tabs, opened by link or offline. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
  /**
   * Tests put badge values into its badges map before Pages.login; the hub then shows them.
   */
  private SocialServer server;

  @Before
  public void setUp() throws Exception {
    server = Pages.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * tab is the index handed to getTabItem; the first test clicks index 4 and then expects the
   * current id papaya4.
   */
  static BadgeView badge(EntryActivity hub, int tab) {
    return ((TabBar) hub.findViewById(3456)).getTabsView().getTabItem(tab).getBadgeView();
  }

  static WebActivity tab(EntryActivity hub) {
    // The hub hosts its tabs through its LocalActivityManager, so the current tab's activity is
    // cast to WebActivity; the cast fails if a tab holds any other kind of activity.
    return (WebActivity) hub.getLocalActivityManager().getCurrentActivity();
  }

  @Test
  public void hubShowsItsTabsAndTheServersBadges() throws Exception {
    // The friends badge is set before login and before the hub is built, and the test then expects
    // "2" on tab index 3.
    server.badges.put("friends", "2");
    Pages.login();
    final EntryActivity hub = Robolectric.buildActivity(EntryActivity.class).setup().get();
    // Tab URLs carry the session id as a query parameter, so the expected URLs append it.
    String sid = "?sid=" + AppContext.getSession().getSid();
    assertEquals(server.baseUrl() + "static_home" + sid, Pages.shown(tab(hub)));
    assertEquals("2", badge(hub, 3).getText().toString());
    assertEquals(View.VISIBLE, badge(hub, 3).getVisibility());

    ((TabBar) hub.findViewById(3456)).getTabsView().getTabItem(4).performClick();
    assertEquals("papaya4", hub.getLocalActivityManager().getCurrentId());
    assertEquals(server.baseUrl() + "static_more" + sid, Pages.shown(tab(hub)));

    // A second login while the hub is already up brings the home badge asynchronously, so the test
    // polls until tab 0 shows it rather than asserting at once.
    server.badges.put("home", "1");
    Pages.login();
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return "1".equals(badge(hub, 0).getText().toString());
      }
    });
  }

  @Test
  public void linkOpensThePageOrTheHubTab() throws Exception {
    Activity app = Robolectric.buildActivity(Activity.class).setup().get();
    // From an ordinary activity the link starts a WebActivity directly, with the relative link
    // kept as its init_url extra.
    ActivityHelper.openPRIALink(app, "static_userinfo?uid=4");
    Intent page = shadowOf(app).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("static_userinfo?uid=4", page.getStringExtra("init_url"));

    // With no activity the link is started from the application context, which needs
    // FLAG_ACTIVITY_NEW_TASK; the intent it produces is then used to build the hub.
    ActivityHelper.openPRIALinkFromGame(null, "static_moreapps", "game");
    Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    EntryActivity hub = Robolectric.buildActivity(EntryActivity.class, link).setup().get();
    assertEquals("papaya2", hub.getLocalActivityManager().getCurrentId());
    // Everything from ?sid= on is dropped, so the comparison holds whatever session the hub's URL
    // carries.
    assertEquals(server.baseUrl() + "static_moreapps", Pages.shown(tab(hub)).replaceAll("\\?sid=.*", ""));
  }

  @Test
  public void offlineStartOpensTheGameInstead() {
    // With no active network the hub finishes at once; this first build only checks that it
    // finishes.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity"))
        .setActiveNetworkInfo(null);
    EntryActivity hub = Robolectric.buildActivity(EntryActivity.class).setup().get();
    assertTrue(hub.isFinishing());

    // Once a SocialConfig names a game activity, the offline hub also starts that activity as it
    // finishes.
    ConfigManager.getInstance().setSocialConfig(new ConfigManager.SocialConfig() {
      public Class<? extends Activity> getGameActivity() {
        return Activity.class;
      }
    });
    hub = Robolectric.buildActivity(EntryActivity.class).setup().get();
    assertTrue(hub.isFinishing());
    assertEquals(Activity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
  }
}
