package org.wlf.filedownloader;

import android.content.Context;

/** Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers. */
public class FileDownloadConfiguration {
	String mDir;
	int mTaskSize = 2;
	int mRetryTimes;
	boolean mDebug;
	int mConnectTimeout = 15000;

	public static class Builder {
		private final FileDownloadConfiguration mConfig = new FileDownloadConfiguration();

		public Builder(Context context) {
			mConfig.mDir = context.getFilesDir() + "/file_downloader";
		}

		public Builder configFileDownloadDir(String dir) {
			mConfig.mDir = dir;
			return this;
		}

		public Builder configDownloadTaskSize(int size) {
			mConfig.mTaskSize = size;
			return this;
		}

		public Builder configRetryDownloadTimes(int times) {
			mConfig.mRetryTimes = times;
			return this;
		}

		public Builder configDebugMode(boolean debug) {
			mConfig.mDebug = debug;
			return this;
		}

		public Builder configConnectTimeout(int timeout) {
			mConfig.mConnectTimeout = timeout;
			return this;
		}

		public FileDownloadConfiguration build() {
			return mConfig;
		}
	}
}
