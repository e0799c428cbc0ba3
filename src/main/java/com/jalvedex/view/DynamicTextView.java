/*
 * A TextView that adds no behaviour; its two constructors let code or XML inflation create it.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

  public DynamicTextView(Context context) {
    super(context);
  }

  public DynamicTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
