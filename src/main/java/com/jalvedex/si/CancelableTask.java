package com.jalvedex.si;

/**
 * A posted task that does nothing once cancelled.
 */
public abstract class CancelableTask implements Runnable {
  private volatile boolean canceled;

  public final void run() {
    if (!canceled) runTask();
  }

  protected abstract void runTask();

  public static void cancelTask(CancelableTask task) {
    if (task != null) task.canceled = true;
  }
}
