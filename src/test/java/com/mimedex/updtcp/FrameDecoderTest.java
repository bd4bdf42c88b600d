/*
 * Checks TCPorMQTTInterface.decode, which the TCP and MQTT paths share. Frames are built in the
 * plug's wire format and joined into one buffer. After decoding, the main looper is idled so that
 * every message posted to the handler is collected, and the test compares the list of what codes
 * and the decoded ack fields. Replies carrying a failed result byte must arrive as separate
 * failure codes with no object. Cut-short frames must not be read past their end.
 */
package com.mimedex.updtcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mimedex.command.AppBindDeviceAck;
import com.mimedex.command.AppControlTimeSynchronizeAck;
import com.mimedex.command.AppGetDeviceParamsAck;
import com.mimedex.command.AppGetDeviceRSSIAck;
import com.mimedex.command.AppGetDeviceStateAck;
import com.mimedex.command.AppGetDeviceStateMqttAck;
import com.mimedex.command.AppLoginDeviceAck;
import com.mimedex.command.AppSetDeviceBinAck;
import com.mimedex.command.AppSetDeviceCountDownAck;
import com.mimedex.command.AppSetDeviceCycleTimingAck;
import com.mimedex.command.AppSetDeviceModeAck;
import com.mimedex.command.AppSetDeviceSNTPAck;
import com.mimedex.command.AppSetDeviceTimeAck;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame decoder TCP and MQTT share: each reply command to the message (and ack) the screens handle. */
@RunWith(RobolectricTestRunner.class)
public class FrameDecoderTest {
	/**
	 * T is six time bytes. Replies that carry a time must return them unchanged.
	 */
	static final byte[] T = { 25, 6, 7, 8, 9, 10 };
	static final String DID = "CT1A2B3C4D5E0011";

