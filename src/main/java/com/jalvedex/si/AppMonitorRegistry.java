package com.jalvedex.si;

import java.util.HashSet;

/**
 * The apps the social server has told of, by id.
 */
public class AppMonitorRegistry extends DataState {
  protected final HashSet<Integer> appIds = new HashSet<Integer>();

  public boolean contains(int appId) {
    return appIds.contains(appId);
  }

  /** Records an app the server told of and lets the monitors know. */
  public void add(int appId) {
    if (appIds.add(appId)) fireDataStateChanged();
  }
}
