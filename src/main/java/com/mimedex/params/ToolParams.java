/*
 * Collects stateless helpers used across the app. They cover input and network checks, device and
 * package lookups, unit and bit conversions for the plug protocol, date and 12-hour time
 * formatting, query-string parsing, permission bookkeeping and two dialogs. Apart from the
 * compiled email pattern, each method works only on its arguments and platform services.
 */
package com.mimedex.params;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolParams {
	/**
	 * The local part allows word characters, dots, plus and hyphen; the domain needs at least one
	 * dot after its first label.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Counts as online only when there is an active network and it is connected; with no
		// active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	public static boolean isWifi5G(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int freq = wm.getConnectionInfo().getFrequency();
		// Frequency is in MHz, and the open range 4900..5900 covers the 5 GHz band; a 2.4 GHz link
		// near 2412 returns false.
		return freq > 4900 && freq < 5900;
	}

	/** This host's first non-loopback IPv4 address, else "127.0.0.1". */
	public static String getHostIP() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// Wi-Fi and mobile data both up, the result depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	public static String getTelephoneId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getVersionCode(Context context) {
		try {
			// If the app's own package cannot be found, 1 is returned.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(context.getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5,
		// which is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Entry i is bit i of b (index 0 = Monday ... 6 = Sunday, 7 = enabled). */
	public static byte[] getBitArray(byte b) {
		byte[] bits = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Example: 0x85 sets entries 0, 2 and 7, meaning Monday, Wednesday and enabled.
			bits[i] = (byte) ((b >> i) & 1);
		}
		return bits;
	}

	/** Sets entry i of the 16 channels to value for each set bit i of validAccess. */
	public static void validAccess2_16Bytes(int validAccess, byte value, byte[] channels) {
		// Channels whose bit is clear keep their old value, and channels needs at least 16
		// entries; 0x0005 sets channels 0 and 2.
		for (int i = 0; i < 16; i++) {
			if (((validAccess >> i) & 1) == 1) {
				channels[i] = value;
			}
		}
	}

	/** time: yy MM dd HH mm ss */
	public static Date getRealTime(byte[] time) {
		Calendar c = Calendar.getInstance();
		// clear zeroes milliseconds and the other fields so only the six given parts count;
		// Calendar months are 0-based, hence the -1, and the default time zone applies.
		c.clear();
		c.set(2000 + time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
		return c.getTime();
	}

	public static String DateToTimeString(Date date, boolean onlyTime) {
		// Locale.US keeps ASCII digits whatever the device language.
		return new SimpleDateFormat(onlyTime ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static String setHour24_2_Hour12(int hour, int minute) {
		// Example: 0 gives "12:mm AM", 12 gives "12:mm PM" and 13 gives "01:mm PM".
		int h = hour % 12 == 0 ? 12 : hour % 12;
		return String.format(Locale.US, "%02d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
	}

	/** As setHour24_2_Hour12, with AM/PM drawn smaller. */
	public static SpannableString setSpanHour24_2_Hour12(int hour, int minute) {
		String text = setHour24_2_Hour12(hour, minute);
		SpannableString span = new SpannableString(text);
		// The span covers the last two characters, which setHour24_2_Hour12 always makes "AM" or
		// "PM".
		span.setSpan(new RelativeSizeSpan(0.6f), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** "a=b&c=d" to {"a":"b","c":"d"}; a value keeps any further '='. */
	public static JSONObject urlString2Json(String s) {
		JSONObject json = new JSONObject();
		for (String pair : s.split("&")) {
			// Pairs with no '=' or with '=' first have no key and are skipped; a repeated key
			// keeps its last value.
			int i = pair.indexOf('=');
			try {
				if (i > 0) {
					json.put(pair.substring(0, i), pair.substring(i + 1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/** Adds permission to list when not granted; false when no rationale should be shown for it. */
	public static boolean addPermission(Activity activity, List<String> list, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			list.add(permission);
			// A missing permission with no rationale gives false even though it was still added to
			// list; the caller gets one result for the whole check.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return false;
			}
		}
		// A granted permission is not added and gives true.
		return true;
	}

	public static void popPermissionAlterDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}

	/** Shows text with a countdown of seconds, then closes the dialog and finishes the activity. */
	public static void showDelayDialog(final Activity activity, final String text, final int seconds) {
		// setCancelable(false) keeps the back key from closing the dialog before the countdown
		// ends.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(text + " (" + seconds + ")").setCancelable(false).create();
		dialog.show();
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, normally the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			int left = seconds;

			@Override
			public void run() {
				// Example with 3 seconds: the dialog shows (3), then (2) and (1) a second apart,
				// and after the third second it is dismissed and the activity finished.
				left--;
				if (left > 0) {
					dialog.setMessage(text + " (" + left + ")");
					handler.postDelayed(this, 1000);
				} else {
					dialog.dismiss();
					activity.finish();
				}
			}
		}, 1000);
	}
}
