package com.calvidor.adsdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the ad service outside the ad request itself.
 */
final class AdNetwork {
	/** Sent at the end of every ad request. */
	static int requestCode = 0;

	/** Calls a beacon or charge URL; the answer is not read. */
	static void requestUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
