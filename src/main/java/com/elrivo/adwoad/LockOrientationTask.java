/*
 * Runnable that stores the activity's requested orientation in the AdDisplay and then pins the
 * screen to its current landscape or portrait orientation; RestoreOrientationTask later applies
 * the stored value again.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

final class LockOrientationTask implements Runnable {
	private AdDisplay display;
	private final Activity activity;
	
	LockOrientationTask(AdDisplay display, Activity activity) {
		this.display = display;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// 保存原方向，并锁定为当前屏幕方向
		display.savedOrientation = activity.getRequestedOrientation();
		// Any other configuration value leaves the requested orientation unchanged, although the
		// old value has already been stored.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}     
	}

}
