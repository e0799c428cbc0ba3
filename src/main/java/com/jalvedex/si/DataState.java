package com.jalvedex.si;

import java.util.ArrayList;

/**
 * Data that monitors can watch. A monitor whose onDataStateChanged returns true is dropped.
 */
public class DataState {
  private final ArrayList<DataStateListener> monitors = new ArrayList<DataStateListener>();

  public void registerMonitor(DataStateListener monitor) {
    if (!monitors.contains(monitor)) monitors.add(monitor);
  }

  public void unregisterMonitor(DataStateListener monitor) {
    monitors.remove(monitor);
  }

  protected void fireDataStateChanged() {
    for (DataStateListener monitor : new ArrayList<DataStateListener>(monitors)) {
      if (monitor.onDataStateChanged(this)) monitors.remove(monitor);
    }
  }
}
