/*
 * Runnable that applies the orientation LockOrientationTask stored in the AdDisplay, so it must
 * run after that task.
 */
package com.elrivo.adwoad;

import android.app.Activity;

final class RestoreOrientationTask implements Runnable {
	private AdDisplay display;
	private final Activity activity;
	
	RestoreOrientationTask(AdDisplay display, Activity activity) {
		this.display = display;
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.setRequestedOrientation(display.savedOrientation);
	}

}
