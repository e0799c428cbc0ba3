/*
 * Cancels the page's pending result when its dialog is dismissed without a button, such as by the
 * back key.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ResultCancelListener
  implements DialogInterface.OnCancelListener
{
  private final JsResult result;
  
  ResultCancelListener(JsResult result) { this.result = result; }
  
  @Override
  public final void onCancel(DialogInterface dialog) { this.result.cancel(); }
}
