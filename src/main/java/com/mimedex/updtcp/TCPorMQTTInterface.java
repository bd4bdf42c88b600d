/*
 * Base for a connection that carries device frames, with the frame splitter and dispatcher every
 * link shares. A link overrides whichever init fits it. Incoming bytes go to decode, which cuts
 * them into frames by their length field, and post turns each frame's command into a handler
 * message with a parsed ack. Success posts the message code with the ack, while failure posts that
 * code plus 2 with no object.
 */
package com.mimedex.updtcp;

import android.content.Context;
import android.os.Handler;

import com.mimedex.command.AppBindDeviceAck;
import com.mimedex.command.AppConnectDeviceHeartbeatAck;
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
import com.mimedex.constant.MainActivityHandlerParams;

import java.util.Arrays;

/*
 * A link to one plug (TCP on the LAN) or to plugs through the broker (MQTT), and the frame decoder both share.
 * Each link overrides the init it supports.
 */
public abstract class TCPorMQTTInterface {

	protected Handler handler;

	/**
	 * Both init forms return false here, so a form a link does not override reports failure
	 * without touching the handler.
	 */
	public boolean init(String ip, int port, Handler handler) {
		return false;
	}

	public boolean init(Context context, String[] publishTopics, String[] subTopics, Handler handler) {
		return false;
	}

	public abstract void insertItem(byte[] data, boolean bFlag);

	public abstract void stop();

	/**
	 * Posts a message for each whole frame in buf[0..len) and returns the bytes it used;
	 * an unfinished frame at the end is left for the next call.
	 */
	public static int decode(byte[] buf, int len, String did, Handler handler) {
		// pos is the start of the current frame and the value returned, so the result counts only
		// bytes of whole frames.
		int pos = 0;
		while (true) {
			int varLen = 0, n = 0, b;
			do {
				// Frames have four leading bytes, then a length of one or more bytes holding seven
				// bits each, low bits first, where a set top bit means another byte follows; if
				// the length is not all there yet, the frame waits for more data.
				if (pos + 4 + n >= len) {
					return pos;
				}
				b = buf[pos + 4 + n];
				varLen += (b & 0x7F) << (7 * n);
				n++;
			} while ((b & 0x80) != 0);
			// The length counts the bytes after the length field: a single length byte 0x05 gives
			// n 1 and size 10, while 0x85 0x01 give 5 + 128 = 133, n 2 and size 139.
			int size = 4 + n + varLen;
			if (pos + size > len) {
				return pos;
			}
			// n - 1 tells post how far the later fields sit beyond their places in a frame with a
			// one-byte length.
			post(Arrays.copyOfRange(buf, pos, pos + size), n - 1, did, handler);
			pos += size;
		}
	}

	private static void post(byte[] f, int delta, String did, Handler handler) {
		// Reads the command big-endian from bytes 6 and 7, moved by delta; with a two-byte length
		// that means bytes 7 and 8.
		int cmd = ((f[6 + delta] & 0xFF) << 8) | (f[7 + delta] & 0xFF);
		int what;
		int result = 0;
		Object ack = null;
		switch (cmd) {
		case 0x0005:
			AppBindDeviceAck bindAck = new AppBindDeviceAck(f);
			what = MainActivityHandlerParams.BindingDevice;
			// Bind has no status byte; an ack with a passcode length above zero counts as success.
			result = bindAck.PasscodeLen > 0 ? 0 : 1;
			ack = bindAck;
			break;
		case 0x0007:
			what = MainActivityHandlerParams.LoginDevice;
			// The status is read as a signed byte, so every nonzero value, including those above
			// 127 that turn negative, takes the failure branch.
			result = f[8 + delta];
			if (result == 0) ack = new AppLoginDeviceAck(f);
			break;
		case 0x0009:
			what = MainActivityHandlerParams.SetDeviceTime;
			result = f[8 + delta];
			if (result == 0) ack = new AppSetDeviceTimeAck(f);
			break;
		case 0x000B:
			what = MainActivityHandlerParams.SettingDeviceSNTP;
			result = f[8 + delta];
			if (result == 0) ack = new AppSetDeviceSNTPAck(f);
			break;
		case 0x000D:
			what = MainActivityHandlerParams.SettingDeviceSNTPSync;
			result = f[8 + delta];
			if (result == 0) ack = new AppControlTimeSynchronizeAck(f);
			break;
		case 0x000F:
			// result stays 0 for these commands, so they always count as success.
			what = MainActivityHandlerParams.ConnectDeviceHeartbeat;
			ack = new AppConnectDeviceHeartbeatAck(f);
			break;
		case 0x0011:
			what = MainActivityHandlerParams.AppGetDeviceStateUDP;
			ack = new AppGetDeviceStateMqttAck(f, did);
			break;
		case 0x0013:
			// This command skips the shared posting: its status byte goes out as the message's
			// arg1, with no ack.
			handler.obtainMessage(MainActivityHandlerParams.SetDeviceInternet, f[8 + delta], 0).sendToTarget();
			return;
		case 0x0017:
			what = MainActivityHandlerParams.SetDeviceBin;
			ack = new AppSetDeviceBinAck(f);
			break;
		case 0x0019:
			what = MainActivityHandlerParams.GetDeviceRSSI;
			ack = new AppGetDeviceRSSIAck(f);
			break;
		case 0x0094:
			result = f[14 + delta];
			// A second selector byte picks the reply kind and the byte after it holds the status;
			// an unknown selector, like an unknown command, posts nothing.
			switch (f[13 + delta]) {
			case 2:
				what = MainActivityHandlerParams.GetDeviceState;
				if (result == 0) ack = new AppGetDeviceStateAck(f, did);
				break;
			case 4:
				what = MainActivityHandlerParams.GetDeviceParams;
				if (result == 0) ack = new AppGetDeviceParamsAck(f);
				break;
			case 6:
				what = MainActivityHandlerParams.DeviceModeChange;
				if (result == 0) ack = new AppSetDeviceModeAck(f, did);
				break;
			case 8:
				what = MainActivityHandlerParams.DeviceCycleTiming;
				if (result == 0) ack = new AppSetDeviceCycleTimingAck(f);
				break;
			case 10:
				what = MainActivityHandlerParams.DeviceCountDownTiming;
				if (result == 0) ack = new AppSetDeviceCountDownAck(f);
				break;
			default:
				return;
			}
			break;
		default:
			return;
		}
		if (result == 0) {
			handler.obtainMessage(what, ack).sendToTarget();
		} else {
			// A failure posts an empty message whose code is the success code plus 2, with the ack
			// left out.
			handler.sendEmptyMessage(what + 2);
		}
	}
}
