/*
 * Round-trips schedule slots between AppControlSocket and the two reply parsers. The test builds a
 * frame of twelve slots, lays them out by slot number in a 20-slot table, wraps that table as the
 * body of an action 4 (device parameters) and an action 8 (cycle timing) reply, and checks that
 * both parsers return the twelve set slots in slot order with their bytes unchanged. A second test
 * checks which slots count as valid and that sorting orders slots by start time alone.
 */
package com.mimedex.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimedex.command.AppControlSocket;
import com.mimedex.command.AppGetDeviceParamsAck;
import com.mimedex.command.AppSetDeviceCycleTimingAck;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Schedule slots: their bytes to the plug and back, which slots count, and their order. */
public class TimeSettingInfoTest {

	/** A 0x0094 reply frame for action act, with a one-byte (short) or two-byte length. */
	private static byte[] reply(int act, byte[] body) {
		// The length is written 7 bits per byte, low part first, with the high bit set while more
		// bytes follow. It counts the ten fixed bytes after it plus the body. For example, 10 +
		// 228 = 238 is written as 0xEE, 0x01.
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.writeBytes(new byte[] { 0, 0, 0, 3 });
		int len = 10 + body.length;
		do {
			f.write(len % 128 | (len >= 128 ? 0x80 : 0));
			len /= 128;
		} while (len > 0);
		f.writeBytes(new byte[] { 0, 0, (byte) 0x94, 0, 0, 0, 0, 1, (byte) act, 0 });
		f.writeBytes(body);
		return f.toByteArray();
	}

	@Test
	public void slotsGoToThePlugAndBackUnchanged() {
		for (int type = 49; type <= 50; type++) {
			// Slots are 9 bytes long for type 49 and 11 for type 50, where the last two bytes hold
			// the valid-access value.
			int size = type == 49 ? 9 : 11;
			// twelve slots make a frame longer than 127 bytes, so its length takes two bytes
			List<TimeSettingInfo> sent = new ArrayList<>();
			for (int no = 19; no > 7; no--) {
				// Slot numbers run from 19 down to 8. The enable byte always has the high bit set,
				// as in 0x80 | no.
				sent.add(new TimeSettingInfo(no, no, 59 - no, no % 60, 23 - no, no, 30, (byte) (0x80 | no), (byte) (no & 1), 0x0100 | no));
			}
			byte[] frame = new AppControlSocket("did" + "passcode", type, sent).getData();
			// The slots fill the last 12 * size bytes of the frame, with a count byte just before
			// them.
			int p = frame.length - 12 * size;
			assertEquals("count", 12, frame[p - 1]);
			assertEquals("two length bytes", 0x80, frame[4] & 0x80);
			// the plug keeps the slots by number; the others stay cleared
			byte[][] slots = new byte[20][size];
			for (int i = 0; i < 12; i++) {
				byte[] slot = Arrays.copyOfRange(frame, p + i * size, p + (i + 1) * size);
				// The first byte of each slot is its number, from 8 to 19, so it indexes the
				// 20-row table directly. Rows 0 to 7 stay zero.
				slots[slot[0]] = slot;
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] slot : slots) {
				all.writeBytes(slot);
			}
			// The parameters body is the 20 slots followed by 6 (type 49) or 8 (type 50) zero
			// bytes.
			byte[] params = Arrays.copyOf(all.toByteArray(), 20 * size + (type == 49 ? 6 : 8));
			List<TimeSettingInfo> fromParams = new AppGetDeviceParamsAck(reply(4, params)).timeSettingInfos;
			byte[] set = new byte[1 + 20 * size];
			// The cycle timing body starts with a slot count of 20.
			set[0] = 20;
			System.arraycopy(all.toByteArray(), 0, set, 1, 20 * size);
			List<TimeSettingInfo> fromSet = new AppSetDeviceCycleTimingAck(reply(8, set)).timeSettingInfos;
			for (List<TimeSettingInfo> back : Arrays.asList(fromParams, fromSet)) {
				assertEquals(12, back.size());
				for (int i = 0; i < 12; i++) {
					// The parsers return slots in number order, 8 first, while sent runs from 19
					// down. So entry i comes back as sent entry 11 - i.
					byte[] expected = Arrays.copyOf(sent.get(11 - i).getData(), size);
					assertArrayEquals("type " + type, expected, Arrays.copyOf(back.get(i).getData(), size));
				}
			}
			// Type 49 slots carry no access bytes, so the value reads 0. For type 50, slot 8
			// carries 0x0100 | 8 = 0x0108.
			assertEquals(type == 49 ? 0 : 0x0108, fromParams.get(0).getValidAccess());
			assertEquals((byte) 0x88, fromParams.get(0).getTimeEnable());
		}
	}

	@Test
	public void aClearedSlotIsInvalidAndSlotsSortByStart() {
		// An all-zero slot is invalid, and so is one whose start equals its end. A start one step
		// before the end is valid.
		assertFalse(new TimeSettingInfo(4, 0, 0, 0, 0, 0, 0, (byte) 0, (byte) 0, 0).isValid());
		assertFalse(new TimeSettingInfo(4, "10:20:30", "10:20:30", (byte) 0x81, (byte) 0, 0).isValid());
		assertTrue(new TimeSettingInfo(4, "10:20:00", "10:20:30", (byte) 0x81, (byte) 0, 0).isValid());
		List<TimeSettingInfo> list = new ArrayList<>(Arrays.asList(new TimeSettingInfo(0, "10:00:00", "11:00:00", (byte) 0, (byte) 0, 0),
				new TimeSettingInfo(1, "08:00:30", "09:00:00", (byte) 0, (byte) 0, 0), new TimeSettingInfo(2, "08:00:00", "07:00:00", (byte) 0, (byte) 0, 0),
				new TimeSettingInfo(3, "23:59:59", "00:00:00", (byte) 0, (byte) 0, 0)));
		// Sorting goes by start time only: 08:00:00 (slot 2), 08:00:30 (1), 10:00:00 (0), 23:59:59
		// (3). An end time earlier than the start does not change the order.
		Collections.sort(list);
		int[] order = new int[4];
		for (int i = 0; i < 4; i++) {
			order[i] = list.get(i).getParameterNO();
		}
		assertArrayEquals(new int[] { 2, 1, 0, 3 }, order);
	}
}
