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
}
