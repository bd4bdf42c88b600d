/*
 * Tests the save rules of the ActivityCycleTiming schedule editor. One plug is placed in the app's
 * global device list and two schedules are stored in its database. save opens the editor for a
 * schedule number, sets start and end through the real time picker, ticks days and presses OK. A
 * finishing activity means the schedule was stored; otherwise the latest toast is the refusal. The
 * database is then read back by DID plus the schedule number.
 */
package com.mimedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.galnetec.chinatimer.android.R;
import com.mimedex.device.AllDeviceList;
import com.mimedex.device.SocketDeviceInfo;
import com.mimedex.device.TimeSettingInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.sql.DatabaseUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The save rules of the schedule editor, against schedules already in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCycleTimingTest {
	/**
	 * Indexes 0, 1 and 2 in save's day arguments stand for Monday, Tuesday and Wednesday.
	 */
	static final int[] DAYS = { R.id.socket_timemonday, R.id.socket_timetuesday, R.id.socket_timewednesday };
	private static final String DID = "CT1A2B3C4D5E0011";
	private DatabaseUtil db;

	/** Opens the time picker of a field and sets the time as a user does. */
	static void pick(Activity a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		// The click must open a TimePickerDialog as the newest dialog, or the cast fails.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void plug(String productKey) {
		SocketDeviceInfo device = new SocketDeviceInfo();
		device.setDID(DID);
		device.setProduceKey(productKey);
		// A new list replaces whatever an earlier test left in the static field, so the editor
		// sees only this plug.
		AppVariant.ctAllDeivceList = new AllDeviceList();
		AppVariant.ctAllDeivceList.insertItem(device, true, 1);
		db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		// task 1: Monday 08:00-09:00; task 2: once 12:00-13:00
		db.insertSocketTimeSetting(Arrays.asList(new TimeSettingInfo(0, "08:00:00", "09:00:00", (byte) 0x81, (byte) 0, 1),
				new TimeSettingInfo(1, "12:00:00", "13:00:00", (byte) 0x80, (byte) 0, 1)), DID);
	}

	/** Edits schedule no (times, ticked days) and presses OK; returns the refusal shown, or null when saved. */
	private String save(int no, int sh, int sm, int eh, int em, int... days) {
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(ActivityCycleTiming.class, new Intent().putExtra("did", DID).putExtra("no", no)).setup().get();
		pick(a, R.id.tv_cycle_timing_startTime, sh, sm);
		pick(a, R.id.tv_cycle_timing_endTime, eh, em);
		for (int day : days) {
			a.findViewById(DAYS[day]).performClick();
		}
		a.findViewById(R.id.btn_cycle_timing_ok).performClick();
		// Toasts were reset first, so a text here came from this press and null means the schedule
		// was saved.
		return a.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void periodsMayNotShareAnEndpointOnACommonDay() {
		plug("6a8f3c2e9b7d41f0a5c7e3b1d9f20001");
		// Monday 07:00-08:00 meets task 1's start on Monday and is refused. The same period on
		// Tuesday is saved, stored with time enable 0x82 against task 1's 0x81.
		assertEquals("This time overlaps task 1", save(2, 7, 0, 8, 0, 0));
		assertNull(save(2, 7, 0, 8, 0, 1));
		assertEquals((byte) 0x82, db.getSocketTimeSetting(DID + 2).getTimeEnable());
		assertEquals("This time overlaps task 3", save(3, 13, 0, 14, 0));
		// With no day ticked, 13:00-14:00 is refused; with Wednesday ticked it is saved.
		assertNull(save(3, 13, 0, 14, 0, 2));
		assertEquals("This time overlaps task 2", save(4, 9, 0, 10, 0));
		// an edited schedule is not compared with its own stored copy
		assertNull(save(0, 8, 0, 9, 30));
		// The end minute read back shows that the edit of schedule 0 was stored.
		assertEquals(30, db.getSocketTimeSetting(DID + 0).getEndTimeMinute());
	}

	@Test
	public void dualPlugScheduleNeedsASocket() {
		plug("6a8f3c2e9b7d41f0a5c7e3b1d9f20002");
		// For this product key, a schedule with a day ticked but no socket ticked is refused.
		assertEquals("Please select at least one socket", save(2, 20, 0, 21, 0, 0));
		Activity a = Robolectric.buildActivity(ActivityCycleTiming.class, new Intent().putExtra("did", DID).putExtra("no", 2)).setup().get();
		pick(a, R.id.tv_cycle_timing_startTime, 20, 0);
		pick(a, R.id.tv_cycle_timing_endTime, 21, 0);
		((CheckBox) a.findViewById(R.id.cb_num2)).performClick();
		a.findViewById(R.id.btn_cycle_timing_ok).performClick();
		// Ticking the second socket alone stores 2 as the valid-access value.
		assertEquals(2, db.getSocketTimeSetting(DID + 2).getValidAccess());
	}
}
