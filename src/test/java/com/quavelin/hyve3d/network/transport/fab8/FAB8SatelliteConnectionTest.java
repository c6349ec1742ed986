package com.quavelin.hyve3d.network.transport.fab8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandMoveDrawingAreaOfSatelliteToBookmark;
import com.quavelin.hyve3d.core.commands.CommandSetFrameColor;
import com.quavelin.hyve3d.core.commands.SimpleStringCommand;
import com.quavelin.hyve3d.core.commands.StrokeModificationCommand;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.ByteMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.jme3.math.ColorRGBA;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A satellite (tablet) connected over loopback to a satellite session the way
 * FAB8BasedSatelliteServer connects one: each side of the socket is a FAB8TCPSocketConnection.
 */
@Timeout(30)
class FAB8SatelliteConnectionTest {

	private final BlockingQueue<Object> atTablet = new LinkedBlockingQueue<>();
	private ServerSocket serverSocket;
	private SatelliteSession session;
	private FAB8TCPSocketConnection server;
	private FAB8TCPSocketConnection tablet;

	@BeforeEach
	void connect() throws Exception {
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket tabletSocket = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
		session = new SatelliteServer(new NetworkServiceManager()).createSession();
		server = new FAB8TCPSocketConnection(serverSocket, serverSocket.accept(), session, new FAB8_MessageTranslator());
		tablet = new FAB8TCPSocketConnection(serverSocket, tabletSocket, new SatelliteSession(null) {
			@Override
			public void onConnectionEstablished(MessageTransportConnection conn) {
			}

			@Override
			public void onConnectionLost(MessageTransportConnection conn) {
				atTablet.add("connection lost");
			}

			@Override
			public void onMessageReceived(SatelliteSessionSetupMessage m) {
				atTablet.add(m);
			}

			@Override
			public void onMessageReceived(CommandMessage m) {
				atTablet.add(m);
			}

			@Override
			public void onAbstractMessageReceived(AbstractHisMessage m) {
				atTablet.add(m);
			}
		}, new FAB8_MessageTranslator());
		new Thread(tablet, "tablet").start();
		new Thread(server, "satellite session").start();
	}

	@AfterEach
	void disconnect() throws Exception {
		tablet.disconnect();
		server.disconnect();
		serverSocket.close();
	}

	@Test
	void tabletGetsItsSessionAndTheCommandsSentToIt() throws Exception {
		SatelliteSessionSetupMessage setup = (SatelliteSessionSetupMessage) next();
		assertEquals(session.getSessionId().toString(), setup.getSessionId().toString());

		StrokeModificationCommand hide = new StrokeModificationCommand(new StrokeId(UUID.randomUUID()));
		hide.setModification(StrokeModificationCommand.Modification.VISIBILITY, "false");
		Command[] commands = { new CommandChangeMode(CommandChangeMode.SatelliteMode.Drawing),
				new CommandSetFrameColor(new ColorRGBA(0.2f, 0.4f, 0.6f, 1f)), hide,
				new CommandMoveDrawingAreaOfSatelliteToBookmark("satellite-1", 3),
				new SimpleStringCommand("tiltAngleInDegrees:30") };
		for (Command c : commands) {
			session.sendMessage(new CommandMessage(c));
		}
		for (Command sent : commands) {
			Command received = ((CommandMessage) next()).getCommand();
			assertEquals(sent.getClass(), received.getClass());
			assertTrue(sent.toJSON().similar(received.toJSON()), sent.toJSON() + " came as " + received.toJSON());
		}
	}

	@Test
	void controlBytesInPayloadAndLengthAreEscaped() throws Exception {
		next(); // session setup
		// 244 bytes holding START, SHIFT and STOP escape to 247; with the 2 type bytes the frame
		// length field is 250 = 0x00FA, which is START and goes out escaped as well.
		byte[] payload = new byte[244];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		payload[0] = FAB8_MessageTranslator.START;
		payload[100] = FAB8_MessageTranslator.SHIFT;
		payload[243] = FAB8_MessageTranslator.STOP;
		session.sendMessage(new ByteMessage(payload));
		assertArrayEquals(payload, ((ByteMessage) next()).getData());

		// a length above 32767 still fits the unsigned 16-bit length field
		byte[] large = new byte[40000];
		java.util.Arrays.fill(large, (byte) 'a');
		session.sendMessage(new ByteMessage(large));
		assertArrayEquals(large, ((ByteMessage) next()).getData());
	}

	@Test
	void tabletLearnsThatTheSessionsSideHasClosed() throws Exception {
		next(); // session setup
		server.disconnect();
		assertEquals("connection lost", atTablet.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void brokenFrameIsDroppedAndTheNextFrameArrives() throws Exception {
		next(); // session setup
		FAB8_MessageTranslator translator = new FAB8_MessageTranslator();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(new byte[] { 0x11, 0x22 }); // noise before a frame
		wire.write(stringCommandFrame(translator, "A"));
		// a SHIFT followed by a byte that is no escape code
		wire.write(new byte[] { FAB8_MessageTranslator.START, 0, 5, 0, 0, FAB8_MessageTranslator.SHIFT, 0x07, FAB8_MessageTranslator.STOP });
		wire.write(stringCommandFrame(translator, "B"));
		// a frame with a length of zero
		wire.write(new byte[] { FAB8_MessageTranslator.START, 0, 0, FAB8_MessageTranslator.STOP });
		wire.write(stringCommandFrame(translator, "C"));
		// a command whose name is unknown
		wire.write(commandFrame(translator, "{\"cmd\":\"noSuchCommand\",\"params\":{}}"));
		wire.write(stringCommandFrame(translator, "D"));
		// a command message that is no JSON
		wire.write(commandFrame(translator, "cmd=changeMode"));
		wire.write(stringCommandFrame(translator, "E"));
		server.send(wire.toByteArray());

		for (String expected : new String[] { "A", "B", "C", "D", "E" }) {
			assertEquals(expected, ((SimpleStringCommand) ((CommandMessage) next()).getCommand()).getCommandString());
		}
		session.sendMessage(new CommandMessage(new SimpleStringCommand("still connected")));
		assertEquals("still connected", ((SimpleStringCommand) ((CommandMessage) next()).getCommand()).getCommandString());
	}

	private static byte[] stringCommandFrame(FAB8_MessageTranslator translator, String text) throws Exception {
		return commandFrame(translator, new SimpleStringCommand(text).toJSON().toString());
	}

	private static byte[] commandFrame(FAB8_MessageTranslator translator, String json) {
		byte[] text = json.getBytes(StandardCharsets.UTF_8);
		return translator.wrapBytesForAbstractHisMessageIntoFrame(ByteBuffer.allocate(2 + text.length)
				.putShort(FAB8_MessageTranslator.MESSAGE_CODE_COMMAND_MESSAGE).put(text).array());
	}

	private Object next() throws InterruptedException {
		Object o = atTablet.poll(10, TimeUnit.SECONDS);
		assertTrue(o instanceof AbstractHisMessage, "expected a message, got " + o);
		return o;
	}
}
