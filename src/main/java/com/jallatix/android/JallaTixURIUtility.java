package com.jallatix.android;

import android.net.Uri;

import com.cydenia.util.Md5Utils;

import java.util.HashMap;

final class JallaTixURIUtility {

	/**
	 * A file name made from the text: its MD5 in hex.
	 */
	static String encrypt(String text) {
		return Md5Utils.md5(text);
	}

	/**
	 * The track URLs a page gives, separated by '|'.
	 */
	static String[] parserTrackURL(String urls) {
		return urls.split("\\|");
	}

	/**
	 * The fields of a query "name=value&..." a page gives, their values URL-decoded.
	 */
	static HashMap<String, String> parserURIQuery(String query) {
		HashMap<String, String> fields = new HashMap<String, String>();
		Uri uri = new Uri.Builder().encodedQuery(query).build();
		for (String name : uri.getQueryParameterNames()) {
			fields.put(name, uri.getQueryParameter(name));
		}
		return fields;
	}
}
