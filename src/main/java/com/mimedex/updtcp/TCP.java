/*
 * Opens one TCP connection and runs two threads on it: one writes queued byte arrays in order, the
 * other reads and feeds the bytes to the shared decode, which posts one message per whole frame.
 * Data queued before init simply waits until the writer starts. A failed connect or a lost link
 * sends the handler the same empty message, except after stop.
 */
package com.mimedex.updtcp;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class TCP extends TCPorMQTTInterface {

	private Socket mSocket;
	private Thread mSendThread;
	private Thread mReceiveThread;
	private volatile boolean isStopped = false;
	private final LinkedBlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<byte[]>();

	public TCP(Context context) {
	}

	@Override
	public boolean init(String ip, int port, Handler handler) {
		this.handler = handler;
		final InputStream in;
		final OutputStream out;
		try {
			mSocket = new Socket();
			// Connecting blocks the calling thread for up to 5000 ms.
			mSocket.connect(new InetSocketAddress(ip, port), 5000);
			in = mSocket.getInputStream();
			out = mSocket.getOutputStream();
		} catch (IOException e) {
			handler.sendEmptyMessage(255);
			return false;
		}
		mSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!isStopped) {
						out.write(mSendQueue.take());
						out.flush();
					}
				} catch (InterruptedException e) {
				} catch (IOException e) {
					// A failed write closes the socket, which ends the reader's read, so the lost
					// link is still reported.
					closeSocket();
				}
			}
		});
		mReceiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				int len = 0;
				try {
					int n;
					// New bytes go after the len bytes kept from the last round; read returns -1
					// at end of stream, which ends the loop.
					while ((n = in.read(buf, len, buf.length - len)) > 0) {
						len += n;
						// decode posts each whole frame and returns how many bytes it used, and
						// the rest moves to the front: 10 bytes held, one 6-byte frame, so 4 bytes
						// move to index 0 and len becomes 4.
						int used = decode(buf, len, null, TCP.this.handler);
						len -= used;
						System.arraycopy(buf, used, buf, 0, len);
						// A full buffer is doubled so a frame longer than it can still arrive;
						// 1024 held bytes with no whole frame grow into a 2048-byte buffer.
						if (len == buf.length) {
							buf = Arrays.copyOf(buf, len * 2);
						}
					}
				} catch (IOException e) {
				}
				// Reached at end of stream or on any read error; after stop, the closed socket is
				// expected and nothing is posted.
				if (!isStopped) {
					TCP.this.handler.sendEmptyMessage(255);
				}
			}
		});
		mSendThread.start();
		mReceiveThread.start();
		return true;
	}

	@Override
	public void insertItem(byte[] data, boolean bFlag) {
		mSendQueue.offer(data);
	}

	@Override
	public void stop() {
		isStopped = true;
		if (mSendThread != null) {
			mSendThread.interrupt();
		}
		closeSocket();
	}

	private void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
		}
	}
}
