package com.elrivo.adwoad;

import java.io.File;
import java.io.FileFilter;

/**
 * The cached files and creative folders CacheCleaner may trim: all but unfinished .tmp downloads.
 */
final class CacheFileFilter implements FileFilter {
	CacheFileFilter(CacheCleaner cleaner) {
	}

	@Override
	public final boolean accept(File file) {
		return !file.getName().endsWith(".tmp");
	}
}
