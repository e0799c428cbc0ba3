/*
 * An adapter contract for a paused flag that callers can read and set.
 */
package com.jalvedex.view;

public interface PausableAdapter {
  boolean isPaused();

  void setPaused(boolean paused);
}
