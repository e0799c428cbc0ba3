package com.jallatix.android;

import android.webkit.MimeTypeMap;

final class JallaTixHtmlUtility {

	/**
	 * The MIME type of a file name by its extension, null when it is unknown.
	 */
	static String getMimeType(String name) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
	}
}
