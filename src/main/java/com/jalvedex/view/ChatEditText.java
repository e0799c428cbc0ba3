/*
 * Plain EditText subclass that adds no behavior of its own, only the three standard view
 * constructors for code and layout inflation.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText
{
  public ChatEditText(Context context)
  {
    super(context);
  }

  public ChatEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
