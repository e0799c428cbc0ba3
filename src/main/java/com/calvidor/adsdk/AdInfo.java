package com.calvidor.adsdk;

import com.elrivo.adwoad.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad as ResponseParser.parseAdInfo reads it: the full-screen ad's URLs and beacons, and its
 * extra data.
 */
final class AdInfo extends FullScreenAd {
	int adId = -1;
	String extraData = null;
	boolean optionFlag = false;
	List extraList = new ArrayList();

	final void setError(ErrorCode error) {
		err = error;
	}
}
