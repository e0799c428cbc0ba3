/*
 * Dialog confirm handler for a download: registers the intent under its notification id through
 * addToNotifyPath, then runs the service's DownloadRunnable for that id on a new thread, so
 * registration precedes the thread start.
 */
package com.galribex;

import android.content.DialogInterface;
import android.content.Intent;

final class DownloadStartListener implements DialogInterface.OnClickListener {
    private DownloadService service;
    private final Intent intent;
    private final int notifyId;

    DownloadStartListener(DownloadService service, Intent intent, int notifyId) {
        this.service = service;
        this.intent = intent;
        this.notifyId = notifyId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		service.addToNotifyPath(this.intent, this.notifyId);

		Thread downloadThread = new Thread(service.new DownloadRunnable(this.notifyId));
		downloadThread.start();
	}
}
