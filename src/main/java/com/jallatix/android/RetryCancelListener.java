/*
 * When the playback-error dialog is cancelled, dismisses it, reports the last play state again,
 * and only then clears the dialog flag, so that report cannot open a second dialog.
 */
package com.jallatix.android;

import android.content.DialogInterface;

final class RetryCancelListener
  implements DialogInterface.OnCancelListener
{
  private JallaTixActivity activity;

  RetryCancelListener(JallaTixActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    JallaTixActivity.reportPlayState(this.activity, JallaTixActivity.getPlayState(this.activity));
    JallaTixActivity.setDialogShowing(this.activity, false);
  }
}
