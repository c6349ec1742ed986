package com.quavelin.hyve3d.network.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Service discovery as NetworkServiceManager.start() and NetworkServiceDiscoverer.discover() run
 * it, on a free UDP port of this machine instead of the fixed discovery port, and with the request
 * sent to this machine instead of broadcast.
 */
@Timeout(30)
class DiscoveryTest {

	private final NetworkServiceManager manager = new NetworkServiceManager();
	private int port;
	private DiscoveryServerThread server;

	@BeforeEach
	void startServer() throws Exception {
		manager.registerService(NetworkServiceManager.SERVICE_HUBNODE_HOST, "127.0.0.1", 8954);
		manager.registerService(NetworkServiceManager.SERVICE_SATELLITE_FAB8, "127.0.0.1");
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		// The request goes to this machine instead of the network's broadcast address.
		System.setProperty("hyve.discovery.address", "127.0.0.1");
		server = new DiscoveryServerThread(manager, NetworkServiceManager.multicastAddressGroup, port);
		server.start();
		Thread.sleep(200); // let the server bind before the request goes out
	}

	@AfterEach
	void stopServer() throws Exception {
		server.interrupt();
		server.join(5000);
	}

	@Test
	void lookupFindsTheRegisteredServiceAndNothingElse() throws Exception {
		List<ServerEntry> hosts = discover(NetworkServiceManager.SERVICE_HUBNODE_HOST);
		assertEquals(1, hosts.size());
		assertEquals("127.0.0.1", hosts.get(0).getAddress());
		assertEquals(8954, hosts.get(0).getPort());

		assertTrue(discover("no_such_service").isEmpty());
	}

	/** Stop and a new Start of hosting, as HubNodeNetworkingController.closeHost and createHost do it. */
	@Test
	void hostIsGoneAfterStopAndListedOnceAfterANewStart() throws Exception {
		manager.unRegisterService(NetworkServiceManager.SERVICE_HUBNODE_HOST, 8954);
		assertTrue(discover(NetworkServiceManager.SERVICE_HUBNODE_HOST).isEmpty());

		manager.registerService(NetworkServiceManager.SERVICE_HUBNODE_HOST, "127.0.0.1", 8954);
		assertEquals(1, discover(NetworkServiceManager.SERVICE_HUBNODE_HOST).size());
	}

	private List<ServerEntry> discover(String serviceId) throws Exception {
		CompletableFuture<List<ServerEntry>> found = new CompletableFuture<>();
		new DiscoveryClientThread(NetworkServiceManager.multicastAddressGroup, port, serviceId,
				services -> found.complete(new ArrayList<>(services))).start();
		return found.get(20, TimeUnit.SECONDS);
	}
}
