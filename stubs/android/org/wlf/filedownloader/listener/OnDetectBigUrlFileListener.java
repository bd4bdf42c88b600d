package org.wlf.filedownloader.listener;

/** Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers. */
public interface OnDetectBigUrlFileListener {
	void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

	void onDetectUrlFileExist(String url);

	void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

	class DetectBigUrlFileFailReason extends Exception {
		public DetectBigUrlFileFailReason(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
