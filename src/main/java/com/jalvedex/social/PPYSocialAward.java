package com.jalvedex.social;

import org.json.JSONObject;

/**
 * A class to send papaya awards to server.
 */
public final class PPYSocialAward {

	// --------------------------------------------------
	// Delegate
	public interface AwardDelegate {

		/** Called with the server response.
		 * @param award
		 * @param response
		 */
		public void onAwardResponse(PPYSocialAward award, JSONObject response);

		/** Called when the award failed.
		 * @param award
		 * @param error
		 */
		public void onAwardFailed(PPYSocialAward award, String error);

	}

	// --------------------------------------------------
	// Storage && privates
	private AwardDelegate awardDelegate;
	private boolean cancelled = false;
	private int papayas = 0;

	/** Setup with some papayas */
	public PPYSocialAward(int papayas) {
		// No delegate until setAwardDelegate is called.
		this(papayas, null);
	}

	/** Setup with some papayas and set delegate */
	public PPYSocialAward(int papayas, AwardDelegate awardDelegate) {
		this.awardDelegate = awardDelegate;
		this.papayas = papayas;
	}

	// --------------------------------------------------
	// Getters && setters
	public final AwardDelegate getAwardDelegate() {
		return awardDelegate;
	}

	public final int getPapayas() {
		return papayas;
	}

	public final boolean isCanceled() {
		return cancelled;
	}

	/**
	 * Cancel the operation. You won't be notified if it's cancelled.
	 */
	public final void cancel() {
		// Once set, the cancelled flag is never cleared by this class.
		this.cancelled = true;
		// Dropping the delegate means a later result has nobody to notify.
		this.awardDelegate = null;
	}

	/**
	 * Set a delegate to be notified by the result.
	 * 
	 * @param awardDelegate The awardDelegate to set.
	 * @return this instance.
	 */
	public final PPYSocialAward setAwardDelegate(AwardDelegate awardDelegate) {
		// Setting a delegate after cancel() reattaches it, while isCanceled() stays true.
		this.awardDelegate = awardDelegate;
		return this;
	}

	/**
	 * Any int is accepted; there is no range check.
	 */
	public final void setPapayas(int papayas) {
		this.papayas = papayas;
	}

}
