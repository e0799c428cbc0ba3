package com.jalvedex.view;

import android.graphics.drawable.Drawable;

/**
 * One action of an ActionsImageButton: its icon on the button and its label in the list.
 */
public class Action {
  public Drawable icon;
  public CharSequence label;

  public Action(Drawable icon, CharSequence label) {
    this.icon = icon;
    this.label = label;
  }
}
