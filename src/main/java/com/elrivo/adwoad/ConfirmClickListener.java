/*
 * Confirms the page's pending JavaScript result when its dialog button is clicked, letting the
 * script continue.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  private final JsResult result;
  
  ConfirmClickListener(JsResult result) { this.result = result; }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) { this.result.confirm(); }
}
