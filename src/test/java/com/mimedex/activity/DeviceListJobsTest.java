/*
 * Tests ActivityMain's device list end to end. Users and bindings are made on the cloud through
 * StandIns, sign-in goes through ActivitySignIn, and the list is read from its expandable adapter
 * and its laid-out rows. Gestures reach the list as MotionEvents, and the plugs' real output state
 * is read back over UDP. Wi-Fi changes and camera frames are faked through Robolectric shadows.
 * Each binding a test makes is recorded in bindings and undone in tearDown after the app's links
 * are closed. pump moves the main looper's clock on with real time, which the list's delayed work
 * needs.
 */
package com.mimedex.activity;

import static com.mimedex.StandIns.DUAL;
import static com.mimedex.StandIns.SINGLE;
import static com.mimedex.StandIns.WAITING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.example.myzxing_library.QRCodeScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimedex.StandIns;
import com.mimedex.activity.wificonfig.ActivityWifiConfig;
import com.mimedex.activity.wificonfig.ActivityWifiConfigDeviceTip;
import com.mimedex.command.AppGetDeviceStateUDP;
import com.mimedex.custom.ProgressViewNew;
import com.mimedex.device.DeviceInfo;
import com.mimedex.params.MD5Util;
import com.mimedex.swipemenuExpandable.SwipeMenuAdapterExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuLayoutExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuListViewExpandable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** ActivityMain's device list, against the cloud and plug stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
	/**
	 * PW is every user's password here; the two addresses are where the plugs answer UDP state
	 * requests.
	 */
	private static final String PW = "secret6", IP_SINGLE = "127.0.0.11", IP_DUAL = "127.0.0.12";
	/**
	 * One user and DID pair per binding, released after each test.
	 */
	private final List<String[]> bindings = new ArrayList<>();
	private ActivityController<ActivityMain> screen;
	private ActivityMain main;
	private SwipeMenuListViewExpandable list;

	@Before
	public void setUp() {
		// The progress flag is static, so it would otherwise keep a value from an earlier test in
		// the same run.
		ProgressViewNew.isRunning = false;
	}

	@After
	public void tearDown() throws Exception {
		StandIns.closeLinks();
		// Links are closed first, so the app's connections are stopped before the plugs are
		// released.
		for (String[] b : bindings) {
			StandIns.unbind(b[0], PW, b[1]);
		}
	}

	/** Pumps the main looper, moving its clock on with real time, until the condition holds. */
	static boolean pump(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Unlike StandIns.waitFor, the condition is checked first, then the paused clock advances
		// 20 ms per round so delayed messages come due. A condition that is already true returns
		// without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return true;
	}

	private String user(String... dids) throws Exception {
		String user = StandIns.register(PW);
		for (String did : dids) {
			// Each bind must answer with code 0 before it is recorded, so tearDown only releases
			// bindings that were made.
			assertEquals("bind " + did, "{\"code\":0}", StandIns.postSigned("BindingDevice", user, PW, "DID", did));
			bindings.add(new String[] { user, did });
		}
		return user;
	}

	private static void share(String owner, String did, String to) throws Exception {
		// Writes the share as a t_shared_device row naming owner, plug and recipient.
		StandIns.postSigned("insertData", owner, PW, "tableName", "t_shared_device", "dataJson",
				"{\"OWNER_NAME\":\"" + owner + "\",\"DID\":\"" + did + "\",\"USER_NAME\":\"" + to + "\"}");
	}

	/** Signs in through ActivitySignIn and opens the ActivityMain it starts, once its first refresh is over. */
	private void signIn(String user) throws Exception {
		ActivitySignIn in = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		((EditText) in.findViewById(R.id.etUserName)).setText(user);
		((EditText) in.findViewById(R.id.etPassword)).setText(PW);
		in.findViewById(R.id.btLogin).performClick();
		// visible() attaches and lays out the list, which row() and the gestures need.
		screen = Robolectric.buildActivity(ActivityMain.class, next(in, ActivityMain.class)).setup().visible();
		main = screen.get();
		list = (SwipeMenuListViewExpandable) main.findViewById(R.id.main_listview);
		settle();
	}

	/** The next intent the activity starts for the given screen (others, e.g. permission requests, are skipped). */
	static Intent next(Activity a, Class<?> screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		assertTrue(pump(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(screen.getName()), 15000));
		return next[0];
	}

	private void settle() throws InterruptedException {
		// Reads ActivityMain's private isRefreshing field by name, so renaming that field breaks
		// this wait.
		assertTrue(pump(() -> !(Boolean) ReflectionHelpers.getField(main, "isRefreshing"), 20000));
	}

	private List<String> dids() {
		List<String> dids = new ArrayList<>();
		SwipeMenuAdapterExpandable adapter = (SwipeMenuAdapterExpandable) list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			// Own and shared plugs are all children of group 0, each a map holding its DeviceInfo
			// under "deviceinfo".
			dids.add(((DeviceInfo) ((HashMap<?, ?>) adapter.getChild(0, i)).get("deviceinfo")).getDID());
		}
		return dids;
	}

	private String header() {
		return ((TextView) main.findViewById(R.id.txNumber)).getText().toString();
	}

	/** The shown row of child i. */
	private SwipeMenuLayoutExpandable row(int i) {
		// Converts group 0, child i to a flat position and then to an index among the list's child
		// views. A row scrolled out of view gives null.
		int flat = list.getFlatListPosition(SwipeMenuListViewExpandable.getPackedPositionForChild(0, i));
		return (SwipeMenuLayoutExpandable) list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private boolean switchShown(int i) {
		// The null check covers a row that is not yet laid out while the list loads.
		return row(i) != null && row(i).findViewById(R.id.lamp_switch_on).getVisibility() == View.VISIBLE;
	}

	private int connectIcon(int i) {
		// Icons are compared by the resource id the drawable was created from, not by pixels.
		return shadowOf(((ImageView) row(i).findViewById(R.id.lamp_connect)).getDrawable()).getCreatedFromResId();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and 0 means no meta keys; the event is recycled
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		// 16 ms, about one frame, lets the list react before the next event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private void pull() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, list.getWidth() / 2f, 10);
		// Ten moves from y 40 to y 310 in steps of 30: a 300-pixel drag down from near the top,
		// ending with the release.
		for (int y = 40; y <= 310; y += 30) {
			touch(MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
		}
		touch(MotionEvent.ACTION_UP, list.getWidth() / 2f, 310);
	}

	/** Swipes row i to the left, taps its Delete item and answers Yes. */
	private void delete(int i) throws InterruptedException {
		View row = row(i);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
		// Moves left in 40-pixel steps from width minus 60 down to just above 20.
		for (float x = list.getWidth() - 60; x > 20; x -= 40) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, 20, y);
		assertTrue(pump(() -> ((SwipeMenuLayoutExpandable) row).isOpen(), 2000));
		// Another half second of clock before the menu item's location is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The menu is the row's second child, and the Delete item is its first.
		View item = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
		int[] at = new int[2], origin = new int[2];
		item.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// The item's window position minus the list's gives the item's centre in the list's own
		// coordinates.
		float cx = at[0] - origin[0] + item.getWidth() / 2f, cy = at[1] - origin[1] + item.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_UP, cx, cy);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Whether to delete?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void menu(int id) {
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
	}

	private void clickSwitch(int i) {
		((ViewGroup) row(i).findViewById(R.id.lamp_switch_on)).getChildAt(0).performClick();
	}

	/**
	 * Unlike AccountJobsTest.toast, this waits for nothing: the toast must appear during the click
	 * itself.
	 */
	private static void toast(Activity a, int text) throws InterruptedException {
		ShadowToast.reset();
		a.findViewById(R.id.text_next_step).performClick();
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private static JSONArray cloudRows(String user, String table) {
		try {
			// The answer's data array holds the user's rows of that table or view.
			return new JSONObject(StandIns.postSigned("dataInfo", user, PW, "tableName", table, "USER_NAME", user)).getJSONArray("data");
		} catch (Exception e) {
			// Wrapping the checked exceptions lets this be called inside a BooleanSupplier for
			// pump.
			throw new AssertionError(e);
		}
	}

	/** The phone, which has no mobile radio, joins the Wi-Fi "HomeNet" and the system sends its connectivity broadcast. */
	private static void joinWifi() {
		Application app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network becomes the active one and the mobile entry is removed, so the
		// app sees Wi-Fi only.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Only this broadcast tells registered receivers about the change; the shadow settings
		// alone announce nothing.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** An NV21 640x480 camera frame showing the text as a QR code, turned a quarter when the phone is held upright. */
	private static byte[] frame(String text, boolean upright) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// NV21 holds a 640x480 luminance plane followed by half as many bytes of interleaved
		// chroma. Filling with 128 leaves the chroma neutral.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 400x400 code covers x 120-519 and y 40-439. When upright, frame pixel (x, y)
				// takes module (y-40, 519-x), so module (0, 0) lands at (519, 40), a quarter turn.
				boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && (upright ? code.get(y - 40, 519 - x) : code.get(x - 120, y - 40));
				nv21[y * 640 + x] = dark ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	/** The plug's own answer to a UDP state request (0x0010): outputs start at byte 15 (single) or 30 (dual). */
	static byte[] plugState(String ip) {
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(3000);
			byte[] q = new AppGetDeviceStateUDP().getData();
			// Sends the app's own state request to port 12414 and waits up to 3 s for a single
			// reply; a timeout fails the test.
			s.send(new DatagramPacket(q, q.length, InetAddress.getByName(ip), 12414));
			DatagramPacket p = new DatagramPacket(new byte[256], 256);
			s.receive(p);
			return Arrays.copyOf(p.getData(), p.getLength());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listShowsOwnPlugsThenSharedOnesAfterPull() throws Exception {
		String me = user(SINGLE), owner = user(DUAL);
		signIn(me);
		assertEquals(List.of(SINGLE), dids());
		assertTrue(pump(() -> "[ 1/1 ]".equals(header()) && switchShown(0), 10000));
		// Answering on the LAN gives the intranet icon, and an own plug keeps the shared mark
		// hidden.
		assertEquals(R.drawable.mainlist_intranet, connectIcon(0));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.lamp_shared).getVisibility());
		share(owner, DUAL, me);
		// The shared plug appears only after the pull reloads the list.
		pull();
		assertTrue(pump(() -> dids().size() == 2 && "[ 2/2 ]".equals(header()) && switchShown(1), 20000));
		assertEquals(List.of(SINGLE, DUAL), dids());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.lamp_shared).getVisibility());
	}

	@Test
	public void aRecordLackingAFieldStillLetsTheSharedPlugsLoad() throws Exception {
		String me = user(SINGLE), owner = user(DUAL);
		signIn(me);
		share(owner, DUAL, me);
		String rows = "{\"code\":0,\"data\":[{\"DID\":\"" + SINGLE + "\",\"DEVICE_NAME\":\"\",\"MAC\":\"m\",\"PRODUCTKEY\":\"k0001\","
				+ "\"PASSCODE\":null,\"USER_NAME\":\"" + me + "\"}]}"; // no CATEGORY_UUID
		// Posts message 3 with the user and this answer straight to the activity's handler; the
		// shared DUAL must still load afterwards.
		main.handler.obtainMessage(3, new String[] { me, rows }).sendToTarget();
		assertTrue(pump(() -> dids().contains(DUAL), 15000));
	}

	@Test
	public void offTheLanPlugIsShownAndSwitchedThroughMqtt() throws Exception {
		String lan = System.getProperty("udp.broadcast");
		System.setProperty("udp.broadcast", "::1"); // LAN probes reach no plug
		try {
			signIn(user(SINGLE));
			assertTrue(pump(() -> "[ 1/1 ]".equals(header()) && switchShown(0), 10000));
			// With no LAN answer the row shows the internet icon.
			assertEquals(R.drawable.mainlist_internet, connectIcon(0));
			// The click must flip byte 15: a start of 0 expects 1, and a start of 1 expects 0.
			int before = plugState(IP_SINGLE)[15];
			clickSwitch(0);
			assertTrue(pump(() -> plugState(IP_SINGLE)[15] == 1 - before, 8000));
		} finally {
			System.setProperty("udp.broadcast", lan);
		}
	}

	@Test
	public void switchSingleAndDualPlugFromTheirRows() throws Exception {
		signIn(user(SINGLE, DUAL));
		assertTrue(pump(() -> switchShown(0) && switchShown(1), 10000));
		int single = plugState(IP_SINGLE)[15];
		byte[] dual = plugState(IP_DUAL);
		// Both outputs go off if either is on, and on otherwise; for example, bytes 1 and 0 give
		// target 0.
		int dualTo = dual[30] == 1 || dual[31] == 1 ? 0 : 1;
		clickSwitch(0);
		assertTrue(pump(() -> plugState(IP_SINGLE)[15] == 1 - single, 8000));
		// The second click waits until the first switch's progress flag has cleared.
		assertTrue(pump(() -> !ProgressViewNew.isRunning, 5000));
		clickSwitch(1);
		assertTrue(pump(() -> plugState(IP_DUAL)[30] == dualTo && plugState(IP_DUAL)[31] == dualTo, 8000));
	}

	@Test
	public void swipeDeletesOwnPlugOnTheCloudThenASharedOne() throws Exception {
		String me = user(SINGLE), owner = user(DUAL);
		share(owner, DUAL, me);
		signIn(me);
		assertEquals(List.of(SINGLE, DUAL), dids());
		delete(0);
		assertTrue(pump(() -> dids().equals(List.of(DUAL)), 10000));
		// Deleting an own plug removes its DEVICE row on the cloud; deleting a shared one removes
		// it from v_shared_device.
		assertEquals(0, cloudRows(me, "DEVICE").length());
		delete(0);
		assertTrue(pump(() -> dids().isEmpty(), 10000));
		assertEquals(0, cloudRows(me, "v_shared_device").length());
	}

	@Test
	public void deleteAnswerAfterTheListIsClosed() throws Exception {
		String me = user(SINGLE);
		signIn(me);
		delete(0);
		shadowOf(Looper.getMainLooper()).runOneTask(); // only the Yes click: it sends the request
		// The activity is destroyed before the cloud's answer is handled. The delete must still
		// reach the cloud, and the final idle runs the late answer against the destroyed screen.
		screen.pause().stop().destroy();
		assertTrue(pump(() -> cloudRows(me, "DEVICE").length() == 0, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void addThePlugWaitingForWifi() throws Exception {
		// The user starts with no plugs; all three IDs are recorded in advance so tearDown frees
		// whatever gets bound.
		String me = user();
		// right after provisioning the app binds every unbound plug that answers its search
		for (String did : new String[] { StandIns.SINGLE, StandIns.DUAL, WAITING }) {
			bindings.add(new String[] { me, did });
		}
		signIn(me);
		menu(R.id.action_add);
		Intent tipIntent = next(main, ActivityWifiConfigDeviceTip.class);
		Activity tip = Robolectric.buildActivity(ActivityWifiConfigDeviceTip.class, tipIntent).setup().get();
		tip.findViewById(R.id.btNext).performClick();
		Intent wifiIntent = next(tip, ActivityWifiConfig.class);
		Activity wifi = Robolectric.buildActivity(ActivityWifiConfig.class, wifiIntent).setup().get();
		wifi.findViewById(R.id.text_next_step).performClick();
		// Before any Wi-Fi is joined, the next step is refused for lack of an SSID.
		toast(wifi, R.string.wificonfig_invalid_ssid);
		joinWifi();
		TextView ssid = (TextView) wifi.findViewById(R.id.text_wifi_name);
		assertTrue(pump(() -> ssid.getText().toString().contains("HomeNet"), 5000));
		toast(wifi, R.string.wificonfig_wifi_password_empty);
		((EditText) wifi.findViewById(R.id.edit_wifi_password)).setText("wifi-pass");
		wifi.findViewById(R.id.text_next_step).performClick();
		// Location permissions are granted before the connection step is pressed.
		shadowOf(wifi.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		wifi.findViewById(R.id.text_connection).performClick();
		// The Wi-Fi screen sets result code 1; it is passed back by hand, through the tip screen
		// to ActivityMain.
		assertTrue(pump(() -> shadowOf(wifi).getResultCode() == 1, 20000));
		shadowOf(tip).receiveResult(wifiIntent, 1, null);
		shadowOf(main).receiveResult(tipIntent, 1, null);
		// The waiting plug must then show in the list and in the cloud's DEVICE rows.
		assertTrue(pump(() -> dids().contains(WAITING) && cloudRows(me, "DEVICE").toString().contains(WAITING), 30000));
	}

	@Test
	public void scanningAShareCodeAddsTheSharedPlug() throws Exception {
		String owner = user(DUAL), me = user();
		signIn(me);
		menu(R.id.action_qrcode_scan);
		Intent scanIntent = next(main, QRCodeScanActivity.class);
		Activity scan = Robolectric.buildActivity(QRCodeScanActivity.class, scanIntent).setup().get();
		String random = "4321"; // the code ActivitySocketSet shows the owner
		// The same form as a signed call: USER_ID, random, tokenId as the MD5 of owner, password
		// and random, plus the share row with USER_NAME as #@#.
		String code = "USER_ID=" + owner + "&random=" + random + "&tokenId=" + MD5Util.MD5(owner + PW + random) + "&dataJson={\"OWNER_NAME\":\""
				+ owner + "\",\"DID\":\"" + DUAL + "\",\"USER_NAME\":\"#@#\"}";
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		// The unrotated frame is tried first; the upright one is fed only if the scanner has not
		// finished.
		shadowOf(camera).invokePreviewCallback(frame(code, false));
		if (!scan.isFinishing()) {
			shadowOf(camera).invokePreviewCallback(frame(code, true));
		}
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The scanner's result is handed to ActivityMain by hand.
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		String added = main.getString(R.string.success_to_share_device);
		assertTrue(pump(() -> added.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
		// The success dialog is dismissed with its negative button, after which the list must show
		// the plug as shared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(pump(() -> dids().equals(List.of(DUAL)) && row(0).findViewById(R.id.lamp_shared).getVisibility() == View.VISIBLE, 20000));
	}

	@Test
	public void networkChangeRefreshesTheList() throws Exception {
		String me = user(SINGLE);
		signIn(me);
		assertEquals(List.of(SINGLE), dids());
		// The second plug is bound on the cloud without the app's knowledge; the connectivity
		// broadcast from joinWifi must make the list reload.
		StandIns.bind(me, PW, DUAL);
		bindings.add(new String[] { me, DUAL });
		joinWifi();
		assertTrue(pump(() -> dids().equals(List.of(SINGLE, DUAL)), 15000));
	}
}
