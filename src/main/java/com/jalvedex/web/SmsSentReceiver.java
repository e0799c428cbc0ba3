package com.jalvedex.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppContext;

/**
 * Tells the user whether a message that SendSmsClickListener sent went out. It is registered for
 * the listener's sent action when the first message is sent.
 */
final class SmsSentReceiver extends BroadcastReceiver {
  private static boolean registered;

  static void register(String action) {
    if (registered) return;
    registered = true;
    AppContext.getApplicationContext().registerReceiver(new SmsSentReceiver(), new IntentFilter(action));
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ActivityHelper.showInfo(AppContext.getString(getResultCode() == Activity.RESULT_OK ? "sms_sent" : "sms_send_failed"));
  }
}
