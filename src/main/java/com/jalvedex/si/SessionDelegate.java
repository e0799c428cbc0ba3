/*
 * Hears each session value, with its name, as Session.update stores it.
 */
package com.jalvedex.si;

public interface SessionDelegate {
  void onPotpSessionUpdated(String dataName, String dataValue);
}
