package com.jalvedex.view;

import android.content.Context;

/**
 * A titled overlay message whose text is swapped for a second one while it shows.
 */
public class OverlaySecondTitleMessageView extends OverlayTitleMessageView {

  public OverlaySecondTitleMessageView(Context context, LazyImageView imageView, String title) {
    super(context, imageView);
    getTitleView().setText(title);
  }
}
