package com.elrivo.adwoad;

import android.content.Context;

/**
 * Ends the loading of a banner ad: the request is finished unless it was cancelled meanwhile.
 */
final class AdLoadTask implements Runnable {
	private final AdRequest request;

	AdLoadTask(AdRequest request, Context context) {
		this.request = request;
	}

	@Override
	public final void run() {
		request.finished = !request.cancelled;
	}
}
