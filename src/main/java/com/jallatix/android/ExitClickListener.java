/*
 * Handles the dialog's exit button: stops the activity's video and clears its focus, then finishes
 * the activity.
 */
package com.jallatix.android;

import android.content.DialogInterface;

final class ExitClickListener
  implements DialogInterface.OnClickListener
{
  private JallaTixActivity activity;

  ExitClickListener(JallaTixActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    JallaTixActivity.getVideo(this.activity).stopPlayback();
    JallaTixActivity.getVideo(this.activity).clearFocus();
    this.activity.finish();
  }
}
