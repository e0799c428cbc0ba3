/*
 * When retry is chosen in the playback-error dialog, dismisses it, reports the last play state
 * again, and only then clears the dialog flag, so that report cannot open a second dialog.
 */
package com.jallatix.android;

import android.content.DialogInterface;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{
  private JallaTixActivity activity;

  RetryClickListener(JallaTixActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    JallaTixActivity.reportPlayState(this.activity, JallaTixActivity.getPlayState(this.activity));
    JallaTixActivity.setDialogShowing(this.activity, false);
  }
}
