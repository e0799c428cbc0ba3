/*
 * Shows the activity's remaining video seconds, with a fixed suffix, in its countdown text view;
 * does nothing while that view is null.
 */
package com.jallatix.android;

final class CountdownUpdater
  implements Runnable
{
  private JallaTixActivity activity;

  CountdownUpdater(JallaTixActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (JallaTixActivity.getCountTextView(this.activity) != null)
      JallaTixActivity.getCountTextView(this.activity).setText(JallaTixActivity.getCountdown(this.activity) + " \u79d2");
  }
}
