// Stand-in for the Wi-Fi smart plugs (the device, which can't be had here): one program for the plugs of
// stubs/devices.json, speaking the LAN protocol on UDP 12414 and TCP 12416 and the same frames over MQTT
// (app2device/DID in, device2app/DID out), from its own state; a plug not yet on the Wi-Fi waits for the
// provisioning packet on UDP 18266. Run from the project root:
//   java -Djdk.net.hosts.file=stubs/hosts -cp <paho mqttv3 jar> stubs/plugs/Plugs.java [stubs/devices.json]
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Plugs {
	static final String BROKER = "tcp://mqtt.appserver.example:1883";
	static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	static final List<Plug> plugs = new ArrayList<>();
	static final ExecutorService mqttWork = Executors.newSingleThreadExecutor();

	interface Out { void send(byte[] f) throws Exception; }

	static synchronized void log(String s) {
		System.out.println(LocalDateTime.now().format(LOG_TIME) + " " + s);
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	// 00 00 00 03, length of what follows (7 bits a byte, high bit = more), flag, command(2), body
	static byte[] frame(int cmd, byte[] body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[] { 0, 0, 0, 3 });
		int len = 3 + body.length;
		do {
			int d = len % 128;
			len /= 128;
			o.write(len > 0 ? d | 0x80 : d);
		} while (len > 0);
		o.writeBytes(new byte[] { 0, (byte) (cmd >> 8), (byte) cmd });
		o.writeBytes(body);
		return o.toByteArray();
	}

	static int delta(byte[] f) {
		int d = 0;
		while (4 + d < f.length && (f[4 + d] & 0x80) != 0) d++;
		return d;
	}

	static int cmd(byte[] f) {
		int d = delta(f);
		return f.length < 8 + d ? -1 : ((f[6 + d] & 0xff) << 8) | (f[7 + d] & 0xff);
	}

	static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(in.readNBytes(4));
		int len = 0, n = 0, b;
		do {
			if ((b = in.read()) < 0) throw new EOFException();
			o.write(b);
			len += (b & 0x7f) << (7 * n++);
		} while ((b & 0x80) != 0);
		byte[] rest = in.readNBytes(len);
		if (rest.length < len) throw new EOFException();
		o.writeBytes(rest);
		return o.toByteArray();
	}

	static byte[] lenBytes(byte[] v) {
		byte[] r = new byte[2 + v.length];
		r[0] = (byte) (v.length >> 8);
		r[1] = (byte) v.length;
		System.arraycopy(v, 0, r, 2, v.length);
		return r;
	}

	static int u16(byte[] f, int p) {
		return ((f[p] & 0xff) << 8) | (f[p + 1] & 0xff);
	}

	static DatagramSocket udp(String ip, int port) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(ip, port));
		return s;
	}

	static Out udpOut(DatagramSocket s, SocketAddress to) {
		return f -> s.send(new DatagramPacket(f, f.length, to));
	}

	static class Plug {
		final String did, passcode, ip;
		final byte[] mac, productKey, key;
		final int n;
		boolean provisioned, mqttEnabled = true, sntp = true;
		byte[] version;
		int rssi, zone;
		long clockOffset, lastTick;
		final byte[] modes = new byte[16], outputs = new byte[16];
		final byte[][] slots = new byte[20][];
		byte[] cdDelay = new byte[2], cdDuration = new byte[2];
		int cdMode = 1, cdOutput, cdAccess;
		long cdStart;
		int cdRunning, cdPhase;
		DatagramSocket socket;
		volatile MqttClient mqtt;
		volatile boolean tcpStarted;
		final Object mqttLock = new Object();

		Plug(Map<String, String> m, int index) throws Exception {
			did = m.get("DID");
			passcode = m.get("PASSCODE");
			ip = m.get("IP");
			mac = HexFormat.of().parseHex(m.get("MAC"));
			productKey = m.get("PRODUCTKEY").getBytes(StandardCharsets.US_ASCII);
			version = versionBytes(m.get("VERSION"));
			n = Integer.parseInt(m.get("PLUGS"));
			provisioned = Boolean.parseBoolean(m.get("PROVISIONED"));
			key = md5(did + passcode).substring(8, 24).getBytes(StandardCharsets.US_ASCII);
			rssi = -42 - 7 * index;
			cdAccess = (1 << n) - 1;
			for (int i = 0; i < 16; i++) {
				modes[i] = (byte) (i < n ? 1 : 0);
				outputs[i] = (byte) (i < n ? 0 : 0xff);
			}
			for (int i = 0; i < 20; i++) {
				slots[i] = new byte[n == 1 ? 9 : 11];
				slots[i][0] = (byte) i;
			}
		}

		static byte[] versionBytes(String v) {
			String[] p = v.split("\\.");
			byte[] b = new byte[p.length];
			for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i]);
			return b;
		}

		String versionText() {
			StringBuilder s = new StringBuilder();
			for (byte b : version) s.append(s.length() == 0 ? "" : ".").append(String.format("%02d", b));
			return s.toString();
		}

		LocalDateTime now() {
			return LocalDateTime.now().plus(Duration.ofMillis(clockOffset));
		}

		byte[] time() {
			LocalDateTime t = now();
			return new byte[] { (byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) t.getHour(),
					(byte) t.getMinute(), (byte) t.getSecond() };
		}

		boolean keyOk(byte[] f, int p) {
			return f.length >= p + 16 && Arrays.equals(Arrays.copyOfRange(f, p, p + 16), key);
		}

		byte[] searchReply() {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes(lenBytes(mac));
			b.writeBytes(lenBytes(productKey));
			b.writeBytes(lenBytes(did.getBytes(StandardCharsets.US_ASCII)));
			b.writeBytes(lenBytes(version));
			return frame(0x0003, b.toByteArray());
		}

		void reply(Out out, String via, byte[] f) {
			log(did + " " + via + " -> " + String.format("%04x ", cmd(f)) + hex(f));
			try {
				out.send(f);
			} catch (Exception e) {
				log(did + " " + via + " send failed: " + e);
			}
		}

		synchronized void handle(byte[] f, Out out, String via) {
			log(did + " " + via + " <- " + String.format("%04x ", cmd(f)) + hex(f));
			try {
				command(f, out, via);
			} catch (RuntimeException e) {
				log(did + " " + via + " bad frame: " + e);
			}
		}

		void command(byte[] f, Out out, String via) {
			int h = 8 + delta(f), c = cmd(f);
			boolean ok = keyOk(f, h);
			switch (c) {
			case 0x0002:
				reply(out, via, searchReply());
				break;
			case 0x0004:
				reply(out, via, frame(0x0005, lenBytes(passcode.getBytes(StandardCharsets.US_ASCII))));
				break;
			case 0x0006: {
				String pc = new String(f, h + 2, Math.min(u16(f, h), f.length - h - 2), StandardCharsets.US_ASCII);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(pc.equals(passcode) ? 0 : 1);
				b.writeBytes(time());
				reply(out, via, frame(0x0007, b.toByteArray()));
				break;
			}
			case 0x0008: {
				if (ok) {
					LocalDateTime t = LocalDateTime.of(2000 + f[h + 16], f[h + 17], f[h + 18], f[h + 19], f[h + 20], f[h + 21]);
					clockOffset = Duration.between(LocalDateTime.now(), t).toMillis();
					zone = f[h + 22];
					lastTick = 0;
					log(did + " clock set to " + t + " (zone " + zone + ")");
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(ok ? 0 : 1);
				b.writeBytes(time());
				reply(out, via, frame(0x0009, b.toByteArray()));
				break;
			}
			case 0x000A: {
				int num = f[h + 16] & 0xff;
				byte[] name = Arrays.copyOfRange(f, h + 19, Math.min(f.length, h + 19 + u16(f, h + 17)));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(ok ? 0 : 1);
				b.write(num);
				b.writeBytes(lenBytes(name));
				reply(out, via, frame(0x000B, b.toByteArray()));
				break;
			}
			case 0x000C:
				if (ok) {
					sntp = f[h + 16] != 0;
					if (sntp) clockOffset = 0;
					lastTick = 0;
				}
				reply(out, via, frame(0x000D, new byte[] { (byte) (ok ? 0 : 1), (byte) (sntp ? 1 : 0) }));
				break;
			case 0x000E:
				reply(out, via, frame(0x000F, new byte[0]));
				break;
			case 0x0010: {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				state(b, true);
				b.write(mqttEnabled ? 1 : 0);
				reply(out, via, frame(0x0011, b.toByteArray()));
				break;
			}
			case 0x0012:
				if (ok) {
					mqttEnabled = f[h + 16] != 0;
					thread(this::mqttApply);
				}
				reply(out, via, frame(0x0013, new byte[] { (byte) (ok ? 0 : 1) }));
				break;
			case 0x0016:
				if (ok) {
					update(new String(f, h + 18, Math.min(u16(f, h + 16), f.length - h - 18), StandardCharsets.UTF_8), out, via);
				} else {
					reply(out, via, frame(0x0017, new byte[] { 3, 0 }));
				}
				break;
			case 0x0018:
				// Signal strength here is not measured. It starts at -42 minus 7 for each plug
				// before it in the file, and each 0x0018 request moves it by a random step of -2
				// to +2, clamped to -90..-30. A real radio reports the signal it actually
				// receives.
				rssi = Math.max(-90, Math.min(-30, rssi + ThreadLocalRandom.current().nextInt(-2, 3)));
				reply(out, via, frame(0x0019, new byte[] { (byte) rssi }));
				break;
			case 0x0093:
				control(f, h, ok, out, via);
				break;
			default:
				log(did + " " + via + " unknown command " + c);
			}
		}

		// time, then mode and output; a dual plug: 16 modes, 16 outputs and, where asked, its plug count
		void state(ByteArrayOutputStream b, boolean count) {
			b.writeBytes(time());
			if (n == 1) {
				b.write(modes[0]);
				b.write(outputs[0]);
			} else {
				b.writeBytes(modes);
				b.writeBytes(outputs);
				if (count) {
					b.write(n);
				}
			}
		}

		// 0x93: key(16), sn(4), 01, action, body; 0x94: sn(4), 01, action+1, result (0 ok), body
		void control(byte[] f, int h, boolean ok, Out out, String via) {
			int act = f[h + 21] & 0xff, p = h + 22, all = (1 << n) - 1;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (ok) {
				switch (act) {
				case 1:
					state(b, false);
					b.write(mqttEnabled ? 1 : 0);
					b.writeBytes(lenBytes(version));
					break;
				case 3:
					for (byte[] s : slots) b.writeBytes(s);
					b.writeBytes(cdDelay);
					b.writeBytes(cdDuration);
					b.write(cdMode);
					b.write(cdOutput);
					if (n == 2) b.writeBytes(new byte[] { (byte) (cdAccess >> 8), (byte) cdAccess });
					break;
				case 5: {
					int mode = f[p] & 0xff, output = f[p + 1] & 0xff, access = n == 1 ? 1 : u16(f, p + 2);
					setMode(access & all, mode, output);
					b.writeBytes(time());
					b.write(mode);
					b.write(output);
					b.writeBytes(new byte[] { (byte) (access >> 8), (byte) access });
					break;
				}
				case 7: {
					int count = f[p] & 0xff, size = slots[0].length;
					for (int i = 0; i < count && p + 1 + (i + 1) * size <= f.length; i++) {
						byte[] s = Arrays.copyOfRange(f, p + 1 + i * size, p + 1 + (i + 1) * size);
						if ((s[0] & 0xff) < 20) slots[s[0]] = s;
					}
					b.write(20);
					for (byte[] s : slots) b.writeBytes(s);
					break;
				}
				case 9:
					cdDelay = Arrays.copyOfRange(f, p, p + 2);
					cdDuration = Arrays.copyOfRange(f, p + 2, p + 4);
					cdMode = f[p + 4] & 0xff;
					cdOutput = f[p + 5] & 0xff;
					if (n == 2) cdAccess = u16(f, p + 6);
					b.writeBytes(cdDelay);
					b.writeBytes(cdDuration);
					b.write(cdMode);
					b.write(cdOutput);
					if (n == 2) b.writeBytes(new byte[] { (byte) (cdAccess >> 8), (byte) cdAccess });
					break;
				default:
					ok = false;
				}
			}
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			r.writeBytes(Arrays.copyOfRange(f, h + 16, h + 20));
			r.writeBytes(new byte[] { 1, (byte) (act + 1), (byte) (ok ? 0 : 1) });
			if (ok) r.writeBytes(b.toByteArray());
			reply(out, via, frame(0x0094, r.toByteArray()));
		}

		// mode 0 manual, 1 schedules, 2 countdown; output 0xff leaves the output as it is
		void setMode(int access, int mode, int output) {
			for (int i = 0; i < n; i++) {
				if ((access >> i & 1) == 0) continue;
				modes[i] = (byte) mode;
				if (output != 0xff) outputs[i] = (byte) output;
			}
			if (mode == 2) {
				cdRunning |= access;
				cdStart = System.currentTimeMillis();
				cdPhase = 0;
				log(did + " countdown started on channels " + cdRunning + ": delay " + cdDelay[0] + ":" + cdDelay[1] + ", duration "
						+ cdDuration[0] + ":" + cdDuration[1] + ", then output " + cdOutput + " mode " + cdMode);
			} else {
				cdRunning &= ~access;
			}
			tick();
		}

		void setOutputs(int access, int output, String why) {
			for (int i = 0; i < n; i++) if ((access >> i & 1) != 0) outputs[i] = (byte) output;
			log(did + " " + why + ": channels " + access + " output " + output);
		}

		synchronized void tick() {
			if (!provisioned) return;
			if (cdRunning != 0) {
				long el = System.currentTimeMillis() - cdStart;
				long delay = (cdDelay[0] * 3600L + cdDelay[1] * 60L) * 1000, dur = (cdDuration[0] * 3600L + cdDuration[1] * 60L) * 1000;
				if (cdPhase == 0 && el >= delay) {
					cdPhase = 1;
					setOutputs(cdRunning, cdOutput == 0 ? 1 : 0, "countdown running");
				}
				if (el >= delay + dur) {
					setOutputs(cdRunning, cdOutput, "countdown done");
					for (int i = 0; i < n; i++) if ((cdRunning >> i & 1) != 0) modes[i] = (byte) cdMode;
					cdRunning = 0;
				}
			}
			long t = now().toEpochSecond(ZoneOffset.UTC);
			if (lastTick == 0 || t - lastTick > 10 || t < lastTick) lastTick = t;
			for (long s = lastTick + 1; s <= t; s++) {
				LocalDateTime at = LocalDateTime.ofEpochSecond(s, 0, ZoneOffset.UTC);
				int sod = at.toLocalTime().toSecondOfDay(), day = at.getDayOfWeek().getValue() - 1;
				for (byte[] sl : slots) {
					int en = sl[7] & 0xff, start = sl[1] * 3600 + sl[2] * 60 + sl[3], end = sl[4] * 3600 + sl[5] * 60 + sl[6];
					if ((en & 0x80) == 0 || start == end || ((en & 0x7f) != 0 && (en >> day & 1) == 0)) continue;
					int access = (n == 1 ? 1 : u16(sl, 9)) & (1 << n) - 1, ch = 0;
					for (int i = 0; i < n; i++) if ((access >> i & 1) != 0 && modes[i] == 1) ch |= 1 << i;
					if (ch == 0) continue;
					if (sod == start) setOutputs(ch, sl[8] == 0 ? 1 : 0, "schedule " + sl[0] + " start");
					if (sod == end) {
						setOutputs(ch, sl[8], "schedule " + sl[0] + " end");
						if ((en & 0x7f) == 0) sl[7] = 0;
					}
				}
			}
			lastTick = t;
		}

		// fetches the firmware and writes it, reporting 0x0017 (state 02 upgrading, ratio; 03 failed) to the requester; the new version is the
		// one in the file's first line "FIRMWARE <product key> <version>", else the one in its name
		void update(String url, Out out, String via) {
			log(did + " firmware update from " + url);
			new Thread(() -> {
				try {
					reply(out, via, frame(0x0017, new byte[] { 2, 0 }));
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(20000);
					if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
					byte[] fw;
					try (InputStream in = c.getInputStream()) {
						fw = in.readAllBytes();
					}
					if (c.getContentLengthLong() >= 0 && fw.length != c.getContentLengthLong()) throw new IOException("got " + fw.length + " bytes");
					String head = new String(fw, 0, Math.min(fw.length, 80), StandardCharsets.ISO_8859_1);
					Matcher h = Pattern.compile("^FIRMWARE (\\S+) (\\d{2}(\\.\\d{2}){3})\n").matcher(head);
					Matcher m = Pattern.compile("(\\d{2}(\\.\\d{2}){3})[^/]*$").matcher(new URL(url).getPath());
					boolean hd = h.find();
					if (hd && !h.group(1).equals(new String(productKey, StandardCharsets.US_ASCII))) throw new IOException("firmware for product " + h.group(1));
					if (!hd && !m.find()) throw new IOException("no version in the file or its name");
					// The downloaded image is checked for its length, product key and version, but
					// its bytes are never stored. The 10 to 90 progress reports are paced only by
					// 150 ms sleeps, and the update just replaces the version bytes. A real plug
					// writes the image to its memory before it reports 100.
					for (int r = 10; r < 100; r += 10) {
						Thread.sleep(150);
						reply(out, via, frame(0x0017, new byte[] { 2, (byte) r }));
					}
					synchronized (this) {
						version = versionBytes(hd ? h.group(2) : m.group(1));
					}
					log(did + " firmware " + fw.length + " bytes written, version now " + versionText());
					reply(out, via, frame(0x0017, new byte[] { 2, 100 }));
				} catch (Exception e) {
					log(did + " firmware update failed: " + e);
					reply(out, via, frame(0x0017, new byte[] { 3, 0 }));
				}
			}).start();
		}

		void start() throws IOException {
			if (tcpStarted) return;
			tcpStarted = true;
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(ip, 12416));
			thread(() -> {
				while (true) {
					Socket s = ss.accept();
					String via = "tcp/" + s.getInetAddress().getHostAddress() + ":" + s.getPort();
					log(did + " " + via + " connected");
					thread(() -> {
						OutputStream os = s.getOutputStream();
						Out out = f -> {
							synchronized (os) {
								os.write(f);
								os.flush();
							}
						};
						try (s) {
							while (true) handle(readFrame(s.getInputStream()), out, via);
						} catch (IOException e) {
							log(did + " " + via + " closed");
						}
					});
				}
			});
			thread(this::mqttApply);
		}

		void mqttApply() throws Exception {
			synchronized (mqttLock) {
				if (mqttEnabled && mqtt == null) {
					MqttClient c = new MqttClient(BROKER, "plug-" + did, new MemoryPersistence());
					c.setCallback(new MqttCallbackExtended() {
						public void connectComplete(boolean reconnect, String uri) {
							try {
								c.subscribe("app2device/" + did, 1);
								log(did + " mqtt connected to " + uri + ", subscribed app2device/" + did);
							} catch (MqttException e) {
								log(did + " mqtt subscribe failed: " + e);
							}
						}

						public void connectionLost(Throwable e) {
							log(did + " mqtt connection lost: " + e);
						}

						public void messageArrived(String topic, MqttMessage m) {
							byte[] f = m.getPayload();
							mqttWork.execute(() -> handle(f, x -> c.publish("device2app/" + did, x, 0, false), "mqtt"));
						}

						public void deliveryComplete(IMqttDeliveryToken t) {
						}
					});
					MqttConnectOptions o = new MqttConnectOptions();
					o.setAutomaticReconnect(true);
					o.setCleanSession(true);
					while (mqttEnabled && mqtt == null) {
						try {
							c.connect(o);
							mqtt = c;
						} catch (MqttException e) {
							Thread.sleep(2000);
						}
					}
				} else if (!mqttEnabled && mqtt != null) {
					mqtt.disconnect();
					mqtt.close();
					mqtt = null;
					log(did + " mqtt off");
				}
			}
		}
	}

	interface Loop { void run() throws Exception; }

	static void thread(Loop l) {
		new Thread(() -> {
			try {
				l.run();
			} catch (Exception e) {
				log("thread ended: " + e);
			}
		}).start();
	}

	static void provision(DatagramSocket s, DatagramPacket p) throws Exception {
		String[] w = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
		log("provisioning packet from " + p.getSocketAddress() + ": ssid " + w[0] + (w.length > 2 ? ", bssid " + w[2] : ""));
		for (Plug pl : plugs) {
			synchronized (pl) {
				if (pl.provisioned) continue;
				pl.provisioned = true;
			}
			byte[] a = (hex(pl.mac) + "\n" + pl.ip).getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
			log(pl.did + " joined " + w[0] + " as " + pl.ip + ", answered " + hex(pl.mac));
			pl.start();
			InetSocketAddress phone = new InetSocketAddress(p.getAddress(), 2415);
			thread(() -> {
				for (int i = 0; i < 3; i++) {
					Thread.sleep(2000);
					pl.reply(udpOut(pl.socket, phone), "udp/" + phone.getAddress().getHostAddress() + ":2415", pl.searchReply());
				}
			});
		}
	}

	public static void main(String[] args) throws Exception {
		String json = Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/devices.json"));
		Matcher obj = Pattern.compile("\\{[^{}]*\\}").matcher(json);
		while (obj.find()) {
			Map<String, String> m = new HashMap<>();
			Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,\\s}]+))").matcher(obj.group());
			while (kv.find()) m.put(kv.group(1), kv.group(2) != null ? kv.group(2) : kv.group(3));
			plugs.add(new Plug(m, plugs.size()));
		}
		DatagramSocket all = udp("0.0.0.0", 12414);
		for (Plug p : plugs) {
			p.socket = udp(p.ip, 12414);
			thread(() -> {
				byte[] buf = new byte[2048];
				while (true) {
					DatagramPacket d = new DatagramPacket(buf, buf.length);
					p.socket.receive(d);
					if (!p.provisioned) continue;
					byte[] f = Arrays.copyOf(d.getData(), d.getLength());
					p.handle(f, udpOut(p.socket, d.getSocketAddress()), "udp/" + d.getAddress().getHostAddress() + ":" + d.getPort());
				}
			});
			if (p.provisioned) p.start();
			log(p.did + " " + (p.n == 1 ? "single" : "dual") + " plug at " + p.ip + ", version " + p.versionText()
					+ (p.provisioned ? "" : ", waiting for Wi-Fi provisioning on udp 18266"));
		}
		thread(() -> {
			byte[] buf = new byte[2048];
			while (true) {
				DatagramPacket d = new DatagramPacket(buf, buf.length);
				all.receive(d);
				byte[] f = Arrays.copyOf(d.getData(), d.getLength());
				int c = cmd(f), h = 8 + delta(f);
				for (Plug p : plugs) {
					if (p.provisioned && (c == 0x0002 || c == 0x0010 || p.keyOk(f, h))) {
						p.handle(f, udpOut(p.socket, d.getSocketAddress()), "udp*/" + d.getAddress().getHostAddress() + ":" + d.getPort());
					}
				}
			}
		});
		DatagramSocket prov = udp("0.0.0.0", 18266);
		thread(() -> {
			byte[] buf = new byte[2048];
			while (true) {
				DatagramPacket d = new DatagramPacket(buf, buf.length);
				prov.receive(d);
				provision(prov, d);
			}
		});
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> plugs.forEach(Plug::tick), 1, 1, TimeUnit.SECONDS);
		log("plugs ready: udp 12414, tcp 12416, provisioning udp 18266, broker " + BROKER);
	}
}
