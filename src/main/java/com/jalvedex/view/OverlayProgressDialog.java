/*
 * Fills an OverlayCustomDialog with the progressview layout and keeps its message view, found by
 * the id name message, so setMessage can change the shown text. That view must be a
 * DynamicTextView, or the cast fails.
 */
package com.jalvedex.view;

import android.content.Context;
import android.view.View;

import com.jalvedex.si.ResourceIds;

public class OverlayProgressDialog extends OverlayCustomDialog {
  private DynamicTextView messageView;

  public OverlayProgressDialog(Context context) {
    super(context);
    View view = getLayoutInflater().inflate(ResourceIds.layoutID("progressview"), null);
    setView(view);
    this.messageView = ((DynamicTextView)view.findViewById(ResourceIds.id("message")));
  }

  public DynamicTextView getMessageView() {
    return this.messageView;
  }

  public void setMessage(CharSequence message) {
    this.messageView.setText(message);
  }
}
