package com.qihoo.linker.logcollector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the outside crash-log library LogCollector (com.qihoo.linker.logcollector), written from its callers:
 * keeps each crash trace as a file in the app's files (crashlogs/) and posts them, with the params, to the url.
 */
public class LogCollector {
	private static final String TAG = "LogCollector";
	private static boolean sDebug;
	private static Context sContext;
	private static String sUrl;
	private static Map<String, String> sParams;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static synchronized void init(Context context, String url, Map<String, String> params) {
		sContext = context;
		sUrl = url;
		sParams = params;
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	private static File logDir(Context context) {
		return new File(context.getFilesDir(), "crashlogs");
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			File dir = logDir(sContext);
			dir.mkdirs();
			try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"), true))) {
				w.println(new Date() + " thread " + t.getName());
				e.printStackTrace(w);
			} catch (Exception ignored) {
			}
			if (mPrevious != null) {
				mPrevious.uncaughtException(t, e);
			}
		}
	}

	public static void upload(final boolean wifiOnly) {
		final Context context = sContext;
		final String url = sUrl;
		final Map<String, String> params = sParams;
		if (context == null) {
			return;
		}
		new Thread(() -> {
			if (wifiOnly) {
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
					if (sDebug) Log.d(TAG, "not on Wi-Fi, upload skipped");
					return;
				}
			}
			File[] files = logDir(context).listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				try {
					String boundary = "----LogCollector" + System.nanoTime();
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setDoOutput(true);
					c.setRequestMethod("POST");
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					StringBuilder sb = new StringBuilder();
					if (params != null) {
						for (Map.Entry<String, String> e : params.entrySet()) {
							sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
									.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
						}
					}
					sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
							.append(f.getName()).append("\"\r\nContent-Type: text/plain\r\n\r\n");
					try (OutputStream out = c.getOutputStream()) {
						out.write(sb.toString().getBytes("UTF-8"));
						out.write(Files.readAllBytes(f.toPath()));
						out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					}
					int code = c.getResponseCode();
					c.disconnect();
					if (code == 200) {
						f.delete();
					}
					if (sDebug) Log.d(TAG, "upload " + f.getName() + ": " + code);
				} catch (Exception e) {
					if (sDebug) Log.d(TAG, "upload failed", e);
				}
			}
		}).start();
	}
}
