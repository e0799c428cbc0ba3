/*
 * Told after each social-server request whether it answered or failed.
 */
package com.jalvedex.si;

public interface ConnectionDelegate {
  void onConnectionEstablished();

  void onConnectionLost();
}
