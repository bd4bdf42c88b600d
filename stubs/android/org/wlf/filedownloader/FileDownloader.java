package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the outside download library FileDownloader (org.wlf.filedownloader), written from its callers:
 * downloads with HttpURLConnection on background threads into the configured folder, keeps the records in memory
 * and calls the registered listeners on the main thread.
 */
public final class FileDownloader {
	private static final String TAG = "FileDownloader";
	private static final List<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<>();
	private static final Map<String, DownloadFileInfo> sFiles = new ConcurrentHashMap<>();
	private static FileDownloadConfiguration sConfig;
	private static ExecutorService sExecutor;
	private static Handler sMain;

	public static synchronized void init(FileDownloadConfiguration configuration) {
		sConfig = configuration;
		sMain = new Handler(Looper.getMainLooper());
		if (sExecutor == null) {
			sExecutor = Executors.newFixedThreadPool(Math.max(1, configuration.mTaskSize));
		}
	}

	public static synchronized void release() {
		pauseAll();
		if (sExecutor != null) {
			sExecutor.shutdown();
			sExecutor = null;
		}
	}

	public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
		sListeners.add(listener);
	}

	public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
		sListeners.remove(listener);
	}

	private static void notifyListeners(Consumer<OnFileDownloadStatusListener> call) {
		sMain.post(() -> {
			for (OnFileDownloadStatusListener l : sListeners) {
				call.accept(l);
			}
		});
	}

	private static HttpURLConnection open(String url, long from) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(sConfig.mConnectTimeout);
		c.setReadTimeout(sConfig.mConnectTimeout);
		if (from > 0) {
			c.setRequestProperty("Range", "bytes=" + from + "-");
		}
		return c;
	}

	public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
		new Thread(() -> {
			if (sFiles.containsKey(url)) {
				sMain.post(() -> listener.onDetectUrlFileExist(url));
				return;
			}
			try {
				HttpURLConnection c = open(url, 0);
				int code = c.getResponseCode();
				long size = c.getContentLengthLong();
				c.disconnect();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				String name = new URL(url).getPath();
				String fileName = name.substring(name.lastIndexOf('/') + 1);
				sMain.post(() -> listener.onDetectNewDownloadFile(url, fileName, sConfig.mDir, size));
			} catch (IOException e) {
				sMain.post(() -> listener.onDetectUrlFileFailed(url, new DetectBigUrlFileFailReason(e.toString(), e)));
			}
		}).start();
	}

	public static void createAndStart(String url, String saveDir, String fileName) {
		DownloadFileInfo info = new DownloadFileInfo(url, new File(saveDir, fileName));
		info.mFile.delete();
		sFiles.put(url, info);
		start(url);
	}

	public static void start(final String url) {
		final DownloadFileInfo info = sFiles.get(url);
		if (info == null) {
			notifyListeners(l -> l.onFileDownloadStatusFailed(url, null, new FileDownloadStatusFailReason("no such download: " + url, null)));
			return;
		}
		info.mPaused = false;
		notifyListeners(l -> l.onFileDownloadStatusWaiting(info));
		sExecutor.execute(() -> download(info));
	}

	public static void pauseAll() {
		for (DownloadFileInfo info : sFiles.values()) {
			info.mPaused = true;
		}
	}

	public static void delete(final String url, final boolean deleteDownloadedFileInPath, final OnDeleteDownloadFileListener listener) {
		final DownloadFileInfo info = sFiles.remove(url);
		sMain.post(() -> listener.onDeleteDownloadFilePrepared(info));
		if (info == null) {
			sMain.post(() -> listener.onDeleteDownloadFileFailed(null, new DeleteDownloadFileFailReason("no such download: " + url, null)));
			return;
		}
		info.mPaused = true;
		if (deleteDownloadedFileInPath) {
			info.mFile.delete();
		}
		sMain.post(() -> listener.onDeleteDownloadFileSuccess(info));
	}

	private static void download(final DownloadFileInfo info) {
		notifyListeners(l -> l.onFileDownloadStatusPreparing(info));
		for (int attempt = 0; ; attempt++) {
			try {
				long from = info.mFile.length();
				HttpURLConnection c = open(info.mUrl, from);
				int code = c.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					from = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					c.disconnect();
					throw new IOException("HTTP " + code);
				}
				long length = c.getContentLengthLong();
				info.mFileSize = length < 0 ? -1 : from + length;
				notifyListeners(l -> l.onFileDownloadStatusPrepared(info));
				info.mFile.getParentFile().mkdirs();
				long started = System.nanoTime(), last = 0, got = 0;
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(info.mFile, from > 0)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						if (info.mPaused) {
							notifyListeners(l -> l.onFileDownloadStatusPaused(info));
							return;
						}
						out.write(buf, 0, n);
						got += n;
						long now = System.nanoTime();
						if (now - last > 200_000_000L || from + got == info.mFileSize) {
							last = now;
							final float speed = got / 1024f / Math.max((now - started) / 1e9f, 0.001f);
							final long remaining = info.mFileSize < 0 ? -1 : (long) ((info.mFileSize - from - got) / 1024f / speed);
							notifyListeners(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
						}
					}
				}
				c.disconnect();
				if (sConfig.mDebug) Log.d(TAG, "downloaded " + info.mUrl + " to " + info.mFile);
				notifyListeners(l -> l.onFileDownloadStatusCompleted(info));
				return;
			} catch (IOException e) {
				if (sConfig.mDebug) Log.d(TAG, "download failed " + info.mUrl, e);
				if (attempt >= sConfig.mRetryTimes) {
					notifyListeners(l -> l.onFileDownloadStatusFailed(info.mUrl, info, new FileDownloadStatusFailReason(e.toString(), e)));
					return;
				}
				final int retry = attempt + 1;
				notifyListeners(l -> l.onFileDownloadStatusRetrying(info, retry));
			}
		}
	}
}
