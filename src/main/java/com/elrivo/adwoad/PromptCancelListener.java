/*
 * Cancels the page's pending prompt when the dialog's cancel button is clicked, so the script gets
 * no input text.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptCancelListener
  implements DialogInterface.OnClickListener
{
  private final JsPromptResult promptResult;
  
  PromptCancelListener(JsPromptResult promptResult) { this.promptResult = promptResult; }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) { this.promptResult.cancel(); }
}
