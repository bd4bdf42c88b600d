/*
 * Uses the socket PoolUdp shares for both directions: callers queue datagrams with InsertSendItem,
 * one thread sends them in order, and a second thread, running run, reads replies and posts them
 * to the handler by command. Without a shared socket the handler gets StartUdpError and neither
 * thread starts. stop sets the shared stop flag, wakes the sender, closes the socket to end the
 * reader's blocking receive and waits up to a second for it.
 */
package com.mimedex.updtcp;

import android.os.Handler;

import com.mimedex.command.AppGetDeviceStateUDPAck;
import com.mimedex.command.AppSearchWifiAck;
import com.mimedex.command.AppSetDeviceModeUDPAck;
import com.mimedex.constant.MainActivityHandlerParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class ReceivePoolUDP extends PoolUdp {

	private int mDevicePort;
	private Handler mHandler;
	private DatagramSocket mSocket;
	private Thread mSendThread;
	private Thread mReceiveThread;
	/**
	 * Bounded at MAX_AVAILABLE, and offer does not block, so datagrams past that bound are dropped
	 * while the sender is behind.
	 */
	private final LinkedBlockingQueue<DatagramPacket> mSendQueue = new LinkedBlockingQueue<DatagramPacket>(MAX_AVAILABLE);

	public ReceivePoolUDP(int devicePort, int port, Handler handler) {
		super(port);
		mDevicePort = devicePort;
		mHandler = handler;
		mSocket = sharedSocket;
		if (mSocket == null) {
			handler.sendEmptyMessage(MainActivityHandlerParams.StartUdpError);
			return;
		}
		mSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!isStopped) {
						DatagramPacket packet = mSendQueue.take();
						try {
							mSocket.send(packet);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
				}
			}
		});
		mSendThread.start();
		mReceiveThread = new Thread(this);
		mReceiveThread.start();
	}

	public void InsertSendItem(byte[] data, String ip) {
		// When the all-hosts broadcast address is asked for and the udp.broadcast system property
		// is set, the datagram goes to the property's address instead.
		String broadcast = System.getProperty("udp.broadcast");
		if ("255.255.255.255".equals(ip) && broadcast != null) {
			ip = broadcast;
		}
		try {
			// The name lookup runs on the calling thread; when it fails only the trace is printed
			// and nothing is queued.
			mSendQueue.offer(new DatagramPacket(data, data.length, InetAddress.getByName(ip), mDevicePort));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// One buffer serves every receive, so a datagram longer than 1024 bytes is cut to that
		// length.
		byte[] buf = new byte[1024];
		while (!isStopped) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				mSocket.receive(packet);
			} catch (IOException e) {
				// stop closes the socket, which makes receive throw, and that ends this loop.
				break;
			}
			// The copy keeps only the received length, so UDPData never sees the buffer that the
			// next receive overwrites.
			UDPData udpData = new UDPData(Arrays.copyOf(packet.getData(), packet.getLength()));
			udpData.IP = packet.getAddress().getHostAddress();
			// Each reply command maps to its own handler message; a search reply is posted twice,
			// under two message codes, with the same ack object, and unknown commands are dropped.
			switch (udpData.getCommand()) {
			case 0x0003:
				AppSearchWifiAck searchWifiAck = new AppSearchWifiAck(udpData);
				mHandler.obtainMessage(MainActivityHandlerParams.LocalNetWorkSearchDevice, searchWifiAck).sendToTarget();
				mHandler.obtainMessage(MainActivityHandlerParams.DeviceNoticeExist, searchWifiAck).sendToTarget();
				break;
			case 0x0011:
				mHandler.obtainMessage(MainActivityHandlerParams.AppGetDeviceStateUDP, new AppGetDeviceStateUDPAck(udpData)).sendToTarget();
				break;
			case 0x0094:
				// Only the reply whose byte 13 is 6 is handled, and byte 14 then decides: 0 posts
				// the parsed ack, anything else only a failure message.
				if (udpData.data[13] == 6) {
					if (udpData.data[14] == 0) {
						mHandler.obtainMessage(MainActivityHandlerParams.DeviceModeChange, new AppSetDeviceModeUDPAck(udpData)).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(MainActivityHandlerParams.DeviceModeChangeFailed);
					}
				}
				break;
			}
		}
	}

	public void stop() {
		isStopped = true;
		if (mSendThread != null) {
			mSendThread.interrupt();
		}
		if (mSocket != null) {
			mSocket.close();
			try {
				mReceiveThread.join(1000);// the port is free once the reader has left receive()
			} catch (InterruptedException e) {
			}
		}
		// The shared slot is cleared only if it still holds this socket, so a socket placed there
		// since then is left alone.
		if (sharedSocket == mSocket) {
			sharedSocket = null;
		}
	}
}
