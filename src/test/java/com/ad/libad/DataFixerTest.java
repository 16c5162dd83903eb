/*
 * Checks how DataFixer.fixData treats the app's cached JSON file under external storage, with
 * answers served by a JDK HttpServer on a loopback port. Each test sets answer, calls fixData,
 * then checks the file's text and the request paths the server recorded. A missing or unparsable
 * file is fetched again, while a valid file, a non-JSON answer or unmounted storage leave the
 * request count and file as asserted.
 */
package com.ad.libad;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import com.sun.net.httpserver.HttpServer;
import host.GdxTestRunner;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** DataFixer.fixData refreshes the ad library's cached data file, fetched from a server on this machine. */
@RunWith(GdxTestRunner.class)
public class DataFixerTest {
	/**
	 * Its package name names both the cached file and the requested path.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> requests = new ArrayList<>();
	/**
	 * The handler reads this on each request, so a test sets it before calling fixData.
	 */
	private String answer;
	private HttpServer server;
	private File data;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back for cd.base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Paths are kept in order, so tests count requests and check the first one.
			requests.add(exchange.getRequestURI().getPath());
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("cd.base", "http://127.0.0.1:" + server.getAddress().getPort());
		// Storage starts mounted; the last test unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = new File(new File(Environment.getExternalStorageDirectory(), ".androidcached"),
				context.getPackageName() + ".json");
	}

	@After
	public void tearDown() {
		System.clearProperty("cd.base");
		server.stop(0);
	}

	private String text() throws Exception {
		return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void missingOrInvalidFileIsFetchedAgain() throws Exception {
		answer = "{\"ads\":1}";
		DataFixer.fixData(context);
		assertEquals(answer, text());
		assertEquals("/u/" + com.ad.myad.DataConstant.PREFIX_HOSTS[0] + "/GameVersion2.0/" + context.getPackageName() + ".json",
				requests.get(0));

		// Unparsable content makes fixData fetch the file again.
		Files.write(data.toPath(), "{broken".getBytes(StandardCharsets.UTF_8));
		answer = "{\"ads\":2}";
		DataFixer.fixData(context);
		assertEquals(answer, text());
		assertEquals(2, requests.size());
	}

	@Test
	public void validFileOrBadAnswerOrNoStorageLeavesItAlone() throws Exception {
		answer = "not json";
		DataFixer.fixData(context);
		assertEquals(1, requests.size());
		assertFalse("a bad answer is not kept", data.exists());

		// A valid file already in place means no request and unchanged text.
		Files.write(data.toPath(), "{\"ads\":0}".getBytes(StandardCharsets.UTF_8));
		answer = "{\"ads\":3}";
		DataFixer.fixData(context);
		assertEquals(1, requests.size());
		assertEquals("{\"ads\":0}", text());

		data.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DataFixer.fixData(context);
		assertEquals(1, requests.size());
		assertFalse(data.exists());
	}
}
