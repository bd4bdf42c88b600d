/*
 * Drives the plug screen in Robolectric against StandIns plugs and checks each action twice: on
 * the screen, and on the plug itself through a separate TCP link (ask, state, params, slot). Every
 * test first calls plug() to bind a device and build the device-list entry, then preset() for a
 * known plug state, then open(). The fields did, ip, key and type are set by plug() and shared by
 * all the plug queries. tearDown() undoes the binding and resets the plug, so tests can run in any
 * order.
 */
package com.mimedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.StandIns;
import com.mimedex.command.AppControlSocket;
import com.mimedex.device.AllDeviceList;
import com.mimedex.device.SocketDeviceInfo;
import com.mimedex.device.TimeSettingInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.sql.DatabaseUtil;

import java.io.DataInputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The plug screen, opened as the device list opens it, against the plug stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlugJobsTest {
	private static final String PASSWORD = "secret12";
	private String user, did, ip, key, name;
	private int type;
	private ActivityController<ActivitySocket> controller;
	private ActivitySocket socket;
	private Intent request;

	/**
	 * Only registers the account; each test binds its own plug through plug().
	 */
	@Before
	public void setUp() throws Exception {
		user = StandIns.register(PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
		StandIns.closeLinks();
		if (did != null) {
			StandIns.unbind(user, PASSWORD, did);
			preset();
			did = null;
		}
	}

	/** Sends one control frame to the plug over its own TCP link; returns the reply's body. */
	private byte[] ask(AppControlSocket request) throws Exception {
		// The reply starts with a 4-byte int that is skipped, then a little-endian base-128
		// length. Each byte gives its low 7 bits, and a set high bit means another byte follows;
		// bytes 0x96 0x01 give 0x16 | (1 << 7) = 150. Byte 9 of the rest must be 0 or the call
		// fails, and the body returned is bytes 10 up to that length.
		try (Socket s = new Socket(ip, 12416)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(request.getData());
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readInt();
			int len = 0, n = 0, b;
			do {
				b = in.readUnsignedByte();
				len |= (b & 0x7f) << (7 * n++);
			} while ((b & 0x80) != 0);
			byte[] rest = new byte[len];
			in.readFully(rest);
			assertEquals("plug refused", 0, rest[9]);
			return Arrays.copyOfRange(rest, 10, len);
		}
	}

	/** Plug state: time(6), then mode and output of each socket (single: 6, 7; dual: 6+i, 22+i). */
	private byte[] state() throws Exception {
		return ask(new AppControlSocket(1, key));
	}

	/** Plug parameters: 20 slots, countdown delay, duration, end mode, end output (dual: channels). */
	private byte[] params() throws Exception {
		return ask(new AppControlSocket(3, key));
	}

	/**
	 * Slots are 9 bytes on type 49 and 11 otherwise, so on a dual plug slot 1 is params bytes 11
	 * to 21. Each call fetches fresh parameters from the plug.
	 */
	private byte[] slot(int no) throws Exception {
		int size = type == 49 ? 9 : 11;
		return Arrays.copyOfRange(params(), no * size, (no + 1) * size);
	}

	/** Puts the plug in a known state: all sockets in schedule mode, only the given slots, no countdown. */
	private void preset(TimeSettingInfo... slots) throws Exception {
		// The three sends go in order: socket modes, then all 20 slots, with empty ones zeroed and
		// the given ones placed at their own getParameterNO(), then the countdown block.
		ask(new AppControlSocket(key, type, 1, 0xff, 0xffff));
		List<TimeSettingInfo> all = new ArrayList<>();
		for (int no = 0; no < 20; no++) {
			all.add(new TimeSettingInfo(no, 0, 0, 0, 0, 0, 0, (byte) 0, (byte) 0, 0));
		}
		for (TimeSettingInfo slot : slots) {
			all.set(slot.getParameterNO(), slot);
		}
		ask(new AppControlSocket(key, type, all));
		ask(new AppControlSocket(key, type, new byte[2], new byte[2], 1, 0, 3));
	}

	/** The device list's entry for a plug bound to the user: found on the LAN (1) or through the broker (2). */
	private void plug(String plugDid, int status, boolean passcodeKnown) throws Exception {
		// The DEVICE rows are read back signed as the user, and exactly one row must exist. The
		// plug's name, MAC, product key, IP and passcode come from that row. With status 2 the
		// entry has no IP, so the screen must go through the broker. Without a known passcode the
		// entry's passcode is empty. The key used by this test's own queries always uses the real
		// passcode, either way.
		StandIns.bind(user, PASSWORD, plugDid);
		JSONArray rows = new JSONObject(StandIns.postSigned("dataInfo", user, PASSWORD, "tableName", "DEVICE", "USER_NAME", user)).getJSONArray("data");
		assertEquals("plug bound to the test's user", 1, rows.length());
		JSONObject row = rows.getJSONObject(0);
		did = plugDid;
		SocketDeviceInfo device = new SocketDeviceInfo();
		device.setDID(did);
		name = row.getString("DEVICE_NAME");
		device.setDeviceName(name);
		device.setMacAddress(row.getString("MAC"));
		device.setProduceKey(row.getString("PRODUCTKEY"));
		device.setPassCode(passcodeKnown ? row.getString("PASSCODE") : "");
		device.setPassCodeLen(device.getPassCode().length());
		device.setUserID(user);
		device.setHasBinded(true);
		device.setIsShared(false);
		// type is read only after the DID and product key are set, because getDeviceType() is
		// computed from the entry. Type 50 is the dual plug and gets a plug count of 2.
		type = device.getDeviceType();
		device.setPlugCount(type == 50 ? 2 : 0);
		ip = row.getString("IP");
		device.setDeviceIP(status == 1 ? ip : "");
		// The global device list is replaced, so the screen finds only this one device.
		AppVariant.ctAllDeivceList = new AllDeviceList();
		AppVariant.ctAllDeivceList.insertItem(device, true, status);
		key = did + row.getString("PASSCODE");
	}

	/** Opens the plug screen with the extras a click on the device's row puts, and waits for its state, parameters and firmware offer. */
	private void open() throws Exception {
		// The two waits use the private field names mProgressDialog and mLastestVersion, so
		// renaming either breaks this helper. A device time starting with "-" means the plug's
		// state has not arrived yet.
		controller = Robolectric.buildActivity(ActivitySocket.class, new Intent().putExtra("did", did)).setup().visible();
		socket = controller.get();
		Dialog connecting = ReflectionHelpers.getField(socket, "mProgressDialog");
		assertTrue("plug screen loaded", StandIns.waitFor(() -> !connecting.isShowing() && !text(R.id.tv_device_time).startsWith("-"), 15000));
		assertTrue("offer checked", StandIns.waitFor(() -> !"".equals(ReflectionHelpers.getField(socket, "mLastestVersion")), 10000));
	}

	private String text(int id) {
		return ((TextView) socket.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that the image's drawable was created from, so icons can be compared
	 * with R.drawable values.
	 */
	private static int drawable(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Moves the paused main looper 1200 ms of virtual time ahead, running posted UI work and
	 * timers.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
	}

	private static void until(String what, BooleanSupplier condition) throws Exception {
		assertTrue(what, StandIns.waitFor(condition, 10000));
	}

	/** until() for a plug query. */
	private interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls the plug until the check holds, at most 10 s of wall time. waitFor with a condition
	 * that is never true serves as a 200 ms sleep between polls.
	 */
	private static void plugUntil(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			assertTrue(what, System.currentTimeMillis() < end);
			StandIns.waitFor(() -> false, 200);
		}
	}

	/**
	 * Events go straight to the ListView, so x and y are in the list's own coordinates.
	 */
	private static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	private ListView list() {
		return (ListView) socket.findViewById(R.id.cycle_listView);
	}

	/**
	 * Settling first lets the list lay out its rows. Only visible rows are children, so the
	 * position is shifted by the first visible position.
	 */
	private View row(int position) {
		settle();
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/**
	 * A DOWN and an UP at the row's centre count as a click. row.getTop() is already
	 * list-relative.
	 */
	private void tap(int position) {
		View row = row(position);
		touch(list(), MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		touch(list(), MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		settle();
	}

	/** Taps a schedule row or the add row and returns the editor it starts (past the "has started" warning). */
	private ActivityCycleTiming editor(int position) {
		tap(position);
		Intent next = shadowOf(socket).getNextStartedActivity();
		if (next == null) {
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			settle();
			next = shadowOf(socket).getNextStartedActivity();
		}
		assertEquals(ActivityCycleTiming.class.getName(), next.getComponent().getClassName());
		request = next;
		return Robolectric.buildActivity(ActivityCycleTiming.class, next).setup().get();
	}

	/** Presses OK in the editor and hands its result back to the plug screen. */
	private void ok(ActivityCycleTiming editor) {
		// isFinishing() proves the editor's checks passed. The result goes back with its code and
		// no data.
		editor.findViewById(R.id.btn_cycle_timing_ok).performClick();
		assertTrue("editor saved", editor.isFinishing());
		shadowOf(socket).receiveResult(request, shadowOf(editor).getResultCode(), null);
	}

	/**
	 * Two adapter rows are not schedules: position 0, and the add row after the last schedule
	 * (position 1 when the list is empty, 2 after one schedule).
	 */
	private int schedulesShown() {
		return list().getAdapter().getCount() - 2;
	}

	@Test
	public void opensSinglePlugOnTheLanAndLogsIn() throws Exception {
		plug(StandIns.SINGLE, 1, true);
		// Slot 5 holds the only schedule, and the next send puts the plug in manual mode.
		preset(new TimeSettingInfo(5, "06:15:00", "07:45:00", (byte) 0x91, (byte) 0, 0));
		ask(new AppControlSocket(key, type, 0, 1, 0xffff));
		open();
		assertEquals(name.isEmpty() ? "Smart Plug" : name, text(R.id.sockettoolbar_textview));
		assertEquals("Manual", text(R.id.tv_manual_device_workmode));
		assertEquals(R.drawable.switch_enabled_ico, drawable(socket.findViewById(R.id.img_onoff2)));
		byte[] t = state();
		// The plug sends its time as six bytes: two-digit year, month, day, hour, minute, second.
		// The screen's time must be within 5 s of it.
		long plugTime = new SimpleDateFormat("yy MM dd HH mm ss", Locale.US).parse(String.format("%d %d %d %d %d %d", t[0], t[1], t[2], t[3], t[4], t[5])).getTime();
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text(R.id.tv_device_time)).getTime();
		assertTrue("plug clock shown", Math.abs(plugTime - shown) < 5000);
		((RadioGroup) socket.findViewById(R.id.radioGroup1)).check(R.id.radio_cycle);
		// The schedule in slot 5 is still listed as row 1, and the database stores it under
		// parameter number 5.
		assertEquals(1, schedulesShown());
		assertEquals("06:15 AM", ((TextView) row(1).findViewById(R.id.tv_start_time)).getText().toString());
		List<TimeSettingInfo> stored = new DatabaseUtil(socket).getAllSocketTimeSetting(did);
		assertEquals(1, stored.size());
		assertEquals(5, stored.get(0).getParameterNO());
	}

	@Test
	public void opensDualPlugThroughTheBrokerAndBindsFirst() throws Exception {
		plug(StandIns.DUAL, 2, false);
		preset();
		ask(new AppControlSocket(key, type, 0, 1, 1));
		ask(new AppControlSocket(key, type, 1, 0, 2));
		open();
		// The entry started with no passcode, so a filled one shows the screen learned it while
		// binding through the broker.
		assertEquals("PA12PA12PA", AppVariant.ctAllDeivceList.searchDevice(did).getPassCode());
		assertEquals("Manual/Schedule", text(R.id.tv_manual_device_workmode));
		assertEquals(R.drawable.switch_enabled_ico, drawable(socket.findViewById(R.id.img_onoff1)));
		assertEquals(R.drawable.switch_disabled_ico, drawable(socket.findViewById(R.id.img_onoff2)));
	}

	@Test
	public void switchesTheMasterSwitchAndEachSocket() throws Exception {
		plug(StandIns.SINGLE, 1, true);
		preset();
		// Outputs are 0 or 1, so 1 - before is the toggled value expected after the click.
		int before = state()[7];
		open();
		socket.findViewById(R.id.lly_socket_ico).performClick();
		plugUntil("single plug switched", () -> state()[7] == 1 - before);
		until("shown", () -> drawable(socket.findViewById(R.id.img_onoff2)) == (before == 0 ? R.drawable.switch_enabled_ico : R.drawable.switch_disabled_ico));
		settle();
		// Ends the single-plug session so the same test can bind the dual plug; @After then cleans
		// up the dual plug.
		tearDown();

		plug(StandIns.DUAL, 2, true);
		preset();
		byte[] s = state();
		open();
		socket.findViewById(R.id.img_onoff1).performClick();
		// On the dual plug, socket outputs are at 22 and 23. The check after socket 2's change
		// shows socket 1 kept its new output. Settling between clicks lets each reply reach the
		// screen before the next click.
		plugUntil("socket 1 switched", () -> state()[22] == 1 - s[22]);
		settle();
		socket.findViewById(R.id.img_onoff2).performClick();
		plugUntil("socket 2 switched", () -> state()[23] == 1 - s[23]);
		assertEquals(1 - s[22], state()[22]);
		settle();
		socket.findViewById(R.id.img_onoff1).performClick();
		plugUntil("socket 1 switched back", () -> state()[22] == s[22]);
		settle();
	}

	@Test
	public void addsEditsDisablesAndDeletesWeeklySchedules() throws Exception {
		plug(StandIns.DUAL, 1, true);
		preset();
		open();
		((RadioGroup) socket.findViewById(R.id.radioGroup1)).check(R.id.radio_cycle);
		assertEquals(0, schedulesShown());

		// The add row is tapped, and pressing OK with start equal to end must be refused with a
		// toast and no result.
		ActivityCycleTiming editor = editor(1);
		editor.findViewById(R.id.cb_num1).performClick();
		editor.findViewById(R.id.btn_cycle_timing_ok).performClick();
		assertEquals("The start time must differ from the end time", ShadowToast.getTextOfLatestToast());
		ActivityCycleTimingTest.pick(editor, R.id.tv_cycle_timing_startTime, 8, 0);
		ActivityCycleTimingTest.pick(editor, R.id.tv_cycle_timing_endTime, 9, 0);
		editor.findViewById(R.id.socket_timemonday).performClick();
		editor.findViewById(R.id.socket_timewednesday).performClick();
		editor.findViewById(R.id.img_cycle_time_end_outputstate).performClick();
		ok(editor);
		until("first schedule listed", () -> schedulesShown() == 1);

		editor = editor(2);
		ActivityCycleTimingTest.pick(editor, R.id.tv_cycle_timing_startTime, 10, 0);
		ActivityCycleTimingTest.pick(editor, R.id.tv_cycle_timing_endTime, 11, 30);
		editor.findViewById(R.id.socket_timetuesday).performClick();
		editor.findViewById(R.id.cb_num1).performClick();
		editor.findViewById(R.id.cb_num2).performClick();
		ok(editor);
		until("second schedule listed", () -> schedulesShown() == 2);
		assertEquals("Schedule saved to the device", ShadowToast.getTextOfLatestToast());
		// Slot bytes read as: slot number, start hour/minute/second, end hour/minute/second, then
		// the rest. So the 9:30 edit shows as 30 at index 5.
		assertEquals(Arrays.toString(new byte[] { 0, 8, 0, 0, 9, 0, 0, (byte) 0x85, 1, 0, 1 }), Arrays.toString(slot(0)));
		assertEquals(Arrays.toString(new byte[] { 1, 10, 0, 0, 11, 30, 0, (byte) 0x82, 0, 0, 3 }), Arrays.toString(slot(1)));

		editor = editor(1);
		ActivityCycleTimingTest.pick(editor, R.id.tv_cycle_timing_endTime, 9, 30);
		ok(editor);
		plugUntil("edit sent", () -> slot(0)[5] == 30);

		row(2).findViewById(R.id.btn_cycletime_enable).performClick();
		// Disabling changes byte 7 of slot 1 from 0x82 to 0x02, on the plug and in the app's
		// database. The database key is did followed by the slot number.
		plugUntil("second schedule disabled", () -> slot(1)[7] == 0x02);
		until("disabled in the app's database", () -> new DatabaseUtil(socket).getSocketTimeSetting(did + 1).getTimeEnable() == 0x02);

		View first = row(1);
		float y = first.getTop() + first.getHeight() / 2f;
		// A leftward drag in 40 px steps, from near the right edge to x = 20, reveals the row's
		// delete button: the first child of the row's second child.
		touch(list(), MotionEvent.ACTION_DOWN, first.getWidth() - 20, y);
		for (float x = first.getWidth() - 60; x > 20; x -= 40) {
			touch(list(), MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list(), MotionEvent.ACTION_UP, 20, y);
		settle();
		View delete = ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0);
		int[] at = new int[2], listAt = new int[2];
		delete.getLocationInWindow(at);
		list().getLocationInWindow(listAt);
		// The button's window position minus the list's gives list-relative coordinates for the
		// tap.
		float dx = at[0] - listAt[0] + delete.getWidth() / 2f, dy = at[1] - listAt[1] + delete.getHeight() / 2f;
		touch(list(), MotionEvent.ACTION_DOWN, dx, dy);
		touch(list(), MotionEvent.ACTION_UP, dx, dy);
		settle();
		// Deleting zeroes slot 0's times on the plug. The remaining schedule keeps parameter
		// number 1 and does not move to slot 0.
		plugUntil("first schedule cleared on the plug", () -> slot(0)[1] == 0 && slot(0)[4] == 0);
		until("one schedule left", () -> schedulesShown() == 1);
		List<TimeSettingInfo> stored = new DatabaseUtil(socket).getAllSocketTimeSetting(did);
		assertEquals(1, stored.size());
		assertEquals(1, stored.get(0).getParameterNO());
	}

	@Test
	public void runsAndStopsACountdown() throws Exception {
		plug(StandIns.DUAL, 2, true);
		preset();
		open();
		View stop = socket.findViewById(R.id.btn_socket_stop_countdown);
		TextView event = (TextView) socket.findViewById(R.id.tv_socket_event_show);
		((RadioGroup) socket.findViewById(R.id.radioGroup1)).check(R.id.radio_countdown);
		settle();
		socket.findViewById(R.id.btn_countdown_save).performClick();
		assertEquals("The duration must not be zero", ShadowToast.getTextOfLatestToast());
		ActivityCycleTimingTest.pick(socket, R.id.tv_countdown_delayTime, 0, 1);
		ActivityCycleTimingTest.pick(socket, R.id.tv_countdown_duration, 0, 2);
		socket.findViewById(R.id.imgCountDownEnd).performClick();
		socket.findViewById(R.id.cb_num2).performClick();
		socket.findViewById(R.id.btn_countdown_save).performClick();
		plugUntil("countdown running on socket 1", () -> state()[6] == 2);
		// On the dual plug the 20 slots take 220 bytes, so the countdown block starts at byte 220.
		assertEquals(Arrays.toString(new byte[] { 0, 1, 0, 2, 1, 1, 0, 1 }), Arrays.toString(Arrays.copyOfRange(params(), 220, 228)));
		assertEquals(1, state()[7]);
		until("running countdown shown", () -> stop.getVisibility() == View.VISIBLE && event.getText().toString().startsWith("Countdown starts in "));
		// Saving a countdown switches the screen back to the manual tab. Stopping it returns byte
		// 6 from 2 to 1 and hides the stop button.
		assertEquals(R.id.radio_manual, ((RadioGroup) socket.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		stop.performClick();
		plugUntil("countdown stopped", () -> state()[6] == 1);
		until("countdown hidden", () -> stop.getVisibility() == View.GONE);
	}
}
