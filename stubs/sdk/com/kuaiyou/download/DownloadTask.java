package com.kuaiyou.download;

import java.io.File;

/**
 * Stand-in of the com.kuaiyou ad library's download: the file it saves to.
 */
public class DownloadTask {
	private final File file;

	public DownloadTask(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
