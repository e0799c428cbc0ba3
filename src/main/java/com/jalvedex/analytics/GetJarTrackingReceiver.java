/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.jalvedex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetJarTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
