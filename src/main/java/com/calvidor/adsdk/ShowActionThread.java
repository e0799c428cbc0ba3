package com.calvidor.adsdk;

/**
 * Reports a shown ad: its show beacons, then its show charge URL.
 */
final class ShowActionThread extends Thread {
	private final FullScreenAd ad;

	ShowActionThread(FullScreenAd ad) {
		this.ad = ad;
	}

	public final void run() {
		for (int i = 0; i < ad.showBeaconList.size(); i++)
			AdNetwork.requestUrl((String) ad.showBeaconList.get(i));
		if (ad.showChargeURL != null) {
			AdNetwork.requestUrl(ad.showChargeURL);
			ad.isCharged = true;
		}
	}
}
