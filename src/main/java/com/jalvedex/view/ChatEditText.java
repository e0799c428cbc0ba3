package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain EditText subclass; every constructor only passes through to the superclass.
 */
public class ChatEditText extends EditText
{
  public ChatEditText(Context paramContext)
  {
    super(paramContext);
  }

  public ChatEditText(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public ChatEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }
}
