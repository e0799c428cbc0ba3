/*
 * Rebuilds the parent's row so that a bold title sits above the existing text view, and the new
 * column takes the text view's place and layout parameters.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An OverlayMessageView with a bold title above its text.
 */
public class OverlayTitleMessageView extends OverlayMessageView<LazyImageView> {
  private TextView titleView;

  public OverlayTitleMessageView(Context context, LazyImageView imageView) {
    super(context, imageView);
    TextView textView = getTextView();
    // The params are saved before the text view is removed, so the column inherits its size and
    // weight.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
    removeView(textView);
    LinearLayout column = new LinearLayout(context);
    column.setOrientation(VERTICAL);
    titleView = new TextView(context);
    titleView.setTextColor(Color.WHITE);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    column.addView(titleView);
    textView.setTypeface(Typeface.DEFAULT);
    column.addView(textView);
    // Index 1 puts the column after the row's first child, which must exist or addView throws.
    addView(column, 1, params);
  }

  public TextView getTitleView() {
    return titleView;
  }
}
