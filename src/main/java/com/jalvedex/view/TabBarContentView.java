/*
 * Keeps each tab both as a child and in tabItems, in the same order, so a tab's list index is its
 * tab number. The view handles every tab's clicks itself and reports the index to the listener.
 * Selection is only visual: each item's selected state picks its background.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.si.BitmapUtils;

import java.util.ArrayList;

/**
 * A row of equal tabs, each an icon over a label with a badge in its corner. A tap is passed to the
 * listener; setFocusedTab marks the selected tab.
 */
public class TabBarContentView extends LinearLayout implements View.OnClickListener {
  /**
   * getTabItem, setFocusedTab and the listener all use indexes into this list, which matches the
   * order the tabs were added in.
   */
  private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
  private OnTabSelectionListener listener;

  public TabBarContentView(Context context) {
    super(context);
    setOrientation(HORIZONTAL);
  }

  public void addTab(Drawable icon, String label) {
    TabItem item = new TabItem(getContext(), icon, label);
    item.setOnClickListener(this);
    tabItems.add(item);
    // Zero width with weight 1 gives every tab an equal share of the row.
    addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
  }

  public TabItem getTabItem(int index) {
    return tabItems.get(index);
  }

  public void setFocusedTab(int index) {
    // Every tab is set, so the previous selection is cleared, and an index out of range deselects
    // all tabs.
    for (int i = 0; i < tabItems.size(); i++)
      tabItems.get(i).setSelected(i == index);
  }

  public void setOnTabSelectionListener(OnTabSelectionListener listener) {
    this.listener = listener;
  }

  public void onClick(View view) {
    // A tap does not select the tab by itself; the listener has to call setFocusedTab. indexOf
    // finds the tapped tab's position.
    if (listener != null) listener.onTabSelected(this, tabItems.indexOf(view));
  }

  public interface OnTabSelectionListener {
    void onTabSelected(TabBarContentView contentView, int item);
  }

  public static class TabItem extends FrameLayout {
    private TextView textView;
    private BadgeView badgeView;

    TabItem(Context context, Drawable icon, String label) {
      super(context);
      StateListDrawable background = new StateListDrawable();
      // A state list uses the first matching entry, so the selected colour has to come before the
      // empty catch-all state.
      background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF3A6EA5));
      background.addState(new int[0], new ColorDrawable(0xFF222222));
      setBackgroundDrawable(background);
      LinearLayout column = new LinearLayout(context);
      column.setOrientation(VERTICAL);
      column.setGravity(Gravity.CENTER);
      column.setPadding(0, BitmapUtils.dpToPx(4), 0, BitmapUtils.dpToPx(4));
      ImageView iconView = new ImageView(context);
      iconView.setImageDrawable(icon);
      column.addView(iconView, new LinearLayout.LayoutParams(BitmapUtils.dpToPx(32), BitmapUtils.dpToPx(32)));
      textView = new TextView(context);
      textView.setText(label);
      textView.setTextColor(Color.WHITE);
      column.addView(textView);
      addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      badgeView = new BadgeView(context);
      // The badge is added last so it draws over the column, pinned to the top right corner.
      addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
          Gravity.TOP | Gravity.RIGHT));
    }

    public TextView getTextView() {
      return textView;
    }

    public BadgeView getBadgeView() {
      return badgeView;
    }
  }
}
