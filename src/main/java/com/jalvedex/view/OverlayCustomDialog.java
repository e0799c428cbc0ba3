/*
 * Marks the dialog busy by disabling its positive, negative and neutral buttons, and ready by
 * enabling them. isLoading reads only the positive button.
 */
package com.jalvedex.view;

import android.content.Context;

public class OverlayCustomDialog extends CustomDialog {
  public OverlayCustomDialog(Context context) {
    super(context);
  }

  public DynamicTextView getTitleView() {
    return this.titleView;
  }

  public void hideLoading() {
    this.positiveButton.setEnabled(true);
    this.negativeButton.setEnabled(true);
    this.neutralButton.setEnabled(true);
  }

  public boolean isLoading() {
    return !this.positiveButton.isEnabled();
  }

  public void showLoading() {
    this.positiveButton.setEnabled(false);
    this.negativeButton.setEnabled(false);
    this.neutralButton.setEnabled(false);
  }
}
