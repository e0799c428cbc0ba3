package com.jalvedex.si;

public interface DataStateListener<T extends DataState> {
  /**
   * Called when the state changes; returning true stops further notices.
   */
  boolean onDataStateChanged(T state);
}
