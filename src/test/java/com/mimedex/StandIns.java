/*
 * Drives the cloud's HTTP form endpoints the way the app does, so tests can create users, bind and
 * unbind plugs and fetch verification codes outside the UI. post builds and sends the form, and
 * postSigned adds the USER_ID, random and tokenId fields to it. register chains identifyUser, the
 * logged code and registe. The counter serial feeds both the random values and new user names.
 * waitFor and closeLinks deal with the main looper and with the app's static connections between
 * tests.
 */
package com.mimedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mimedex.params.AppVariant;
import com.mimedex.params.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: talks to the stand-ins that stubs/start.sh runs, and pumps the main looper. */
public final class StandIns {
	/**
	 * Plug IDs the tests use as a single-output plug, a dual-output plug and one waiting for
	 * Wi-Fi.
	 */
	public static final String SINGLE = "CT1A2B3C4D5E0011", DUAL = "CT1A2B3C4D5E0012", WAITING = "CT1A2B3C4D5E0013";
	private static final String API = "http://www.appserver.example:8080/chinatimer/mobile/galnetec_";
	private static long serial = System.currentTimeMillis() % 100000000;

	private StandIns() {
	}

	/** POSTs a form to the cloud, name/value pairs, and returns its answer. */
	public static String post(String endpoint, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are read two at a time, name then value, and only values are URL-encoded. An odd
		// count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(API + endpoint).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString("UTF-8");
		}
	}

	/** POSTs a call that the cloud authorises with random and tokenId. */
	public static String postSigned(String endpoint, String user, String password, String... pairs) throws Exception {
		// The tokenId the cloud checks is the MD5 of user, password and this random, concatenated
		// in that order.
		String random = String.valueOf(serial++);
		String[] all = new String[pairs.length + 6];
		System.arraycopy(pairs, 0, all, 0, pairs.length);
		all[pairs.length] = "USER_ID";
		all[pairs.length + 1] = user;
		all[pairs.length + 2] = "random";
		all[pairs.length + 3] = random;
		all[pairs.length + 4] = "tokenId";
		all[pairs.length + 5] = MD5Util.MD5(user + password + random);
		return post(endpoint, all);
	}

	/** A user name nobody has used yet. */
	public static String newEmail() {
		return "user" + (serial++) + "@example.com";
	}

	/** The last verification code the cloud "sent" to the user, read from its log. */
	public static String lastCode(String user) throws Exception {
		String code = null;
		// The whole log is read on every call, so this must run after the request that logs the
		// code.
		List<String> lines = Files.readAllLines(Paths.get("target/stubs/cloud.log"));
		for (String line : lines) {
			// The code is the third space-separated field, and the last matching line wins, so the
			// newest code is returned. With no match the result is null.
			if (line.startsWith("CODE " + user + " ")) {
				code = line.split(" ")[2];
			}
		}
		return code;
	}

	/** Registers a new user through the cloud's own forms, as the register screen does. */
	public static String register(String password) throws Exception {
		String user = newEmail();
		// identifyUser must come first: it makes the cloud log the code that registe then needs.
		post("identifyUser", "USER_ID", user, "region_code", "86", "language", "en");
		post("registe", "USER_ID", user, "identify_code", lastCode(user), "passcode", password, "mobileId", "test");
		return user;
	}

	/** Binds a plug to the user on the cloud. */
	public static void bind(String user, String password, String did) throws Exception {
		postSigned("BindingDevice", user, password, "DID", did);
	}

	/** Unbinds the user's plugs so that the next test can bind them. */
	public static void unbind(String user, String password, String... dids) throws Exception {
		for (String did : dids) {
			// Clearing USER_NAME through updateDevice releases the plug; one call is made per DID.
			postSigned("updateDevice", user, password, "deviceJson", "{\"DID\":\"" + did + "\",\"USER_NAME\":\"\"}");
		}
	}

	/** Pumps the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (true) {
			// The looper is idled before the first check, so the condition is tested at least once
			// even with millis 0. False comes back only after the deadline has passed.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Closes the app's links that live in static fields, so the next test can open them again. */
	public static void closeLinks() {
		// Each link is stopped and its field nulled so the app builds a new one; a field that is
		// already null is skipped.
		if (AppVariant.umReceivePoolUdp != null) {
			AppVariant.umReceivePoolUdp.stop();
			AppVariant.umReceivePoolUdp = null;
		}
		if (AppVariant.umMqtt != null) {
			AppVariant.umMqtt.stop();
			AppVariant.umMqtt = null;
		}
		if (AppVariant.mTcPorMQTTInterface != null) {
			AppVariant.mTcPorMQTTInterface.stop();
			AppVariant.mTcPorMQTTInterface = null;
		}
	}
}
