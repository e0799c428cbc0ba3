/*
 * Suppresses data-set change notifications while paused and sends a single one on resume, so any
 * number of changes made meanwhile reach the list at once.
 */
package com.jalvedex.view;

import android.widget.BaseAdapter;

public abstract class BasePausableAdapter extends BaseAdapter
  implements PausableAdapter
{
  private boolean paused;

  public boolean isPaused()
  {
    return this.paused;
  }

  public void notifyDataSetChanged() {
    if (!this.paused)
      super.notifyDataSetChanged();
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
    if (!paused)
      notifyDataSetChanged();
  }
}
