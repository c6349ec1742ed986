/*
 * Stand-in for the IP geolocation web service that NetworkUtil.getIpBasedLocationInfo asks (setting
 * hyve.geolocation.address): GET /json/IP answers a JSON object with the keys "ip", "city" and
 * "country_name" for that IPv4 address. There is no worldwide database here: the city and country
 * come from a small table of address ranges, locations.csv beside this file.
 */
package stubs.geolocation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves on the port (8080 unless given as the first argument) until it is stopped, with the
 * table stubs/java/stubs/geolocation/locations.csv of the start folder unless another file is
 * given as the second argument. A table line is "first address,last address,city,country"; an
 * address in no range gets empty city and country.
 */
public class GeoLocationService {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/java/stubs/geolocation/locations.csv";
		List<String[]> table = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				table.add(line.split("\\s*,\\s*"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/json/", exchange -> answer(exchange, table));
		server.start();
		System.out.println("geolocation stand-in on port " + port + " with " + table.size() + " ranges from " + file);
	}

	private static void answer(HttpExchange exchange, List<String[]> table) throws IOException {
		String ip = exchange.getRequestURI().getPath().substring("/json/".length());
		int status = 200;
		JSONObject info = new JSONObject();
		try {
			long address = toLong(ip);
			info.put("ip", ip);
			info.put("city", "");
			info.put("country_name", "");
			for (String[] row : table) {
				if (toLong(row[0]) <= address && address <= toLong(row[1])) {
					info.put("city", row[2]);
					info.put("country_name", row[3]);
					break;
				}
			}
		} catch (NumberFormatException e) {
			status = 400;
			info.put("error", "not an IPv4 address: " + ip);
		}
		System.out.println(ip + " -> " + info);
		byte[] body = info.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static long toLong(String ip) {
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			throw new NumberFormatException(ip);
		}
		long value = 0;
		for (String p : parts) {
			int b = Integer.parseInt(p);
			if (b < 0 || b > 255) {
				throw new NumberFormatException(ip);
			}
			value = value << 8 | b;
		}
		return value;
	}
}
