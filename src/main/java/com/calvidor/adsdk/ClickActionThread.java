package com.calvidor.adsdk;

/**
 * Reports a clicked ad: its click beacons, then its click charge URL.
 */
final class ClickActionThread extends Thread {
	private final FullScreenAd ad;

	ClickActionThread(FullScreenAd ad) {
		this.ad = ad;
	}

	public final void run() {
		for (int i = 0; i < ad.beaconUrlList.size(); i++)
			AdNetwork.requestUrl((String) ad.beaconUrlList.get(i));
		if (ad.clickChargeURL != null) {
			AdNetwork.requestUrl(ad.clickChargeURL);
			ad.isClicked = true;
		}
	}
}
