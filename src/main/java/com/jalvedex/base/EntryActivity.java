/*
 * Hosts five tab screens in one window as an ActivityGroup. A bottom tab bar picks an index, and
 * setCurrentTab starts that tab's activity under a tag through the LocalActivityManager and swaps
 * its decor view into the content layout above the bar. Static maps translate tab names to indexes
 * and back, and initTabInfos fills the shared TabInfo table once per process. Launch extras pick
 * the first tab and its URL; with no extras and no network, it hands off to the game activity
 * instead. Badge labels come from per-instance overrides or from the shared badge values, watched
 * by a monitor registered in onCreate.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppStrings;
import com.jalvedex.si.BadgeState;
import com.jalvedex.si.BadgeStateListener;
import com.jalvedex.si.ConfigManager;
import com.jalvedex.si.DataStateListener;
import com.jalvedex.si.SessionState;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.TabInfo;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.view.TabBar;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.web.WebActivity;

import java.util.HashMap;

public class EntryActivity extends ActivityGroup {
  /**
   * Keyed by tab index 0 to 4. The map is static, so every instance shares it and it is filled
   * only once.
   */
  private static HashMap<Integer, TabInfo> tabInfos;
  private static HashMap<String, Integer> tabIndexByName;
  private static HashMap<Integer, String> tabNameByIndex;
  /**
   * Drives the loops in onCreate and refreshBadgeValues, so it must match the entries in the name
   * maps and in tabInfos.
   */
  private static int tabCount = 5;
  private RelativeLayout contentLayout;
  /**
   * Overrides set through setLocalBadgeValue win over the shared labels, but they only show after
   * the next refreshBadgeValues call.
   */
  private HashMap<String, String> localBadgeValues = new HashMap<String, String>();
  private DataStateListener<BadgeState> badgeMonitor = new BadgeStateListener(this);

  /**
   * Decor view of the child activity now shown; the content layout's focus override forwards to
   * it.
   */
  View currentView;

  private TabBar tabBar;

  static {
    tabIndexByName = new HashMap<String, Integer>(tabCount);
    tabNameByIndex = new HashMap<Integer, String>(tabCount);
    tabIndexByName.put("home", 0);
    tabIndexByName.put("circle", 1);
    tabIndexByName.put("game", 2);
    tabIndexByName.put("friends", 3);
    tabIndexByName.put("more", 4);
    tabNameByIndex.put(0, "home");
    tabNameByIndex.put(1, "circle");
    tabNameByIndex.put(2, "game");
    tabNameByIndex.put(3, "friends");
    tabNameByIndex.put(4, "more");
    tabInfos = new HashMap<Integer, TabInfo>();
  }

  /**
   * Unknown or null names give -1; for example, "game" gives 2.
   */
  public static int getTabIndex(String tabName) {
    Integer i = tabIndexByName.get(tabName);
    if (i == null) return -1;
    else return i.intValue();
  }

  private static void initTabInfos() {
    // The table is filled only on the first call, so strings and drawables resolved here stay for
    // the life of the process.
    if (tabInfos.isEmpty()) {
      tabInfos.put(0, new TabInfo(AppContext.getString("tab_home"),
          WebActivity.class, AppContext.getDrawable("icons_home"), "static_home", (byte) 0));
      tabInfos.put(2, new TabInfo(AppStrings.appName.toString(),
              WebActivity.class, AppContext.getDrawable("icons_app"), AppStrings.appTabName, (byte) 0));
      tabInfos.put(1, new TabInfo(AppContext.getString("tab_circles"),
          WebActivity.class, AppContext.getDrawable("icons_circle"), "static_mycircles", (byte) 0));
      // Tabs 3 and 4 have empty names; onCreate hides every tab label anyway.
      tabInfos.put(3, new TabInfo("", WebActivity.class,
              AppContext.getDrawable("icons_friends"), "static_friends", (byte) 0));
      tabInfos.put(4, new TabInfo("", WebActivity.class, AppContext.getDrawable("icons_more"), "static_more", (byte) 0));
    }
  }

  @Override
  public void finish() {
    ActivityHelper.onFinished(this);
    // The badge monitor is also unregistered in onDestroy.
    AppContext.getTabBadgeValues().unregisterMonitor(badgeMonitor);
    super.finish();
  }

  int getExtraActiveTabIndex() {
    String activeTabName = getIntent().getStringExtra("active_tab");
    int res = getTabIndex(activeTabName);
    // A missing or unknown "active_tab" extra falls back to tab 0.
    return res == -1 ? 0 : res;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Activity activity = getLocalActivityManager().getCurrentActivity();
    // Forwards the change so the hosted tab screen can react to it.
    activity.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must be requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    // Any extras bundle marks the session standalone, with or without "is_playing"; only
    // extra-less launches check the network.
    if (bundle != null) {
      if (!bundle.containsKey("is_playing")) {
        SessionState.standalone = true;
      } else {
        bundle.getBoolean("is_playing", false);
        SessionState.standalone = true;
      }
    } else {
      SessionState.standalone = false;
      ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      // When no ConnectivityManager is returned, the network check is skipped and tab setup
      // proceeds.
      if (cm != null) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no usable network, the game activity, when the app has one, is started instead.
        // Returning here skips monitor registration and all tab setup.
        if (info == null || !info.isAvailable()) {
          SessionState.standalone = true;
          Class<? extends Activity> game = ConfigManager.getInstance().getSocialConfig().getGameActivity();
          if (game != null) startActivity(new Intent(EntryActivity.this, game));
          finish();
          return;
        }
      }
    }
    ActivityHelper.onCreated(EntryActivity.this);
    AppContext.getTabBadgeValues().registerMonitor(badgeMonitor);
    initTabInfos();
    // Window focus changes go only to the current tab's view, not to the tab bar.
    contentLayout = new RelativeLayout(this) {
      @Override
      public final void dispatchWindowFocusChanged(boolean hasFocus) {
        if (currentView != null) currentView.dispatchWindowFocusChanged(hasFocus);
      }
    };
    tabBar = new TabBar(EntryActivity.this);
    // Fixed id so each tab view can be placed ABOVE the bar in setCurrentTab.
    tabBar.setId(3456);
    for (int i = 0; i < tabCount; i++) {
      TabInfo tabInfo = tabInfos.get(i);
      tabBar.getTabsView().addTab(tabInfo.icon, tabInfo.name);
      // Tab labels are hidden, so the bar shows icons only.
      tabBar.getTabsView().getTabItem(i).getTextView().setVisibility(View.GONE);
    }

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    contentLayout.addView(tabBar, layoutParams);

    tabBar.getTabsView().setOnTabSelectionListener(new TabBarContentView.OnTabSelectionListener() {
      @Override
      public final void onTabSelected(TabBarContentView contentView, int item) {
        setCurrentTab(item);
      }
    });

    setContentView(contentLayout);
    // The first tab comes from the "active_tab" extra; badges are painted once the bar exists.
    setCurrentTab(getExtraActiveTabIndex());
    refreshBadgeValues();
  }

  @Override
  public void onDestroy() {
    ActivityHelper.onDestroyed(EntryActivity.this);
    AppContext.getTabBadgeValues().unregisterMonitor(badgeMonitor);
    super.onDestroy();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    Activity activity = getLocalActivityManager().getCurrentActivity();
    // The child activity gets the key first, and the group handles it only if the child does not
    // consume it.
    if (activity != null && activity.onKeyDown(keyCode, msg)) {
      return true;
    }
    return super.onKeyDown(keyCode, msg);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    Activity activity = getLocalActivityManager().getCurrentActivity();
    return activity.onMenuItemSelected(featureId, item);
  }

  @Override
  protected void onPause() {
    ActivityHelper.onPaused(EntryActivity.this);
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Cleared first so the child fills the menu from scratch each time.
    menu.clear();
    Activity activity = getLocalActivityManager().getCurrentActivity();
    activity.onPrepareOptionsMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    ActivityHelper.onResumed(EntryActivity.this);
    super.onResume();
  }

  public void refreshBadgeValues() {
    for (int i = 0; i < tabCount; i++) {
      String tabName = tabNameByIndex.get(i);
      String badgeValue = localBadgeValues.get(tabName);
      // Example: a local value for "game" wins; otherwise the shared label for "game" with default
      // null is used, and null is passed on to the badge view.
      if (badgeValue == null) badgeValue = AppContext.getTabBadgeValues().getLabel(tabName, null);
      tabBar.getTabsView().getTabItem(i).getBadgeView().setBadgeValue(badgeValue);
    }

  }

  public void setCurrentTab(int index) {
    // Out-of-range indexes are ignored. The bar focus is updated even when the tab already shows.
    if (index < 0 || index >= tabInfos.size()) return;
    tabBar.getTabsView().setFocusedTab(index);
    LocalActivityManager localActivityManager = getLocalActivityManager();
    String currentTag = localActivityManager.getCurrentId();
    // Tag per index; for example, index 2 gives "papaya2". Reselecting the current tab returns
    // here without starting anything.
    String newTag = "papaya" + index;
    if (currentTag != null && currentTag.equals(newTag)) return;
    Intent intent = new Intent(EntryActivity.this, tabInfos.get(index).activityClass);
    String activeTabUrl = null;
    // The "active_tab_url" extra applies only to the tab named by "active_tab", each time it is
    // selected. An empty or missing URL falls back to the tab's initialUrl.
    if (getExtraActiveTabIndex() == index) activeTabUrl = getIntent().getStringExtra("active_tab_url");
    intent.putExtra("init_url", StringUtils.isEmpty(activeTabUrl) ? tabInfos.get(index).initialUrl : activeTabUrl);
    Window window = localActivityManager.startActivity(newTag, intent);

    // The old view is detached and hidden before the new decor view is added, top-aligned and
    // above the tab bar.
    BitmapUtils.removeFromSuperView(currentView);
    if (currentView != null) currentView.setVisibility(View.GONE);
    currentView = window.getDecorView();
    currentView.setVisibility(View.VISIBLE);
    currentView.requestFocus();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    layoutParams.addRule(RelativeLayout.ABOVE, tabBar.getId());
    contentLayout.addView(currentView, layoutParams);
  }

  public void setLocalBadgeValue(String tabName, String badgeValue) {
    localBadgeValues.put(tabName, badgeValue);
  }
}
