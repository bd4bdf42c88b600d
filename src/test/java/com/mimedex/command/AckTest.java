package com.mimedex.command;

import static org.junit.Assert.assertEquals;

import com.mimedex.device.TimeSettingInfo;
import com.mimedex.params.MD5Util;
import com.mimedex.updtcp.TCPorMQTTInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AckTest {

	/** The app's own 0x0093 frame with 20 dual-plug schedules: a two-byte length, and the plug key MD5_16(DID + passcode). */
	@Test
	public void requestOfTwoLengthBytesCarriesPlugKey() {
		assertEquals("4809a8a08ca9699d942732d6823e9dc5", MD5Util.MD5("CT1A2B3C4D5E0011PA11PA11PA"));
		List<TimeSettingInfo> slots = new ArrayList<TimeSettingInfo>();
		for (int i = 0; i < 20; i++) {
			slots.add(new TimeSettingInfo(i, "08:00:00", "09:00:00", (byte) 0x9F, (byte) 1, 3));
		}
		byte[] data = new AppControlSocket("CT1A2B3C4D5E0011PA11PA11PA", 50, slots).getData();

		AppControlSocketAckBase head = new AppControlSocketAckBase(data);
		assertEquals(1, head.delta);
		assertEquals(data.length - 6, head.VarLen);
		assertEquals(0x0093, head.Cmd);
		assertEquals("8ca9699d942732d6", new String(Arrays.copyOfRange(data, 8 + head.delta, 24 + head.delta)));
		// the shared decoder reads the app's length bytes alike: all of the frame, or nothing while a byte is missing
		assertEquals(data.length, TCPorMQTTInterface.decode(data, data.length, null, null));
		assertEquals(0, TCPorMQTTInterface.decode(data, data.length - 1, null, null));
		assertEquals(0, TCPorMQTTInterface.decode(data, 5, null, null));
	}
}
