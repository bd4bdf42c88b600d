package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers. */
public interface OnFileDownloadStatusListener {
	void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);

	void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

	void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

	void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

	/** downloadSpeed in KB/s, remainingTime in seconds (-1 when the size is unknown) */
	void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

	void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

	void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

	void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

	class FileDownloadStatusFailReason extends Exception {
		public FileDownloadStatusFailReason(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
