package com.jalvedex.si;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The badge labels of the hub's tabs, by tab name. The session value "badges" holds them as a
 * JSON object, e.g. {"friends":"2"}.
 */
public class BadgeState extends DataState implements SessionDelegate {
  protected final HashMap<String, String> labels = new HashMap<String, String>();

  public String getLabel(String tab, String def) {
    String label = labels.get(tab);
    return label == null ? def : label;
  }

  public void onPotpSessionUpdated(String dataName, String dataValue) {
    if (!"badges".equals(dataName)) return;
    JSONObject json = JsonUtils.parseJsonObject(dataValue);
    labels.clear();
    for (Iterator<String> tabs = json.keys(); tabs.hasNext(); ) {
      String tab = tabs.next();
      labels.put(tab, JsonUtils.getJsonString(json, tab));
    }
    fireDataStateChanged();
  }
}
