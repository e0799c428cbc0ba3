package com.calvidor.adsdk;

import com.elrivo.adwoad.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad's URLs and size as parsed by ResponseParser.parseFullScreenAd; err is set when the
 * response was an error or came up short.
 */
public class FullScreenAd {

	protected int adid = -1;
	protected String clickChargeURL = null;
	protected String showChargeURL = null;
	protected String showURL = null;
	protected int width = 320;
	protected int height = 480;

	protected List beaconUrlList = new ArrayList();
	protected List showBeaconList = new ArrayList();

	protected ErrorCode err = null;

	protected boolean isClicked = false;
	protected String serverStamp = null;

	protected boolean isCharged = false;

	protected FullScreenAd() {
		super();
	}

	/**
	 * Both actions start a new thread and return at once, so the caller never waits for them.
	 */
	protected void clickAction() {
		Thread t = new ClickActionThread(this);
		t.start();
	}

	protected void showAction() {

		Thread t = new ShowActionThread(this);
		t.start();
	}

	/**
	 * Equal only when both showURLs are non-null and match; an ad with no showURL is never equal
	 * to anything, itself included.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof FullScreenAd) {
			FullScreenAd mo = (FullScreenAd) o;
			if (this.showURL != null && mo.showURL != null
					&& this.showURL.equals(mo.showURL))
				ret = true;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return this.showURL == null ? 0 : this.showURL.hashCode();
	}
}
