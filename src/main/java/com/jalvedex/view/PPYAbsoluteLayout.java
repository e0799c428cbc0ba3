/*
 * Adds placement by centre to AbsoluteLayout. The params convert a centre point to a top-left x
 * and y from the stored width and height, and back again.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * An AbsoluteLayout whose children can be placed by their centre.
 */
public class PPYAbsoluteLayout extends AbsoluteLayout {

  public PPYAbsoluteLayout(Context context) {
    super(context);
  }

  public static PointF getCenter(ViewGroup.LayoutParams params) {
    return ((LayoutParams) params).getCenter();
  }

  public static void setCenter(View view, PointF center) {
    // The cast fails unless the view carries this LayoutParams. setLayoutParams is called again so
    // the new position takes effect.
    LayoutParams params = (LayoutParams) view.getLayoutParams();
    params.setCenter(center);
    view.setLayoutParams(params);
  }

  public static class LayoutParams extends AbsoluteLayout.LayoutParams {

    public LayoutParams(int width, int height, int x, int y) {
      super(width, height, x, y);
    }

    public float centerX() {
      return x + width / 2.0F;
    }

    public PointF getCenter() {
      return new PointF(centerX(), y + height / 2.0F);
    }

    public void setCenter(PointF center) {
      // Rounds to whole pixels: a view 100 wide centred at 50.4 gets x = round(0.4) = 0.
      x = Math.round(center.x - width / 2.0F);
      y = Math.round(center.y - height / 2.0F);
    }
  }
}
