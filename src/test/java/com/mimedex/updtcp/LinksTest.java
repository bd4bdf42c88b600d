package com.mimedex.updtcp;

import static com.mimedex.updtcp.FrameDecoderTest.control;
import static com.mimedex.updtcp.FrameDecoderTest.frame;
import static com.mimedex.updtcp.FrameDecoderTest.slots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mimedex.StandIns;
import com.mimedex.command.AppBindDevice;
import com.mimedex.command.AppBindDeviceAck;
import com.mimedex.command.AppGetDeviceParamsAck;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The links to the plugs: the UDP pool and TCP, against the plug stand-in (and a socket of the test's own for a split frame). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	final List<Message> got = new ArrayList<Message>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};
	final Context context = RuntimeEnvironment.getApplication();
	ReceivePoolUDP pool;
	TCP tcp;

	@Before
	public void setUp() {
		StandIns.closeLinks();
	}

	@After
	public void tearDown() {
		if (pool != null) {
			pool.stop();
		}
		if (tcp != null) {
			tcp.stop();
		}
		StandIns.closeLinks();
	}

	Message find(int what) {
		for (Message m : got) {
			if (m.what == what) {
				return m;
			}
		}
		return null;
	}

	boolean waitFor(int what, long millis) throws InterruptedException {
		return StandIns.waitFor(() -> find(what) != null, millis);
	}

	@Test
	public void udpPortInUseGives6101() throws Exception {
		try (DatagramSocket busy = new DatagramSocket(2415)) {
			pool = new ReceivePoolUDP(12414, 2415, handler);
			assertTrue(waitFor(6101, 1000));
		}
	}

	@Test
	public void tcpBindsWithPlugAndClosedPortGives255() throws Exception {
		tcp = new TCP(context);
		assertTrue(tcp.init("127.0.0.11", 12416, handler));
		tcp.insertItem(new AppBindDevice().getData(), false);
		assertTrue(waitFor(1100, 5000));
		assertEquals("PA11PA11PA", ((AppBindDeviceAck) find(1100).obj).Passcode);

		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		assertFalse(new TCP(context).init("127.0.0.1", port, handler));
		assertTrue(waitFor(255, 5000));
	}

	@Test
	public void tcpKeepsSplitFrameAndPostsClosedSocketAs255() throws Exception {
		byte[] params = control(4, 0, slots(9), 0, 0, 0, 5, 1, 0);
		byte[] rssi = frame(0x0019, -50);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			tcp = new TCP(context);
			assertTrue(tcp.init("127.0.0.1", server.getLocalPort(), handler));
			try (Socket plug = server.accept()) {
				OutputStream out = plug.getOutputStream();
				out.write(params, 0, 5);// up to the first of two length bytes
				out.flush();
				Thread.sleep(300);
				out.write(Arrays.copyOfRange(params, 5, params.length));
				out.write(rssi);
				out.flush();
				assertTrue(waitFor(2600, 5000));
			}
		}
		assertTrue(waitFor(255, 5000));
		assertEquals(Arrays.asList(1800, 2600, 255), Arrays.asList(got.get(0).what, got.get(1).what, got.get(2).what));
		assertEquals(1, ((AppGetDeviceParamsAck) got.get(0).obj).timeSettingInfos.size());
	}
}
