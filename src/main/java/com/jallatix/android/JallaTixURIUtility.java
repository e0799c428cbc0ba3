package com.jallatix.android;

import com.cydenia.util.Md5Utils;

final class JallaTixURIUtility {

	/**
	 * A file name made from the text: its MD5 in hex.
	 */
	static String encrypt(String text) {
		return Md5Utils.md5(text);
	}
}
