package com.jalvedex.si;

import java.util.HashMap;

/**
 * The badge labels of the hub's tabs, by tab name.
 */
public class BadgeState extends DataState {
  protected final HashMap<String, String> labels = new HashMap<String, String>();

  public String getLabel(String tab, String def) {
    String label = labels.get(tab);
    return label == null ? def : label;
  }
}
