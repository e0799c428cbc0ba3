/*
 * Base activity that wraps a subclass layout in a shared title layout. Outside the tab host it
 * adds a custom title bar and its own back and options-menu handling. createContentView inflates
 * the title layout and fills its "title" group with myLayout(). onCreate sets that view directly
 * when hosted by EntryActivity, and otherwise nests it under content_notabbar, whose custom_title
 * text follows setTitle. Lifecycle calls are reported to ActivityHelper, and menu ids 0 to 6 map
 * to actions such as reloading a WebActivity's last history entry or opening named static links.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppStrings;
import com.jalvedex.si.HistoryEntry;
import com.jalvedex.si.Logger;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.StringUtils;
import com.jalvedex.web.WebActivity;
import com.jalvedex.web.WebViewController;

public class TitleActivity extends Activity {
  private TextView titleView;

  protected View createContentView(Bundle savedInstanceState) {
    View root = getLayoutInflater().inflate(ResourceIds.layoutID("title"), null);
    ViewGroup titleLayout = (ViewGroup) root.findViewById(ResourceIds.id("title"));
    int layout = myLayout();
    // A layout id of 0 leaves the title group empty.
    if (layout != 0) getLayoutInflater().inflate(layout, titleLayout);
    return root;
  }

  @Override
  public void finish() {
    ActivityHelper.onFinished(TitleActivity.this);
    super.finish();
  }

  protected CharSequence getHintedTitle() {
    CharSequence hintedTitle = getIntent().getStringExtra("hinted_title");
    // A null or empty "hinted_title" extra falls back to the app name.
    return StringUtils.isEmpty(hintedTitle) ? AppStrings.appName : hintedTitle;
  }

  protected boolean isRouteDisplayed() {
    return false;
  }

  protected int myLayout() {
    return 0;
  }

  protected boolean needCustomTitle() {
    // True whenever the parent is not an EntryActivity, including when there is no parent.
    return !(getParent() instanceof EntryActivity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.onCreated(TitleActivity.this);
    if (!needCustomTitle()) {
      setContentView(createContentView(savedInstanceState));
    } else {
      // Must come before setContentView below.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(ResourceIds.layoutID("content_notabbar"), null);
      titleView = (TextView) layout.findViewById(ResourceIds.id("custom_title"));
      layout.addView(createContentView(savedInstanceState), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.FILL_PARENT));
      setContentView(layout);
      // Runs after titleView is assigned, so the custom title bar shows the text.
      setTitle(getHintedTitle());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public void onDestroy() {
    ActivityHelper.onDestroyed(TitleActivity.this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Inside the tab host this returns false, leaving back handling to EntryActivity;
        // standalone, it finishes and consumes the key.
        if (!(getParent() instanceof EntryActivity)) {
          finish();
          result = true;
        }
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    HistoryEntry last;
    switch (item.getItemId()) {
      case 0:
        // Reload: frees the last history entry's web view and reopens it at the same URL. It does
        // nothing with no history or outside a WebActivity.
        if (this instanceof WebActivity) {
          WebViewController currentController = ((WebActivity) this).getWebViewController();
          last = currentController.getHistories().isEmpty() ? null : currentController.getHistories().getLast();
          if (last != null) {
            last.freeWebView();
            last.openWebView(currentController, last.getURL(), false);
          }
        }
        break;
      case 2:
        // Home clears every activity and opens the home link; inside the tab host it does nothing.
        if (!(getParent() instanceof EntryActivity)) {
          ActivityHelper.finishAllActivities();
          ActivityHelper.openPRIALink(this, "static_home", "home", true, null);
        }
        break;
      case 3:
        ActivityHelper.openPRIALink(this, "static_getpapayas");
        break;
      case 1:
        ActivityHelper.openPRIALink(this, "static_more");
        break;
      case 4:
        ActivityHelper.openPRIALink(this, "static_pria143");
        break;
      case 5:
        break;
      case 6:
        ActivityHelper.openPRIALink(this, "static_feedback");
        break;
      default:
        Logger.e("Unknown menu item id: %d", item.getItemId());
        break;
    }
    // Every id is reported as handled, including unknown ones, which are only logged.
    return true;
  }

  @Override
  public void onPause() {
    ActivityHelper.onPaused(TitleActivity.this);
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    // Build.VERSION.SDK is a string, parsed here; Honeycomb and later get an empty menu.
    if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.HONEYCOMB) {
      Logger.d("API Level is %d, abandon menu button", Integer.valueOf(Build.VERSION.SDK));
    } else {
      if (!(getParent() instanceof EntryActivity)) {
        // Item ids match the cases in onMenuItemSelected. The order argument sorts them as
        // refresh, home, get-papayas, feedback, and ids 1, 4 and 5 are never added.
        menu.add(0, 2, 1, ResourceIds.stringID("base_menu_0")).setIcon(
            ResourceIds.drawableID("menu_home"));
      }
      menu.add(0, 3, 2, ResourceIds.stringID("base_menu_7")).setIcon(
          ResourceIds.drawableID("menu_6_new"));
      if (this instanceof WebActivity)
        menu.add(0, 0, 0, ResourceIds.stringID("base_menu_8")).setIcon(
            ResourceIds.drawableID("menu_refresh"));
      menu.add(0, 6, 3, ResourceIds.stringID("base_menu_9")).setIcon(ResourceIds.drawableID("menu_feedback"));
    }
    return true;
  }

  @Override
  public void onResume() {
    ActivityHelper.onResumed(TitleActivity.this);
    super.onResume();
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    // titleView is null when hosted in the tab bar, so only the activity title changes.
    if (titleView != null) titleView.setText(title);
  }

  protected String title() {
    return null;
  }
}
