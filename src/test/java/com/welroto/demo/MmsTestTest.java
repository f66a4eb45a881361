/*
 * Exercises MmsTest's file packing, Base64 helpers and form posting against a loopback HTTP
 * server. serve records the URL-decoded form in a map the test owns and aims mms.url at it. unpack
 * reverses the packed file list so contents compare per name. Sending tests stop the server in
 * finally before asserting on the form.
 */
package com.welroto.demo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class MmsTestTest {
	/**
	 * JUnit gives each test a fresh empty folder and deletes it afterwards, so only that test's
	 * files get packed.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// The cast wraps past 127, so for example index 200 becomes -56, covering negative byte
		// values.
		for (int i = 0; i < n; i++) b[i] = (byte) i;
		return b;
	}

	/** Splits what readByFolderUrl packs: name, zero byte, 4-byte little-endian length, bytes. */
	static Map<String, byte[]> unpack(byte[] all) {
		Map<String, byte[]> m = new HashMap<>();
		ByteBuffer buf = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
		while (buf.hasRemaining()) {
			StringBuilder name = new StringBuilder();
			for (byte c; (c = buf.get()) != 0;) name.append((char) c);
			byte[] data = new byte[buf.getInt()];
			buf.get(data);
			m.put(name.toString(), data);
		}
		return m;
	}

	/** A gateway on 127.0.0.1 that keeps the posted form, URL-decoded, and answers two lines; mms.url points at it. */
	static HttpServer serve(Map<String, String> form) throws IOException {
		// Port 0 asks the system for a free port, which is read back after start.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mms.aspx", ex -> {
			String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "utf-8")).readLine();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
			}
			byte[] out = "ok\nline2\n".getBytes("utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		System.setProperty("mms.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/mms.aspx");
		return server;
	}

	@Test
	public void readByFolderUrlPacksEveryFile() throws Exception {
		// 300 needs two bytes, so its length field reads 2C 01 00 00, low byte first.
		Files.write(tmp.newFile("big.bin").toPath(), bytes(300));
		Files.write(tmp.newFile("a.txt").toPath(), bytes(3));
		Map<String, byte[]> m = unpack(MmsTest.readByFolderUrl(tmp.getRoot().getPath()));
		assertEquals(2, m.size());
		assertArrayEquals(bytes(300), m.get("big.bin"));
		assertArrayEquals(bytes(3), m.get("a.txt"));
		assertArrayEquals(bytes(300), MmsTest.readFile(tmp.getRoot() + File.separator + "big.bin"));
		// An empty path is expected to end in NullPointerException from both readers.
		assertThrows(NullPointerException.class, () -> MmsTest.readByFolderUrl(""));
		assertThrows(NullPointerException.class, () -> MmsTest.readFile(""));
	}

	@Test
	public void base64RoundTripsWrapsAndRejectsBadText() {
		String s = MmsTest.EncodeBase64(bytes(58));
		// 58 bytes make 20 groups of four, 80 characters, longer than a 76-character MIME line, so
		// a break is expected.
		assertTrue(s.contains("\n"));
		assertArrayEquals(bytes(58), MmsTest.DecodeBase64(s));
		// A lone character cannot be Base64; null is expected, not an exception.
		assertNull(MmsTest.DecodeBase64("a"));
	}

	@Test
	public void sendMmsPostsTheFormAndJoinsTheReply() throws Exception {
		Map<String, String> form = new HashMap<>();
		HttpServer server = serve(form);
		try {
			// The two reply lines are expected back joined with no separator; the ampersand and
			// Chinese subject test the form encoding.
			assertEquals("okline2", MmsTest.SendMms("u1", "a1", "secret", "13800000000", "hi & 你好", "YWJj", "", ""));
		} finally {
			server.stop(0);
		}
		assertEquals("send", form.get("action"));
		assertEquals("u1", form.get("userid"));
		assertEquals("a1", form.get("account"));
		// The password is expected as the 32-digit MD5 hex of "secret", not the plain text.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", form.get("password"));
		assertEquals("13800000000", form.get("mobile"));
		assertEquals("hi & 你好", form.get("subject"));
		assertEquals("YWJj", form.get("content"));
		// the server is stopped: nothing listens there now
		assertEquals("", MmsTest.SendMms("u1", "a1", "secret", "13800000000", "hi", "YWJj", "", ""));
	}

	@Test
	public void mainPostsEveryFileOfSample() throws Exception {
		Map<String, String> form = new HashMap<>();
		HttpServer server = serve(form);
		try {
			MmsTest.main(new String[] {"u1", "a1", "p1", "13800000000", "hello"});
		} finally {
			server.stop(0);
		}
		assertEquals("u1", form.get("userid"));
		assertEquals("13800000000", form.get("mobile"));
		assertEquals("hello", form.get("subject"));
		// The content carries line breaks, so the MIME decoder, which ignores them, is needed.
		Map<String, byte[]> m = unpack(Base64.getMimeDecoder().decode(form.get("content")));
		// Relative path: a sample folder must exist in the working directory.
		File[] files = new File("sample").listFiles();
		assertEquals(files.length, m.size());
		for (File f : files) assertArrayEquals(Files.readAllBytes(f.toPath()), m.get(f.getName()));
	}
}
