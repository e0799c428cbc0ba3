/*
 * Dialog cancel handler: if the service's task table exists and holds an entry for this
 * notification id, that download task is removed; otherwise nothing changes.
 */
package com.galribex;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
    private DownloadService service;
    private final int notifyId;

    DownloadCancelListener(DownloadService service, int notifyId) {
        this.service = service;
        this.notifyId = notifyId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	if (this.service.downloadTasks != null) {
    		if (this.service.downloadTasks.get(this.notifyId) != null)
    			this.service.downloadTasks.delete(this.notifyId);
    	}
    }
}
