/*
 * Title activity that registers as connection and session delegate while alive and switches the
 * shared connection manager between foreground and background with its lifecycle. It sets
 * background mode on pause, finish and destroy, and foreground on resume. Its callback methods are
 * empty, so it reacts to none of those events itself.
 */
package com.jalvedex.base;

import android.os.Bundle;

import com.jalvedex.si.ConnectionDelegate;
import com.jalvedex.si.SessionDelegate;
import com.jalvedex.si.Logger;
import com.jalvedex.si.AppContext;

public class PotpActivity extends TitleActivity implements ConnectionDelegate, SessionDelegate {

  @Override
  public void finish() {
    super.finish();
    // finish removes only the connection delegate; onDestroy removes both the connection and
    // session delegates.
    AppContext.connectionManager.removeConnectionDelegate(this);
    AppContext.connectionManager.runInBackground(true);
  }

  public void onConnectionEstablished() {
  }

  public void onConnectionLost() {
  }

  @Override
  public void onCreate(Bundle instance) {
    super.onCreate(instance);
    AppContext.connectionManager.addConnectionDelegate(this);
    AppContext.getSession().addSessionDelegate(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppContext.connectionManager.removeConnectionDelegate(this);
    AppContext.getSession().removeSessionDelegate(this);
    AppContext.connectionManager.runInBackground(true);
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.d("%s on pause", toString());
    AppContext.connectionManager.runInBackground(true);
  }

  public void onPotpSessionUpdated(String dataName, String dataValue) {
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.d("%s on resume", toString());
    AppContext.connectionManager.runInBackground(false);
  }
}
