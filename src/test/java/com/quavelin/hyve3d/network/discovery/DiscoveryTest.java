package com.quavelin.hyve3d.network.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Service discovery as NetworkServiceManager.start() and NetworkServiceDiscoverer.discover() run
 * it, on a free UDP port of this machine instead of the fixed discovery port, and with the request
 * sent to this machine instead of broadcast.
 */
@Timeout(30)
class DiscoveryTest {

	@Test
	void lookupFindsTheRegisteredServiceAndNothingElse() throws Exception {
		NetworkServiceManager manager = new NetworkServiceManager();
		manager.registerService(NetworkServiceManager.SERVICE_HUBNODE_HOST, "127.0.0.1", 8954);
		manager.registerService(NetworkServiceManager.SERVICE_SATELLITE_FAB8, "127.0.0.1");
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		// The request goes to this machine instead of the network's broadcast address.
		System.setProperty("hyve.discovery.address", "127.0.0.1");
		DiscoveryServerThread server = new DiscoveryServerThread(manager, NetworkServiceManager.multicastAddressGroup, port);
		server.start();
		try {
			Thread.sleep(200); // let the server bind before the request goes out
			List<ServerEntry> hosts = discover(port, NetworkServiceManager.SERVICE_HUBNODE_HOST);
			assertEquals(1, hosts.size());
			assertEquals("127.0.0.1", hosts.get(0).getAddress());
			assertEquals(8954, hosts.get(0).getPort());

			assertTrue(discover(port, "no_such_service").isEmpty());
		} finally {
			server.interrupt();
			server.join(5000);
		}
	}

	private static List<ServerEntry> discover(int port, String serviceId) throws Exception {
		CompletableFuture<List<ServerEntry>> found = new CompletableFuture<>();
		new DiscoveryClientThread(NetworkServiceManager.multicastAddressGroup, port, serviceId,
				services -> found.complete(new ArrayList<>(services))).start();
		return found.get(20, TimeUnit.SECONDS);
	}
}