	/**
	 * Each message is copied because Message objects are recycled once handleMessage returns.
	 */
	final List<Message> got = new ArrayList<Message>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	/** A plug's frame: 00 00 00 03, length (7 bits a byte, low first), flag, command; parts: a byte, byte[], or a String as len(2)+bytes. */
	static byte[] frame(int cmd, Object... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object p : parts) {
			// An Integer part is written as one byte, so -50 becomes 0xCE. A String part gets a
			// two-byte big-endian length first.
			if (p instanceof Integer) {
				b.write((Integer) p);
			} else if (p instanceof String) {
				b.write(((String) p).length() >> 8);
				b.write(((String) p).length());
				b.writeBytes(((String) p).getBytes());
			} else {
				b.writeBytes((byte[]) p);
			}
		}
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.writeBytes(new byte[] { 0, 0, 0, 3 });
		// The length counts the flag byte and the two command bytes plus the body. A length above
		// 127 takes two bytes, for example 238 is written as 0xEE, 0x01.
		int len = 3 + b.size();
		do {
			f.write(len > 127 ? len % 128 | 0x80 : len);
			len /= 128;
		} while (len > 0);
		f.writeBytes(new byte[] { 0, (byte) (cmd >> 8), (byte) cmd });
		f.writeBytes(b.toByteArray());
		return f.toByteArray();
	}

	/** A 0x0094 reply: sn(4), 01, action, result, body. */
	static byte[] control(int action, int result, Object... body) {
		Object[] parts = new Object[7 + body.length];
		// The sequence number is 0 0 0 7, followed by 01, the action and the result byte.
		Object[] head = { 0, 0, 0, 7, 1, action, result };
		System.arraycopy(head, 0, parts, 0, 7);
		System.arraycopy(body, 0, parts, 7, body.length);
		return frame(0x0094, parts);
	}

	/** 20 schedule slots of the given size, slot 3 set 08:00:00-09:30:00 on Monday to Friday, output on, channels 3. */
	static byte[] slots(int size) {
		byte[] s = new byte[20 * size];
		for (int i = 0; i < 20; i++) {
			// Every slot starts with its number. All slots except slot 3 stay zero.
			s[i * size] = (byte) i;
		}
		// Slot 3 holds start 08:00:00, end 09:30:00, enable 0x9F, output 1 and access 0x0003. With
		// size 9, only the first nine bytes are copied, so the access bytes are dropped.
		byte[] set = { 3, 8, 0, 0, 9, 30, 0, (byte) 0x9F, 1, 0, 3 };
		System.arraycopy(set, 0, s, 3 * size, size);
		return s;
	}

	List<Integer> decodeAll(byte[]... frames) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] f : frames) {
			all.writeBytes(f);
		}
		// decode must use up the whole joined buffer and return its length. idle() then delivers
		// the messages it posted.
		assertEquals(all.size(), TCPorMQTTInterface.decode(all.toByteArray(), all.size(), DID, handler));
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> whats = new ArrayList<Integer>();
		for (Message m : got) {
			whats.add(m.what);
		}
		return whats;
	}

	/**
	 * Returns the object of the first message with this what code, or null when none arrived.
	 */
	Object obj(int what) {
		for (Message m : got) {
			if (m.what == what) {
				return m.obj;
			}
		}
		return null;
	}

	@Test
	public void eachReplyGoesToItsMessage() {
		List<Integer> whats = decodeAll(frame(0x0005, "PA11PA11PA"), frame(0x0005, ""), frame(0x0007, 0, T), frame(0x0009, 0, T),
				frame(0x000B, 0, 1, "pool.ntp.org"), frame(0x000D, 0, 1), frame(0x000F), frame(0x0011, T, 1, 0, 1), frame(0x0013, 0),
				frame(0x0017, 2, 100), frame(0x0019, -50), control(2, 0, T, 1, 1, 1, "\1\2\11\3"),
				control(4, 0, slots(11), 0, 0, 0, 5, 1, 0, 0, 3), control(6, 0, T, 0, 1, 0, 2), control(8, 0, 20, slots(9)),
				control(10, 0, 0, 0, 0, 5, 1, 0));
		// A command's success code plus 2 is its failure code, as the empty passcode shows with
		// 1102. Command 0x0011 gives 4, and 0x0013 gives 611.
		assertEquals(Arrays.asList(1100, 1102, 1200, 1300, 1400, 1500, 1600, 4, 611, 2300, 2600, 1700, 1800, 1900, 2000, 2100), whats);

		assertEquals("PA11PA11PA", ((AppBindDeviceAck) obj(1100)).Passcode);
		assertArrayEquals(T, ((AppLoginDeviceAck) obj(1200)).time);
		assertArrayEquals(T, ((AppSetDeviceTimeAck) obj(1300)).time);
		assertEquals("pool.ntp.org", ((AppSetDeviceSNTPAck) obj(1400)).SntpNameValue);
		assertEquals(1, ((AppControlTimeSynchronizeAck) obj(1500)).isSntpEnable);
		AppGetDeviceStateMqttAck state = (AppGetDeviceStateMqttAck) obj(4);
		assertEquals(DID, state.DID);
		// The MQTT state holds the six time bytes followed by the three bytes after them.
		assertArrayEquals(new byte[] { 25, 6, 7, 8, 9, 10, 1, 0, 1 }, state.status);
		assertEquals(100, ((AppSetDeviceBinAck) obj(2300)).Ratio);
		assertEquals(-50, ((AppGetDeviceRSSIAck) obj(2600)).RssiValue);

		AppGetDeviceStateAck plug = (AppGetDeviceStateAck) obj(1700);
		assertEquals(DID, plug.did);
		assertEquals("01.02.09.03", plug.Version);
		assertEquals(1, plug.outputState);
		// 1800 and 2000 have lengths of two bytes (238 and 191)
		AppGetDeviceParamsAck params = (AppGetDeviceParamsAck) obj(1800);
		assertEquals(238, params.VarLen);
		// Only slot 3 is set, so it is the only slot returned. Its access value 3 comes from the
		// 11-byte slot.
		assertEquals(1, params.timeSettingInfos.size());
		assertEquals(30, params.timeSettingInfos.get(0).getEndTimeMinute());
		assertEquals(3, params.timeSettingInfos.get(0).getValidAccess());
		assertArrayEquals(new byte[] { 0, 5 }, params.duration);
		assertEquals(3, params.countdownValidAccess);
		AppSetDeviceModeAck mode = (AppSetDeviceModeAck) obj(1900);
		assertEquals(DID, mode.did);
		assertEquals(1, mode.outputState);
		assertEquals(2, mode.validAccess);
		AppSetDeviceCycleTimingAck cycle = (AppSetDeviceCycleTimingAck) obj(2000);
		assertEquals(1, cycle.timeSettingInfos.size());
		assertEquals(8, cycle.timeSettingInfos.get(0).getStartTimeHour());
		assertArrayEquals(new byte[] { 0, 5 }, ((AppSetDeviceCountDownAck) obj(2100)).duration);
	}

	@Test
	public void shortFramesReadNoFurtherThanTheyReach() {
		// Cut to 230 bytes, the frame ends inside the slot table, and the parser returns no slots
		// instead of reading past the end.
		AppGetDeviceParamsAck cut = new AppGetDeviceParamsAck(Arrays.copyOf(control(4, 0, slots(11), 0, 0, 0, 5, 1, 0, 0, 3), 230));
		assertEquals(0, cut.timeSettingInfos.size());
		// Header 00 00 00 03, a one-byte length of 3, flag 0, then the command 0x0011 in two
		// bytes.
		assertEquals(0x0011, new UDPData(new byte[] { 0, 0, 0, 3, 3, 0, 0, 0x11 }).getCommand());
	}

	@Test
	public void failedResultGoesToFailureMessage() {
		// Each frame carries a result byte of 1, so each one arrives as its success code plus 2
		// with a null object.
		List<Integer> whats = decodeAll(frame(0x0007, 1, T), frame(0x0009, 1, T), frame(0x000B, 1, 1, ""), frame(0x000D, 1, 0), control(2, 1),
				control(4, 1), control(6, 1), control(8, 1), control(10, 1));
		assertEquals(Arrays.asList(1202, 1302, 1402, 1502, 1702, 1802, 1902, 2002, 2102), whats);
		for (Message m : got) {
			assertEquals(null, m.obj);
		}
	}
}
