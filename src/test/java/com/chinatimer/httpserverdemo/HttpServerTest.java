/*
 * Serves a random 5000-byte temp file through HttpServer on port 8080 of the host address and
 * checks that the bytes come back unchanged. It also checks that a path with no file behind it
 * answers 404. The server is stopped and the file deleted in finally, even when an assertion
 * fails.
 */
package com.chinatimer.httpserverdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mimedex.params.ToolParams;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware hand-over server: the request path is a file's absolute path (the job test's plugs fetch from the cloud). */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

	@Test
	public void servesTheFileAtTheRequestPath() throws Exception {
		byte[] firmware = new byte[5000];
		// The fixed seed gives the same content on every run.
		new Random(7).nextBytes(firmware);
		File file = File.createTempFile("upgrade", ".bin");
		Files.write(file.toPath(), firmware);
		HttpServer server = new HttpServer();
		server.start();
		try {
			String url = "http://" + ToolParams.getHostIP() + ":8080" + file.getAbsolutePath();
			try (InputStream in = new URL(url).openStream()) {
				assertArrayEquals(firmware, in.readAllBytes());
			}
			// Appending a suffix to the absolute path names a file that does not exist.
			assertEquals(404, ((HttpURLConnection) new URL(url + ".gone").openConnection()).getResponseCode());
		} finally {
			server.stop();
			file.delete();
		}
	}
}
