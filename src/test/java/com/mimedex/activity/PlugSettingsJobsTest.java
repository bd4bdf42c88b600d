/*
 * Drives the plug screens end to end against the services that StandIns reaches. openPlug
 * registers a fresh user, binds a plug, signs in through the welcome screen to the main list,
 * waits until the LAN search finds the plug, and opens its screen. plugSettings then follows the
 * toolbar into the settings screen and checks the firmware labels, renaming, the device clock,
 * SNTP switching and the sharing QR code. firmwareUpdate accepts the offered update and checks the
 * downloaded file and the version the plug reports afterwards. Every opened controller is kept in
 * screens so that tearDown can destroy it, and user and did let tearDown unbind the plug
 * afterwards.
 */
package com.mimedex.activity;

import static com.mimedex.StandIns.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mimedex.StandIns;
import com.mimedex.command.AppSearchWifi;
import com.mimedex.command.AppSearchWifiAck;
import com.mimedex.device.DeviceInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.params.MD5Util;
import com.mimedex.updtcp.UDPData;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Plug settings and plug firmware update, through the main list and the plug's screen. */
@RunWith(RobolectricTestRunner.class)
public class PlugSettingsJobsTest {
	/**
	 * PW is the password every registered user gets. KEY is a product key prefix: 1 is appended
	 * for the single plug's offer and 2 for the dual plug's.
	 */
	private static final String PW = "secret1", KEY = "6a9ce685d75b4e0f43dfe61e98044e3";
	/**
	 * Controllers are stored in the order they were opened. tearDown walks the list backwards, so
	 * a screen is destroyed before the screen that launched it.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * openPlug sets these. When they stay null, tearDown skips the cloud reset.
	 */
	private String user, did;

	@After
	public void tearDown() throws Exception {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		StandIns.closeLinks();
		if (user != null) {
			// Writes the plug's cloud row back with an empty user name and device name, using the
			// same signed credentials that bound it.
			StandIns.postSigned("updateDevice", user, PW, "deviceJson", "{\"DID\":\"" + did + "\",\"USER_NAME\":\"\",\"DEVICE_NAME\":\"\"}");
		}
	}

	/** Signs a fresh user in with the plug bound, waits until the main list finds it on the LAN, opens it as its row does. */
	private ActivitySocket openPlug(String plug) throws Exception {
		did = plug;
		user = StandIns.register(PW);
		// Only the exact body {"code":0} passes. Any other answer fails here, before any screen is
		// opened.
		assertEquals("bound", "{\"code\":0}", StandIns.postSigned("BindingDevice", user, PW, "DID", plug));
		ActivityMain main = signIn(user, PW, screens);
		// Polls the shared device list until the plug has connect status 1. Only then is
		// ActivitySocket opened for that DID.
		assertTrue(waitFor(() -> {
			DeviceInfo d = AppVariant.ctAllDeivceList.searchDevice(plug);
			return d != null && d.getConnectStatus() == 1;
		}, 15000));
		ActivitySocket socket = open(ActivitySocket.class, new Intent(main, ActivitySocket.class).putExtra("did", plug));
		// The dialog is read by its field name, so renaming mProgressDialog in ActivitySocket
		// breaks this helper.
		Dialog connecting = ReflectionHelpers.getField(socket, "mProgressDialog");
		assertTrue("plug's state and schedules read", waitFor(() -> !connecting.isShowing(), 12000));
		// openPlug returns only once the screen has filled mLastestVersion. This is why
		// firmwareUpdate can look for the offer dialog straight away.
		assertTrue("offer checked", waitFor(() -> !"".equals(ReflectionHelpers.getField(socket, "mLastestVersion")), 10000));
		return socket;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return open(type, intent, screens);
	}

