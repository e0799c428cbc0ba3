/*
 * A frame around one full-width TabBarContentView, created in the constructor. Tabs are added and
 * managed through getTabsView.
 */
package com.jalvedex.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The hub's bar of tabs.
 */
public class TabBar extends FrameLayout {
  private TabBarContentView tabsView;

  public TabBar(Context context) {
    super(context);
    tabsView = new TabBarContentView(context);
    addView(tabsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public TabBarContentView getTabsView() {
    return tabsView;
  }
}
