package com.solraren.ainuo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.solraren.ainuo.web.WebApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void eachChunkIsAnsweredWithItsTagAndOnlyInOrder() throws Exception {
		WebApi api = new WebApi();
		// "++++" and "////=" come through the raw body as sent.
		byte[] first = { (byte) 0xfb, (byte) 0xef, (byte) 0xbe };
		byte[] second = { (byte) 0xff, (byte) 0xff, (byte) 0xff, 7 };
		assertEquals(0, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(first, Base64.DEFAULT).trim(), 0));
		assertEquals(-1, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(second, Base64.DEFAULT).trim(), 2));
		assertEquals(1, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(second, Base64.DEFAULT).trim(), 1));
		assertEquals(-1, api.uploadFile("1001", 2, "t.jpg", "not*base64", 2));
		assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xef, (byte) 0xbe, (byte) 0xff, (byte) 0xff, (byte) 0xff, 7 },
				fetch(StubServer.BASE + "files/t.jpg"));

		// A file of more than one 250 KB chunk is sent whole and served back under its name.
		byte[] sound = new byte[300 * 1024];
		new Random(5).nextBytes(sound);
		File file = File.createTempFile("sound", ".amr");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(sound);
		}
		String name = new FileUploadSound().readFileUpload(file.getPath(), 0, 3, "", "1001");
		assertArrayEquals(sound, fetch(StubServer.BASE + "files/" + name));
	}

}
