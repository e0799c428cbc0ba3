/*
 * Shows a small bold white number badge over a drawable background, invisible whenever it holds no
 * text. init sets the look once for each constructor, and setBadgeValue sets the text and the
 * visibility together.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.StringUtils;

public class BadgeView extends TextView
{
  public BadgeView(Context context)
  {
    super(context);
    init();
  }

  public BadgeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BadgeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    setPadding(BitmapUtils.dpToPx(4), BitmapUtils.dpToPx(2), BitmapUtils.dpToPx(4), BitmapUtils.dpToPx(4));
    setBackgroundResource(ResourceIds.drawableID("badge_number"));
    setGravity(Gravity.CENTER);
    setTextColor(Color.WHITE);
    // Long values are cut in the middle instead of wrapping.
    setEllipsize(TextUtils.TruncateAt.MIDDLE);
    setTextSize(11.0F);
    setTypeface(Typeface.DEFAULT_BOLD);
    // The badge keeps its space until a value is set.
    setVisibility(View.INVISIBLE);
  }

  public void setBadgeValue(String value)
  {
    setText(value);
    // Empty values hide the badge but keep its space, as in init.
    setVisibility(StringUtils.isEmpty(value) ? View.INVISIBLE : View.VISIBLE);
  }
}
