/*
 * Completes the page's prompt with the text in the dialog's input box when the confirm button is
 * clicked.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class PromptConfirmListener
  implements DialogInterface.OnClickListener
{
  private final JsPromptResult promptResult;
  private final EditText input;
  
  PromptConfirmListener(JsPromptResult promptResult, EditText input) { this.promptResult = promptResult;
    this.input = input;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The text is read at click time, so any edits the user made to the default value are
    // returned.
    this.promptResult.confirm(this.input.getText().toString()); }
}
