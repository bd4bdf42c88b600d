package org.wlf.filedownloader;

import java.io.File;

/** Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers. */
public class DownloadFileInfo {
	final String mUrl;
	final File mFile;
	volatile long mFileSize = -1;
	volatile boolean mPaused;

	DownloadFileInfo(String url, File file) {
		mUrl = url;
		mFile = file;
	}

	public long getFileSize() {
		return mFileSize;
	}
}
