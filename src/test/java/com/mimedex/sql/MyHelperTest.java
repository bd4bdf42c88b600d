/*
 * Checks the SQLite helper against the database file the app uses. A new install must seed the
 * time zone table in two languages. Upgrading from several older versions, built here table by
 * table, must give exactly the columns of a new install, reach version 187 and keep existing rows,
 * even when one added column is already present. Saving one plug's schedules must not remove
 * another plug's.
 */
package com.mimedex.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimedex.device.TimeSettingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyHelper as the app opens it (version = the app's version code 187): new install and upgrades; schedules kept per plug. */
@RunWith(RobolectricTestRunner.class)
public class MyHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Map<String, Set<String>> columns(SQLiteDatabase db) {
		Map<String, Set<String>> tables = new TreeMap<>();
		for (String t : new String[] { "T_DEVICE", "T_SOCKET_TIMESETTING", "T_SOCKET_INFO", "T_UTC" }) {
			Set<String> names = new TreeSet<>();
			try (Cursor c = db.rawQuery("pragma table_info(" + t + ")", null)) {
				while (c.moveToNext()) {
					names.add(c.getString(c.getColumnIndex("name")));
				}
			}
			tables.put(t, names);
		}
		return tables;
	}

	/** The tables as a build of that version left them (later columns missing), one time zone row. */
	private void oldDatabase(int version) {
		// The databases directory may not exist yet, and openOrCreateDatabase needs its parent
		// directory.
		context.getDatabasePath("mimedex.db").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mimedex.db"), null);
		// Columns are added only above certain versions: version after 141, output_state after
		// 148, and the two date columns after 150.
		db.execSQL("create table T_DEVICE(device_id primary key, device_name, mac_add, product_key, passcode_len, passcode, device_status,"
				+ " device_group, user_id, device_ip, connect_status, is_online" + (version > 141 ? ", version)" : ")"));
		db.execSQL("create table T_SOCKET_TIMESETTING(id primary key, device_id, parameter_no, start_time_hour, start_time_minute,"
				+ " start_time_second, end_time_hour, end_time_minute, end_time_second, time_enable" + (version > 148 ? ", output_state)" : ")"));
		db.execSQL("create table T_SOCKET_INFO(device_id primary key, device_time, work_mode, output_state, countdown_delay_time,"
				+ " countdown_duration, completed_mode, completed_output_state"
				+ (version > 150 ? ", countdown_delay_time_date, countdown_duration_date)" : ")"));
		db.execSQL("create table T_UTC(id primary key, utc_title, utc_country, utc_value, english)");
		// One time zone row lets the upgrade test check that existing rows are kept.
		db.execSQL("insert into T_UTC values('1', 'UTC-12:00', 'International Date Line West', -12, 1)");
		// The stored version is what makes MyHelper run its upgrade path when it next opens the
		// file.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void newInstallHoldsEachZoneInChineseAndEnglish() {
		// A new install seeds 194 rows: 97 zones in Chinese, then the same 97 in English.
		List<String[]> zones = new DatabaseUtil(context).getAllUtc();
		assertEquals(194, zones.size());
		for (int i = 0; i < 97; i++) {
			String[] zh = zones.get(i), en = zones.get(i + 97);
			// Zone i has ID i + 1 in Chinese and i + 98 in English.
			assertEquals(i + 1 + " " + (i + 98), zh[0] + " " + en[0]);
			// Both languages share the title and offset. The flag in column 4 is 0 for Chinese and
			// 1 for English.
			assertEquals(zh[1] + " " + zh[3] + " 1", en[1] + " " + en[3] + " " + en[4]);
			assertEquals("0", zh[4]);
			// The hours are read between "UTC" and the first colon, so "UTC-12:00" gives -12 and
			// the plain title "UTC" gives 0. They must equal the stored offset.
			int hours = zh[1].equals("UTC") ? 0 : Integer.parseInt(zh[1].substring(3, zh[1].indexOf(':')));
			assertEquals(zh[1], String.valueOf(hours), zh[3]);
		}
		assertEquals("UTC08:00 Beijing", zones.get(97 + 75)[1] + " " + zones.get(97 + 75)[2].substring(0, 7));
	}

	@Test
	public void upgradeGivesTheColumnsOfANewInstallAndKeepsRows() {
		SQLiteDatabase fresh = new MyHelper(context).getReadableDatabase();
		Map<String, Set<String>> expected = columns(fresh);
		fresh.close();
		// 138 and 140 lack all the later columns, while 186 already has them. All three must end
		// with the new-install columns and version 187.
		for (int old : new int[] { 138, 140, 186 }) {
			context.deleteDatabase("mimedex.db");
			oldDatabase(old);
			SQLiteDatabase db = new MyHelper(context).getReadableDatabase();
			assertEquals("from " + old, expected, columns(db));
			assertEquals(187, db.getVersion());
			assertEquals(1, db.rawQuery("select * from T_UTC", null).getCount());
			db.close();
		}
		// a column that is already there fails only its own statement
		context.deleteDatabase("mimedex.db");
		oldDatabase(150);
		SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("mimedex.db").getPath(), null, 0);
		// Adding one date column by hand makes the upgrade's own add for it fail. The other column
		// must still be added.
		old.execSQL("alter table T_SOCKET_INFO add countdown_delay_time_date datetime");
		old.close();
		SQLiteDatabase db = new MyHelper(context).getReadableDatabase();
		assertEquals(expected, columns(db));
		db.close();
	}

	@Test
	public void savingOnePlugsSchedulesKeepsTheOthers() {
		DatabaseUtil db = new DatabaseUtil(context);
		// Schedules for two different plugs are saved one after the other. The second save must
		// leave A1's row in place.
		db.insertSocketTimeSetting(List.of(new TimeSettingInfo(5, "06:15:00", "07:45:00", (byte) 0x91, (byte) 0, 0)), "A1");
		db.insertSocketTimeSetting(List.of(new TimeSettingInfo(2, "08:00:00", "09:00:00", (byte) 0x80, (byte) 1, 0)), "B2");
		assertEquals(1, db.getAllSocketTimeSetting("A1").size());
		assertEquals(1, db.getAllSocketTimeSetting("B2").size());
	}
}
