package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside provisioning library EspTouch (com.espressif.iot.esptouch), written from its callers:
 * sends one UDP packet "SSID\nPASSWORD\nBSSID" to the udp.broadcast setting, port 18266, and collects the plugs'
 * answers "MACHEX\nIP" until the expected count, the timeout or interrupt().
 */
public class EsptouchTask implements IEsptouchTask {
	public static final int PORT = 18266;
	public static final int TIMEOUT_MS = 60000;
	private final String mSsid, mBssid, mPassword;
	private IEsptouchListener mListener;
	private volatile boolean mCancelled;
	private volatile DatagramSocket mSocket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		mSsid = apSsid;
		mBssid = apBssid;
		mPassword = apPassword;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener esptouchListener) {
		mListener = esptouchListener;
	}

	@Override
	public void interrupt() {
		mCancelled = true;
		DatagramSocket s = mSocket;
		if (s != null) {
			s.close();
		}
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> results = new ArrayList<>();
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		try (DatagramSocket socket = new DatagramSocket()) {
			mSocket = socket;
			if (mCancelled) {
				socket.close();
			}
			socket.setBroadcast(true);
			byte[] data = (mSsid + "\n" + mPassword + "\n" + mBssid).getBytes(StandardCharsets.UTF_8);
			InetAddress target = InetAddress.getByName(System.getProperty("udp.broadcast", "255.255.255.255"));
			socket.send(new DatagramPacket(data, data.length, target, PORT));
			byte[] buf = new byte[256];
			while (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				socket.setSoTimeout((int) left);
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String[] answer = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split("\n");
				if (answer.length == 2 && answer[0].matches("[0-9a-fA-F]{12}") && answer[1].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
					IEsptouchResult r = new Result(true, false, answer[0], InetAddress.getByName(answer[1]));
					results.add(r);
					if (mListener != null) {
						mListener.onEsptouchResultAdded(r);
					}
				}
			}
		} catch (SocketTimeoutException e) {
			// waited long enough
		} catch (Exception e) {
			if (!mCancelled) {
				e.printStackTrace();
			}
		}
		mSocket = null;
		if (results.isEmpty()) {
			results.add(new Result(false, mCancelled, null, null));
		}
		return results;
	}

	private static class Result implements IEsptouchResult {
		private final boolean mSuc, mCancelled;
		private final String mBssid;
		private final InetAddress mAddress;

		Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
			mSuc = suc;
			mCancelled = cancelled;
			mBssid = bssid;
			mAddress = address;
		}

		public boolean isSuc() {
			return mSuc;
		}

		public String getBssid() {
			return mBssid;
		}

		public boolean isCancelled() {
			return mCancelled;
		}

		public InetAddress getInetAddress() {
			return mAddress;
		}
	}
}
