package com.quavelin.hyve3d.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The resource provider as Nina and HyveClientApplication start it, on a port of this machine:
 * shots registered as PNG or JPEG are served under their URL until they are forgotten.
 */
@Timeout(30)
class ResourceProviderTest {

	@Test
	void servesRegisteredImagesUntilForgotten() throws Exception {
		ResourceProvider provider = new ResourceProvider();
		provider.start("127.0.0.1", 41475);
		try {
			byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
			byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 4, 5 };
			provider.setImagePng("shot-1", png);
			provider.setImageJpeg("photo-1", jpeg);
			String pngUrl = provider.getUrlForResource("shot-1");
			String jpegUrl = provider.getUrlForResource("photo-1");
			assertEquals("http://127.0.0.1:41475/png/shot-1", pngUrl);

			HttpURLConnection c = get(pngUrl);
			assertEquals(200, c.getResponseCode());
			assertEquals("image/png", c.getContentType().split(";")[0]);
			assertArrayEquals(png, readAll(c));
			c = get(jpegUrl);
			assertEquals(200, c.getResponseCode());
			assertArrayEquals(jpeg, readAll(c));
			// the type in the URL must match the stored type
			assertEquals(415, get("http://127.0.0.1:41475/png/photo-1").getResponseCode());

			provider.forget("shot-1");
			assertEquals(404, get(pngUrl).getResponseCode());
			assertEquals(pngUrl, provider.getUrlForResource("shot-1"));
			assertEquals(200, get(jpegUrl).getResponseCode());
		} finally {
			provider.stop();
		}
	}

	/** Jetty starts on its own thread, so the first requests may come before it listens. */
	private static HttpURLConnection get(String url) throws Exception {
		while (true) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try {
				c.getResponseCode();
				return c;
			} catch (ConnectException notYetListening) {
				Thread.sleep(50);
			}
		}
	}

	private static byte[] readAll(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
