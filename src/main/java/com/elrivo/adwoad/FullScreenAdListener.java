package com.elrivo.adwoad;

/**
 * Callbacks for the full-screen ad's load, receive, failure and dismiss events.
 */
public interface FullScreenAdListener {
	public void onReceiveAd();

	public void onAdDismiss();

	public void onLoadAdComplete();

	/**
	 * This method is called when an ad received failed.
	 * 
	 * @param error
	 *            Please refer to ErrorCode definition.
	 */
	public void onFailedToReceiveAd(ErrorCode error);
}
