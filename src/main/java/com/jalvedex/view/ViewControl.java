package com.jalvedex.view;

import android.view.ViewGroup;

/**
 * A view that shows itself in a parent and hides again.
 */
public interface ViewControl {
  void showInView(ViewGroup parentView, boolean shouldMakeMask);

  void hide(boolean removeFromSuperview);
}
