package com.baidu.mobads;

/**
 * Stand-in of the Baidu ads SDK (not in this tree; its ad service is not rebuilt): the channel the app's
 * ads are counted under, taken and not kept.
 */
public class AdService {
	public static void setChannelId(String id) {
	}
}
