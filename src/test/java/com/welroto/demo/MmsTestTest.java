package com.welroto.demo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MmsTestTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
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

	@Test
	public void readByFolderUrlPacksEveryFile() throws Exception {
		Files.write(tmp.newFile("big.bin").toPath(), bytes(300));
		Files.write(tmp.newFile("a.txt").toPath(), bytes(3));
		Map<String, byte[]> m = unpack(MmsTest.readByFolderUrl(tmp.getRoot().getPath()));
		assertEquals(2, m.size());
		assertArrayEquals(bytes(300), m.get("big.bin"));
		assertArrayEquals(bytes(3), m.get("a.txt"));
		assertArrayEquals(bytes(300), MmsTest.readFile(tmp.getRoot() + File.separator + "big.bin"));
		assertThrows(NullPointerException.class, () -> MmsTest.readByFolderUrl(""));
		assertThrows(NullPointerException.class, () -> MmsTest.readFile(""));
	}

	@Test
	public void base64RoundTripsWrapsAndRejectsBadText() {
		String s = MmsTest.EncodeBase64(bytes(58));
		assertTrue(s.contains("\n"));
		assertArrayEquals(bytes(58), MmsTest.DecodeBase64(s));
		assertNull(MmsTest.DecodeBase64("a"));
	}
}
