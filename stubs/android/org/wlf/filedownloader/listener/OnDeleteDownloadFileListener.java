package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers. */
public interface OnDeleteDownloadFileListener {
	void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

	void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

	void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

	class DeleteDownloadFileFailReason extends Exception {
		public DeleteDownloadFileFailReason(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