	/**
	 * This overload is static so that signIn can open screens into a caller's list. setup()
	 * creates, starts and resumes the activity before its controller is recorded.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent, List<ActivityController<?>> screens) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Starts the app with the user's sign-in saved, as after an earlier session, and follows it to the main screen. */
	static ActivityMain signIn(String user, String password, List<ActivityController<?>> screens) throws Exception {
		// commit() writes the sign-in preferences synchronously, before the welcome screen exists,
		// so its first read already sees them. The test then only requires that the welcome screen
		// starts ActivityMain.
		RuntimeEnvironment.getApplication().getSharedPreferences("galnetec.config", 0).edit().putBoolean("FIRST_IN", false)
				.putString("LOGIN_USERNAME", user).putString("LOGIN_PASSWORD", password).putBoolean("LOGIN_AUTO", true).commit();
		Activity welcome = open(ActivityWelcome.class, null, screens);
		// Peeking leaves the intent in place. getNextStartedActivity then consumes it, both for
		// the class check and so main is opened with the same extras.
		assertTrue(waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		return open(ActivityMain.class, next, screens);
	}

	/** The version the plug reports to a LAN search. */
	static String plugVersion(String ip) throws Exception {
		// Sends one search frame to UDP port 12414 at the given address. The 3 second timeout
		// makes a silent plug throw instead of blocking the test.
		try (DatagramSocket s = new DatagramSocket()) {
			byte[] f = new AppSearchWifi().getData();
			s.setSoTimeout(3000);
			s.send(new DatagramPacket(f, f.length, InetAddress.getByName(ip), 12414));
			DatagramPacket p = new DatagramPacket(new byte[512], 512);
			s.receive(p);
			// Only the bytes actually received are parsed; the rest of the 512-byte buffer is
			// dropped.
			return new AppSearchWifiAck(new UDPData(Arrays.copyOf(p.getData(), p.getLength()))).Version;
		}
	}

	/** The cloud's firmware offer for a product: version_code and address. */
	static JSONObject offer(String productKey) throws Exception {
		// Takes the first entry of the data array. An empty array throws a JSONException.
		return new JSONObject(StandIns.post("newbin", "product_key", productKey)).getJSONArray("data").getJSONObject(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest dialog on screen with this title. */
	static AlertDialog dialog(String title) {
		// A later match overwrites an earlier one, so the last still-showing dialog with this
		// title wins. The result is null when no dialog matches.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null". Callers' equals and
		// startsWith checks then simply fail to match rather than throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plugSettings() throws Exception {
		ActivitySocket socket = openPlug(StandIns.SINGLE);
		String installed = plugVersion("127.0.0.11"), latest = offer(KEY + 1).getString("version_code");
		((Toolbar) socket.findViewById(R.id.socket_toolbar)).getMenu().performIdentifierAction(R.id.action_adjust_time, 0);
		// The menu action starts the settings screen for a result. Its intent is opened as a real
		// activity here, and the same intent is handed back later through receiveResult.
		Intent intent = shadowOf(socket).getNextStartedActivityForResult().intent;
		ActivitySocketSet set = open(ActivitySocketSet.class, intent);
		assertEquals("Installed firmware: " + installed, text(set, R.id.tvSocketSetCurrentVersion));
		assertEquals("Latest firmware: " + latest, text(set, R.id.tvSocketSetLastestVersion));
		assertEquals(latest.compareTo(installed) > 0, set.findViewById(R.id.btnSocketSetUpdate).getVisibility() == View.VISIBLE);
		// The signal text must be a negative whole number with no leading zero followed by dB, for
		// example -50dB.
		assertTrue(text(set, R.id.tvSocketSetRSSIValue), text(set, R.id.tvSocketSetRSSIValue).matches("-[1-9]\\d*dB"));

		((EditText) set.findViewById(R.id.edtDeviceName)).setText("Desk lamp");
		set.findViewById(R.id.btnDeviceName).performClick();
		assertTrue(waitFor(() -> toast().equals("Name changed"), 10000));
		// Checks that the new name reached the cloud table, not only that the toast appeared.
		assertTrue(StandIns.postSigned("dataInfo", user, PW, "tableName", "DEVICE").contains("\"DEVICE_NAME\":\"Desk lamp\""));
		// Hands the settings screen's result code back to the plug screen, whose toolbar title
		// must then show the new name.
		shadowOf(socket).receiveResult(intent, shadowOf(set).getResultCode(), null);
		assertEquals("Desk lamp", text(socket, R.id.sockettoolbar_textview));

		set.findViewById(R.id.btnDeviceTime).performClick();
		assertTrue(waitFor(() -> toast().startsWith("Device clock set to "), 5000));
		assertTrue(toast(), toast().matches("Device clock set to \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// substring(20) skips the 20 characters of "Device clock set to ". The parsed time must
		// lie within 5 seconds of now, so the clock was set to the phone's current local time.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(toast().substring(20)).getTime();
		assertTrue(toast(), Math.abs(shown - System.currentTimeMillis()) < 5000);

		set.findViewById(R.id.btnSocketSetSNTPDisable).performClick();
		// The toast ends with the new SNTP flag: 0 after disabling and 1 after enabling.
		assertTrue(waitFor(() -> toast().endsWith("功能0"), 5000));
		set.findViewById(R.id.btnSocketSetSNTPEnable).performClick();
		assertTrue(waitFor(() -> toast().endsWith("功能1"), 5000));

		set.findViewById(R.id.imgShowQRCode).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.llyQRCode).getVisibility());
		ImageView qr = set.findViewById(R.id.imgQRCode);
		assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 5000));
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies the bitmap into an ARGB int array, which is the input format of ZXing's
		// RGBLuminanceSource.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String share = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The share text has four fields. Group 2 is the random digits, and group 3 must be the
		// MD5 of the user, the password and those digits joined in that order.
		Matcher m = Pattern.compile("USER_ID=(.+)&random=(\\d+)&tokenId=(\\w+)&dataJson=(.+)").matcher(share);
		assertTrue(share, m.matches());
		assertEquals(user, m.group(1));
		assertEquals(MD5Util.MD5(user + PW + m.group(2)), m.group(3));
		JSONObject data = new JSONObject(m.group(4));
		// The three fields are joined into one string so a mismatch shows all of them. The
		// USER_NAME field must hold the literal #@#.
		assertEquals(did + " " + user + " #@#", data.getString("DID") + " " + data.getString("OWNER_NAME") + " " + data.getString("USER_NAME"));
	}

	@Test
	public void firmwareUpdate() throws Exception {
		// an update lasts until the stand-ins restart, so take a plug the cloud still offers a newer version
		String plug = StandIns.DUAL, ip = "127.0.0.12";
		// Uses the dual plug when its offer is newer than its installed version. Otherwise it
		// falls back to the single plug and that plug's offer.
		JSONObject offer = offer(KEY + 2);
		if (offer.getString("version_code").compareTo(plugVersion(ip)) <= 0) {
			plug = StandIns.SINGLE;
			ip = "127.0.0.11";
			offer = offer(KEY + 1);
		}
		String latest = offer.getString("version_code"), before = plugVersion(ip);
		assertTrue("both plugs updated already: restart the stand-ins", latest.compareTo(before) > 0);
		openPlug(plug);
		// No wait is needed, because openPlug has already waited for the offer check that raises
		// this dialog.
		AlertDialog offered = dialog("Firmware update");
		assertEquals("New firmware " + latest + " is available (installed: " + before + "). Update now?", shadowOf(offered).getMessage().toString());
		// In this dialog the negative button is the one that starts the update.
		offered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Each poll moves the main looper 50 ms ahead, so dialogs posted with a delay still get
		// shown within the 30 second wait.
		assertTrue(waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the app shows it 800 ms after 100 %
			return dialog("Update complete") != null;
		}, 30000));
		int progress = 0;
		// The last ProgressDialog among the shown dialogs wins, and its progress must have reached
		// 100.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? ((ProgressDialog) d).getProgress() : progress;
		}
		assertEquals(100, progress);
		// The downloaded download/upgrade.bin must match, byte for byte, the file served under
		// stubs/cloud/files at the offer's address path.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/files" + offer.getString("address"))),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/upgrade.bin").toPath()));
		assertEquals(latest, plugVersion(ip));
	}
}
