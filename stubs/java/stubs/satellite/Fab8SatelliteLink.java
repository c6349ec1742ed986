/*
 * Stand-in for the iPad satellite app's FAB8 transport (an outside program, not in this tree): a
 * TCP client of FAB8BasedSatelliteServer. Frames are read and written with the project's own
 * FAB8TCPSocketConnection and FAB8_MessageTranslator; the payloads the translator only reads
 * (stroke BEGIN/ADD/END, pinch points, pointing, the Move2D state byte, the setup message's device
 * name and version) are written here in the layout its readers expect.
 */
package stubs.satellite;

import com.quavelin.hyve3d.core.commands.CommandSetBackgroundImage;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.PositionChangeVectorMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.network.transport.fab8.FAB8TCPSocketConnection;
import com.quavelin.hyve3d.network.transport.fab8.FAB8_MessageTranslator;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConnectionListener;
import com.jme3.math.Vector2f;
import com.jme3.network.Message;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Fab8SatelliteLink implements SatelliteStandIn.Link, SatelliteClientConnectionListener {

	private final FAB8_MessageTranslator translator = new FAB8_MessageTranslator();
	private final FAB8TCPSocketConnection connection;
	private final String deviceId;
	private final String deviceName;
	private final String version;
	private final CountDownLatch setupDone = new CountDownLatch(1);
	private volatile String lastImageUrl;

	public Fab8SatelliteLink(String host, int port, String deviceId, String deviceName, String version) throws IOException {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.version = version;
		Socket socket = new Socket(host, port);
		connection = new FAB8TCPSocketConnection(null, socket, this, translator);
	}

	/**
	 * Starts reading; the server greets with its setup message (carrying the session id), which is
	 * answered with this satellite's setup.
	 */
	@Override
	public void open() throws Exception {
		Thread t = new Thread(connection, "FAB8 satellite stand-in");
		t.setDaemon(true);
		t.start();
		if (!setupDone.await(10, TimeUnit.SECONDS)) {
			throw new IOException("no session setup from the server");
		}
	}

	@Override
	public void onMessageReceived(SatelliteSessionSetupMessage m) {
		try {
			SatelliteSessionSetupMessage setup = new SatelliteSessionSetupMessage(m.getSessionId());
			setup.setSatelliteDeviceId(deviceId);
			setup.setIsTrackingEnabled(false);
			setup.setTrackingIdentifier("");
			byte[] bytes = translator.getBytesForAbstractHisMessage(setup);
			JSONObject json = new JSONObject(new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_8));
			json.put("deviceName", deviceName);
			if (version != null) {
				json.put("satelliteVersion", version);
			}
			sendPayload(FAB8_MessageTranslator.MESSAGE_CODE_SATELLITE_SESSION_SETUP_MESSAGE,
					json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupDone.countDown();
	}

	@Override
	public void send(Message message) throws Exception {
		if (message instanceof Move2DMessage) {
			// the translator writes type and vector; the tablet appends the state byte
			byte[] b = translator.getBytesForAbstractHisMessage((AbstractHisMessage) message);
			ByteBuffer buf = ByteBuffer.allocate(b.length - 1).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING);
			buf.put(b, 2, b.length - 2).put(((Move2DMessage) message).getState().getCode());
			sendPayload(FAB8_MessageTranslator.MESSAGE_CODE_MOVE2D_MESSAGE, buf.array());
		} else if (message instanceof PinchPointsMessage) {
			PinchPointsMessage m = (PinchPointsMessage) message;
			ByteBuffer buf = ByteBuffer.allocate(2 + 32).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING);
			buf.put(m.getType().getCode()).put(m.getPhase().getCode());
			for (Vector2f v : new Vector2f[] { m.initiatingTouch1Position, m.initiatingTouch2Position,
					m.currentTouch1Position, m.currentTouch2Position }) {
				buf.putFloat(v.x).putFloat(v.y);
			}
			sendPayload(FAB8_MessageTranslator.MESSAGE_CODE_PINCHPOINTS_MESSAGE, buf.array());
		} else if (message instanceof Pointing2DTransmissionPartMessage) {
			Pointing2DTransmissionPartMessage m = (Pointing2DTransmissionPartMessage) message;
			Vector2f[] p = m.getPoints();
			boolean add = m.getType() == Pointing2DTransmissionPartMessage.SubType.ADD;
			ByteBuffer buf = ByteBuffer.allocate(2 + (add ? 2 : 0) + 8 * p.length).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING);
			buf.putShort(m.getType().getCode());
			if (add) {
				buf.putShort((short) p.length);
			}
			for (Vector2f v : p) {
				buf.putFloat(v.x).putFloat(v.y);
			}
			sendPayload(FAB8_MessageTranslator.MESSAGE_CODE_POINTING_TRANSMISSION, buf.array());
		} else {
			connection.send((AbstractHisMessage) message);
		}
	}

	/**
	 * BEGIN: subtype, stroke id, ink length 0, one point; ADD: subtype, count, points; END:
	 * subtype, one point. A point is a short pressure and two floats.
	 */
	@Override
	public void sendStroke(List<Stroke2DTransmissionPartMessage> parts) throws Exception {
		for (Stroke2DTransmissionPartMessage m : parts) {
			Vector2f[] p = m.getPoints();
			short[] pr = m.getPressures();
			ByteBuffer buf = ByteBuffer.allocate(2 + 16 + 2 + 2 + 10 * p.length).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING);
			buf.putShort(m.getType().getCode());
			switch (m.getType()) {
			case BEGIN:
				buf.put(m.getStrokeId().getUuidBytes()).putShort((short) 0);
				break;
			case ADD:
				buf.putShort((short) p.length);
				break;
			case END:
				break;
			default:
				send(m);
				continue;
			}
			for (int i = 0; i < p.length; i++) {
				buf.putShort(pr[i]).putFloat(p[i].x).putFloat(p[i].y);
			}
			byte[] payload = new byte[buf.position()];
			buf.flip();
			buf.get(payload);
			sendPayload(FAB8_MessageTranslator.MESSAGE_CODE_STROKE_TRANSMISSION, payload);
		}
	}

	private void sendPayload(short code, byte[] payload) throws IOException {
		byte[] msg = ByteBuffer.allocate(2 + payload.length).order(FAB8_MessageTranslator.BYTE_ORDER_SENDING)
				.putShort(code).put(payload).array();
		connection.send(translator.wrapBytesForAbstractHisMessageIntoFrame(msg));
	}

	@Override
	public String lastImageUrl() {
		return lastImageUrl;
	}

	@Override
	public void close() {
		try {
			connection.disconnect();
		} catch (IOException e) {
		}
	}

	private void show(Object m) {
		System.out.println("<< " + m);
	}

	@Override
	public void onMessageReceived(CommandMessage message) {
		if (message.getCommand() instanceof CommandSetBackgroundImage) {
			String url = ((CommandSetBackgroundImage) message.getCommand()).getResourceUrl();
			if (url != null && !url.isEmpty()) {
				lastImageUrl = url;
			}
		}
		show(message.getCommand() == null ? "CommandMessage without a command" : message);
	}

	@Override
	public void onConnectionEstablished(MessageTransportConnection conn) {
	}

	@Override
	public void onConnectionLost(MessageTransportConnection conn) {
		show("connection lost");
	}

	@Override
	public void onConnectionClosed(MessageTransportConnection conn) {
		show("connection closed");
	}

	@Override
	public void onAbstractMessageReceived(AbstractHisMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(Matrix3fMessage m) {
		show(m);
	}

	@Override
	public void onMessageReceived(TransformMessage m) {
		show(m);
	}

	@Override
	public void onMessageReceived(TouchEventMessage m) {
		show(m);
	}

	@Override
	public void onMessageReceived(PositionChangeVectorMessage m) {
		show(m);
	}

	@Override
	public void onMessageReceived(Stroke2DTransmissionPartMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(Move2DMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(Move3DMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(FrameRectDefinitionMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(ZoomMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(StrokeInkMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(Pointing2DTransmissionPartMessage message) {
		show(message);
	}

	@Override
	public void onMessageReceived(PinchPointsMessage message) {
		show(message);
	}
}
