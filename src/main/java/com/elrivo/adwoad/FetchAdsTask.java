/*
 * Fetches ads in the background for the static AdDisplay.adType and handles the result on the main
 * thread. Type 1 hands the whole list to onAdListReceived; other types keep only the first ad as
 * currentAd. An error code on the first ad goes to the listener instead, and a null or empty list
 * reports error 30.
 */
package com.elrivo.adwoad;

import android.os.AsyncTask;

import java.util.ArrayList;

final class FetchAdsTask extends AsyncTask {
	private AdDisplay display;
	
	FetchAdsTask(AdDisplay display) {
		this.display = display;
	}

	protected final Object doInBackground(Object... data) {
		return AdConfig.fetchAds(display.context, AdDisplay.adType);
	}

	protected final void onPostExecute(Object ads) {
		ArrayList list = (ArrayList)ads;
		if (list != null && list.size() > 0) {
			if (AdDisplay.adType == 1) {
				if (((AdInfo)list.get(0)).errorCode == null) {
					AdDisplay.onAdListReceived(display, list);
				} else if (display.adListener != null) {
					display.adListener.onFailedToReceiveAd(((AdInfo)list.get(0)).errorCode);
				}
			} else {
				display.currentAd = (AdInfo)list.get(0);
				if (display.currentAd.errorCode == null) {
					if (display.adListener != null) display.adListener.onReceiveAd();
					AdDisplay.onAdReceived(display);
				} else {
					if (display.adListener != null) {
						display.adListener.onFailedToReceiveAd(display.currentAd.errorCode);
					}
					// Cleared so that after a failure no current ad remains set.
					display.currentAd = null;
				}
			}
		} else {
			if (display.adListener != null) {
				ErrorCode ec = new ErrorCode(30, "OTHER_ERROR_INTERNET");
				display.adListener.onFailedToReceiveAd(ec);
			}
		}
	}

}
