package com.jalvedex.si;

import android.graphics.drawable.Drawable;

/**
 * What a card shows: its image, the default shown until the image loads, a state badge (2 and 3
 * have one) and whether it shows grey.
 */
public class CardModel {
  public String imageUrl;
  public Drawable defaultDrawable;
  public int state;
  public boolean grayScaled;

  public String getImageUrl() {
    return imageUrl;
  }

  public Drawable getDefaultDrawable() {
    return defaultDrawable;
  }

  public int getState() {
    return state;
  }

  public boolean isGrayScaled() {
    return grayScaled;
  }
}
