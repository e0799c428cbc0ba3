/*
 * Sorts cache files by modification time, ascending; a missing file's time of 0 puts it first.
 */
package com.elrivo.adwoad;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first.
 */
final class CacheFileComparator implements Comparator<File> {
	@Override
	public final int compare(File lhs, File rhs) {
		return Long.compare(lhs.lastModified(), rhs.lastModified());
	}
}
