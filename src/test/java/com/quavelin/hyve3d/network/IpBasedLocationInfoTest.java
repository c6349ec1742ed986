package com.quavelin.hyve3d.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.quavelin.utils.network.NetworkUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * NetworkUtil.getIpBasedLocationInfo asks the geolocation service that the setting
 * hyve.geolocation.address names for each address; served here by a tiny HTTP handler.
 */
@Timeout(20)
class IpBasedLocationInfoTest {

	@Test
	void asksTheServiceForEachAddressAndGivesEmptyPlacesWhenItIsGone() throws Exception {
		Map<String, String> answers = Map.of(
				"/json/192.0.2.7", "{\"ip\":\"192.0.2.7\",\"city\":\"Amsterdam\",\"country_name\":\"Netherlands\"}",
				"/json/198.51.100.9", "{\"ip\":\"198.51.100.9\",\"city\":\"Lyon\",\"country_name\":\"France\"}");
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/json/", exchange -> {
			byte[] body = answers.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		service.start();
		System.setProperty("hyve.geolocation.address", "127.0.0.1:" + service.getAddress().getPort());

		assertEquals(answers.get("/json/192.0.2.7"), NetworkUtil.getIpBasedLocationInfo("192.0.2.7"));
		assertEquals(answers.get("/json/198.51.100.9"), NetworkUtil.getIpBasedLocationInfo("198.51.100.9"));

		service.stop(0);
		JSONObject none = new JSONObject(NetworkUtil.getIpBasedLocationInfo("192.0.2.7"));
		assertEquals("192.0.2.7", none.getString("ip"));
		assertEquals("", none.getString("city"));
	}
}
