package com.calvidor.adsdk;

final class UrlListSender extends Thread {
	private final AdInfo ad;

	UrlListSender(AdInfo ad) {
		this.ad = ad;
	}

	/**
	 * Requests each show beacon in list order, one at a time on this thread.
	 */
	public final void run() {

		int i = 0;

		int count = ad.showBeaconList.size();
		if (count != 0) {
			for (i = 0; i < count; i++) {
				AdNetwork.requestUrl((String) ad.showBeaconList.get(i));
			}
		}
	}
}
