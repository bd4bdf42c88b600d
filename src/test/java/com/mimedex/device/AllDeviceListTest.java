/*
 * Unit checks of AllDeviceList and DeviceInfo with no network. insertItem keeps one entry per DID
 * and merges fields differently for a cloud entry (true) than for a LAN answer (false).
 * setDeviceStatus and setDeviceStatusWithDID send a 39-byte state to the device matching an
 * address or a DID. setConnectStatus never falls back to not connected and does not replace a
 * local connection with an internet one. Several fields are often joined into one string so that a
 * failure shows all of them.
 */
package com.mimedex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merge rules of the device list and the connect-status transitions the main list rests on. */
@RunWith(RobolectricTestRunner.class)
public class AllDeviceListTest {

	/**
	 * Builds a fully filled device with a fixed version, so that a merge which takes the version
	 * can be told apart from one that keeps it.
	 */
	private static SocketDeviceInfo device(String did, String key, String ip, String user, String name, String passCode) {
		SocketDeviceInfo d = new SocketDeviceInfo();
		d.setDID(did);
		d.setProduceKey(key);
		d.setDeviceIP(ip);
		d.setUserID(user);
		d.setDeviceName(name);
		d.setPassCode(passCode);
		d.setVersion("01.02.09.03");
		return d;
	}

	@Test
	public void insertKeepsOneEntryPerDidAndMergesByTheRules() {
		AllDeviceList list = new AllDeviceList();
		list.insertItem(device("A1", "k0001", "", "me", "Desk", "p1"), true, 0);
		// A DID of a single space is not added as a second entry, so the list still holds one
		// device.
		list.insertItem(device(" ", "k0001", "", "me", "Blank", "p9"), true, 0);
		assertEquals(1, list.getItems().size());
		// a LAN search answer: no user, no passcode, an address
		SocketDeviceInfo found = device("A1", "k0001", "127.0.0.11", null, "", "");
		found.setVersion("01.02.10.00");
		// A LAN answer (false, status 1) gives the stored entry its address, version and status.
		// It keeps the stored name, user and passcode, because the answer carries none.
		list.insertItem(found, false, 1);
		DeviceInfo a = list.searchDevice("A1");
		assertEquals(1, list.getItems().size());
		assertEquals("127.0.0.11 01.02.10.00 1", a.getDeviceIP() + " " + a.getVersion() + " " + a.getConnectStatus());
		assertEquals("Desk me p1", a.getDeviceName() + " " + a.getUserID() + " " + a.getPassCode());
		// the same plug again from the cloud (e.g. shared with me too): name and credentials taken
		list.insertItem(device("A1", "k0001", "", "owner", "Shelf", "p22"), true, 0);
		// A second cloud entry replaces the name, user and passcode. The passcode length follows
		// the new passcode: "p22" gives 3.
		assertEquals("Shelf owner p22 3", a.getDeviceName() + " " + a.getUserID() + " " + a.getPassCode() + " " + a.getPassCodeLen());
		assertEquals(1, list.getItems().size());
		// updateItem, as the LAN search uses it, never adds
		list.updateItem(device("B2", "k0001", "127.0.0.12", null, "", ""), false, 1);
		// updateItem with an unknown DID leaves the list unchanged.
		assertNull(list.searchDevice("B2"));
	}

	@Test
	public void stateBytesGoToTheDeviceWithThatAddressOrDid() {
		AllDeviceList list = new AllDeviceList();
		SocketDeviceInfo single = device("S1", "k0001", "127.0.0.11", "me", "", "p"), dual = device("D2", "k0002", "", "me", "", "p");
		list.insertItem(single, true, 0);
		list.insertItem(dual, true, 0);
		// Newly inserted devices report output state 0xff until a state arrives.
		assertEquals(0xff, single.getOutput_state());
		assertEquals(0xff, dual.getOutput_state());
		byte[] state = new byte[39];
		state[6] = 0;
		state[7] = 1;
		// An empty address reaches no device, not even the dual plug whose address is also empty.
		list.setDeviceStatus("", state, (byte) 1);
		assertEquals(0xff, dual.getOutput_state());
		list.setDeviceStatus("127.0.0.11", state, (byte) 1);
		// Byte 6 gives work mode 0 and byte 7 gives output state 1.
		assertEquals("0 1", single.getWork_mode() + " " + single.getOutput_state());
		Arrays.fill(state, 6, 38, (byte) 0xff);
		state[6] = state[7] = 1;
		state[22] = 0;
		state[23] = 1;
		state[38] = 1;
		// With byte 38 set to 1, the dual plug's output reads 0, the value at byte 22. With byte
		// 38 set to 2, it reads 1, the value at byte 23. Bytes 6 and 7 are 1 both times.
		list.setDeviceStatusWithDID("D2", state, (byte) 1);
		assertEquals(0, dual.getOutput_state());
		state[38] = 2;
		list.setDeviceStatusWithDID("D2", state, (byte) 1);
		assertEquals(1, dual.getOutput_state());
		// An update by DID leaves the other device's state as it was.
		assertEquals(1, single.getOutput_state());
	}

	@Test
	public void connectStatusLeavesNotConnectedAndGoesFromInternetToLocalOnly() {
		DeviceInfo d = new DeviceInfo();
		d.setDID("A1");
		d.setConnectStatus(DeviceInfo.IntetnetConnected);
		// Setting not connected after an internet connection is ignored.
		d.setConnectStatus(DeviceInfo.NotConneted);
		assertEquals(DeviceInfo.IntetnetConnected, d.getConnectStatus());
		d.setConnectStatus(DeviceInfo.LocalConnected);
		d.setConnectStatus(DeviceInfo.IntetnetConnected);
		// Once the device is connected locally, the internet status does not replace that, and not
		// connected is still ignored.
		d.setConnectStatus(DeviceInfo.NotConneted);
		assertEquals(DeviceInfo.LocalConnected, d.getConnectStatus());
		// an MQTT answer marks only a device not yet connected
		AllDeviceList list = new AllDeviceList();
		list.insertItem(d, true, 0);
		DeviceInfo e = new DeviceInfo();
		e.setDID("B2");
		list.insertItem(e, true, DeviceInfo.IntetnetConnected);
		// setDeviceConnectStatus changes only a device that is currently not connected, so B2
		// stays on internet.
		list.setDeviceConnectStatus("B2", DeviceInfo.LocalConnected);
		assertEquals(DeviceInfo.IntetnetConnected, e.getConnectStatus());
		DeviceInfo f = new DeviceInfo();
		f.setDID("C3");
		list.insertItem(f, true, DeviceInfo.NotConneted);
		list.setDeviceConnectStatus("C3", DeviceInfo.IntetnetConnected);
		assertEquals(DeviceInfo.IntetnetConnected, f.getConnectStatus());
		// setAllUnConnected bypasses the rule that setConnectStatus keeps and resets every device.
		list.setAllUnConnected();
		assertEquals(DeviceInfo.NotConneted, d.getConnectStatus());
		assertEquals(DeviceInfo.NotConneted, e.getConnectStatus());
	}
}
