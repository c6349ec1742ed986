package com.quavelin.hyve3d.hyve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.HubNodeInfo;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.HubNodeNetworkingController.HubCommunicationStyle;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;

/**
 * Two programs' hub networking in one JVM, wired as Nina, XApp and HyveClientApplication wire it:
 * a HubNode with a HubNodeNetworkingController (SPIDERMONKEY) over a SimpleSessionController each.
 * Program A hosts on loopback and shares its session, program B connects by host and port.
 */
@Timeout(30)
class HubNodeNetworkingControllerTest {

	private static final String HOST = "127.0.0.1";

	private Peer a;
	private Peer b;
	private boolean registryWasLocked;
	private Server satelliteLikeServer;

	/** One program's side: the objects the programs create for hub networking. */
	private static class Peer implements HyveNetworking.ConnectionEstablishListener, HyveNetworking.HostingEstablishListener {
		final SimpleSessionController repository = new SimpleSessionController();
		final HubNode node = new HubNode(UUID.randomUUID());
		final HubNodeNetworkingController net = new HubNodeNetworkingController(node, repository, new NetworkServiceManager());
		final CompletableFuture<HubConnection> lost = new CompletableFuture<>();
		final CompletableFuture<Void> shutdown = new CompletableFuture<>();
		final CompletableFuture<String> failed = new CompletableFuture<>();
		boolean hosting;
		boolean connected;

		Peer() throws Exception {
			net.setCommunicationStyle(HubCommunicationStyle.SPIDERMONKEY);
		}

		@Override
		public void onConnectionLost(HubConnection connection) {
			lost.complete(connection);
		}

		@Override
		public void onConnectionEstablished(HubNodeAddress address) {
			connected = true;
		}

		@Override
		public void onConnectionFailed(String hubIP, String message) {
			failed.complete(message);
		}

		@Override
		public void onHostShutdown() {
			shutdown.complete(null);
		}

		@Override
		public void onHostCreated(HubNodeHost host) {
		}

		@Override
		public void onHostCreationFailed(Exception e) {
			throw new AssertionError("host not created", e);
		}

		/** True when this node lists a session with that id for any node of the hub. */
		boolean listsSession(UUID sessionId) {
			for (HubNodeInfo info : net.getInterConnectivityDataModel().getAllHubNodeInfos()) {
				if (Arrays.stream(info.getSession()).anyMatch(s -> s.id.equals(sessionId))) {
					return true;
				}
			}
			return false;
		}
	}

	@BeforeEach
	void startTwoPrograms() throws Exception {
		Registry.registerMessageTypes();
		// The programs start their satellite server (a jME server) before anybody hosts; its start
		// locks jME's serializer registry for the rest of the JVM.
		registryWasLocked = Serializer.isReadOnly();
		Serializer.setReadOnly(false);
		satelliteLikeServer = Network.createServer(0);
		satelliteLikeServer.start();
		a = new Peer();
		b = new Peer();
	}

	@AfterEach
	void closeEverything() throws Exception {
		if (b.connected && b.lost.getNow(null) == null) {
			b.net.disconnectFromHubNode(b);
		}
		if (a.hosting) {
			a.net.closeHost(a);
		}
		satelliteLikeServer.close();
		Serializer.setReadOnly(registryWasLocked);
	}

	/** A hosts its session on the port, B connects to HOST and port and is offered that session. */
	private Session hostAndConnect(int port) throws Exception {
		Session session = a.repository.createNewSession(UUID.randomUUID(), "Session of A");
		session.addDefaultLights();
		assertTrue(a.net.createHost(port, a));
		a.hosting = true;
		a.net.shareSession(session.getId(), false);

		b.net.asynchConnectToHubNode(HOST, port, b);
		await(() -> b.listsSession(session.getId()));
		return session;
	}

	@Test
	void hostedSessionIsListedJoinedAndSynchronisedBothWays() throws Exception {
		Session sessionA = hostAndConnect(41471);

		// attend: B gets its own copy of the session, filled by the leader's complete state
		b.net.synchWithRemoteSession(sessionA.getId());
		Session sessionB = b.repository.getSession(sessionA.getId());
		await(() -> sessionB.getEntities().size() == sessionA.getEntities().size());

		// a stroke drawn in A appears in B, with the points added after it was created
		Stroke stroke = new Stroke(UUID.randomUUID(), new Ink(ColorRGBA.Red, Ink.Style.LINE), new Transformation());
		sessionA.add(stroke);
		stroke.addStrokePoint(new StrokePoint(new Vector2f(0, 0)));
		stroke.addStrokePoint(new StrokePoint(new Vector2f(3, 4)));
		await(() -> sessionB.getAllStrokes().stream().anyMatch(s -> s.getId().equals(stroke.getId()) && s.getNumberOfPoints() == 2));
		Stroke copy = sessionB.getAllStrokes().iterator().next();
		assertEquals(new Vector2f(3, 4), copy.getPoint(1).getPoint());

		// a drawing area made in B appears in A
		DrawingArea area = new DrawingArea(UUID.randomUUID(), UUID.randomUUID());
		sessionB.add(area);
		await(() -> sessionA.getParticipatingDrawingAreas().stream().anyMatch(d -> d.getId().equals(area.getId())));
	}

	@Test
	void disconnectEndsTheConnectionOnBothSides() throws Exception {
		hostAndConnect(41472);

		b.net.disconnectFromHubNode(b);

		b.lost.get(10, TimeUnit.SECONDS);
		await(() -> !a.node.isConnectedToHub());
		assertFalse(b.node.isConnectedToHub());
	}

	@Test
	void connectingAgainToTheSameHostIsReportedAsFailed() throws Exception {
		hostAndConnect(41474);

		b.net.asynchConnectToHubNode(HOST, 41474, b);

		b.failed.get(10, TimeUnit.SECONDS);
		assertTrue(b.node.isConnectedToHub());
	}

	@Test
	void closingTheHostDisconnectsTheConnectedProgram() throws Exception {
		hostAndConnect(41473);

		a.net.closeHost(a);
		a.hosting = false;

		a.shutdown.get(10, TimeUnit.SECONDS);
		b.lost.get(10, TimeUnit.SECONDS);
		assertFalse(a.node.isConnectedToHub());
		assertFalse(b.node.isConnectedToHub());
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean()) {
			Thread.sleep(20);
		}
	}
}
