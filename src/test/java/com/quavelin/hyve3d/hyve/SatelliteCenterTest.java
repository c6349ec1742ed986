package com.quavelin.hyve3d.hyve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfigurationSet;
import com.quavelin.hyve3d.satellitecenter.SessionID;
import com.jme3.input.event.TouchEvent;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.network.Client;
import com.jme3.network.Network;
import com.jme3.network.serializing.Serializer;
import com.jme3.texture.TextureCubeMap;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.satellite.Fab8SatelliteLink;
import stubs.satellite.SatelliteStandIn;
import stubs.satellite.SpiderMonkeySatelliteLink;

/**
 * Tablets sketching into a session: SatelliteCenter with its two servers and a hyve in a session,
 * as HyveClientApplication and Nina join them; the tablet is the stand-in satellite (FAB8,
 * SpiderMonkey) or a jME client (SpiderMonkey) on loopback.
 */
@Timeout(60)
class SatelliteCenterTest {

	private final Map<String, Integer> ports = new HashMap<>();
	private final BlockingQueue<Satellite> satellites = new LinkedBlockingQueue<>();
	private Session session;
	private SatelliteCenter center;
	private Fab8SatelliteLink tablet;
	private Client android;
	private final List<SpiderMonkeySatelliteLink> androids = new ArrayList<>();
	private Satellite sat;
	private boolean registryWasLocked;

	@BeforeEach
	void startSessionAndServers() throws Exception {
		Registry.registerMessageTypes();
		Hyve hyve = new Hyve(UUID.randomUUID(), new Config());
		hyve.connectCamera(new CameraRig());
		// the render loop's frame trigger; nothing is animated here
		hyve.setAnimationTrigger(new AnimationTrigger() {
			public void addTriggerListener(TriggerListener listener) {
			}

			public void removeTriggerListener(TriggerListener listener) {
			}
		});
		session = new SimpleSessionController().createNewSession(UUID.randomUUID(), "satellite test");
		hyve.joinSession(session);
		NetworkServiceManager services = new NetworkServiceManager() {
			@Override
			public int registerService(String id) throws SocketException {
				ports.put(id, freePort());
				return ports.get(id);
			}
		};
		center = new SatelliteCenter(services, new InputDeviceManager(), new SatelliteClientConfigurationSet(new HashSet<>()),
				new NamedAngle("attachment", 0), hyve);
		center.registerListener(hyve);
		center.registerListener(satellites::add);
		// jME locks its serializer registry when a server starts; each test starts one
		registryWasLocked = Serializer.isReadOnly();
		Serializer.setReadOnly(false);
		center.start();
	}

	@AfterEach
	void stop() {
		if (tablet != null) {
			tablet.close();
		}
		if (android != null && android.isConnected()) {
			android.close();
		}
		androids.forEach(SpiderMonkeySatelliteLink::close);
		center.stop();
		Serializer.setReadOnly(registryWasLocked);
	}

	@Test
	void tabletSetupAndStrokeBecomeADrawingAreaAndAStroke() throws Exception {
		DrawingArea da = connectTablet();
		assertEquals(1, session.getParticipatingDrawingAreas().size());

		send("stroke -1,-1,20000 -0.5,0,20000 0,0.5,20000 0.5,1,20000");
		await(() -> session.getAllStrokes().size() == 1);
		send("complete 0,0 1,1");
		send("name after the strokes");
		await(() -> "after the strokes".equals(da.getName()));
		assertEquals(1, session.getAllStrokes().size(), "a COMPLETE stroke from a tablet is only logged");
	}

	@Test
	void drawingAreaMovesZoomsAndUndoes() throws Exception {
		DrawingArea da = connectTablet();
		Transformation before = da.getTransformation().copy();
		send("mode DrawingAreaTransformation");
		send("move2d begin 0 0");
		send("move2d move 0.5 0.3");
		send("move2d end 0 0");
		await(() -> !da.getTransformation().equals(before));

		send("mode Drawing");
		FrameRect frame = da.getFrame().getCopy();
		send("zoom begin 1");
		send("zoom end 0.5");
		await(() -> Math.abs(da.getFrame().getWidth() - frame.getWidth() / 2) < 1e-4f);
		send("undo");
		await(() -> Math.abs(da.getFrame().getWidth() - frame.getWidth()) < 1e-4f);
		send("redo");
		await(() -> Math.abs(da.getFrame().getWidth() - frame.getWidth() / 2) < 1e-4f);

		send("rotate 0 40 0");
		await(() -> satellite().getRotation().getRotationColumn(2).z < 0.9f);
	}

	@Test
	void tabletCommandsReachTheSatelliteAndItsDrawingArea() throws Exception {
		DrawingArea da = connectTablet();
		Satellite sat = satellite();
		send("options TXY");
		send("framecolor 1 0 0 1");
		send("mode Navigation");
		send("select on ADDSTROKE");
		send("tilt true");
		send("name renamed");
		await(() -> "renamed".equals(da.getName()));
		assertEquals("TXY", sat.getTransformOptions().transformFilter.name());
		assertEquals(ColorRGBA.Red, da.getRegularFrameColor());
		assertEquals("Navigation", sat.getCurrentMode().name());

		send("mode Editing");
		send("select on ADDSTROKE");
		await(() -> "DrawingAreaTransformationWhileSelection".equals(sat.getCurrentMode().name()));
		send("select off");
		await(() -> "Editing".equals(sat.getCurrentMode().name()));
		send("unselect");
		send("disconnect");
		await(() -> Boolean.TRUE.equals(da.getIsPaused()));
	}

	@Test
	void androidTextIsEchoedTouchesBecomeAStrokeAndAMatrixTurnsTheSatellite() throws Exception {
		BlockingQueue<String> texts = new LinkedBlockingQueue<>();
		android = Network.connectToServer("localhost", ports.get(NetworkServiceManager.SERVICE_SATELLITE_SPIDERMONKEY));
		BlockingQueue<SatelliteSessionSetupMessage> greetings = new LinkedBlockingQueue<>();
		android.addMessageListener((source, m) -> texts.add(((TextMessage) m).getMessage()), TextMessage.class);
		android.addMessageListener((source, m) -> greetings.add((SatelliteSessionSetupMessage) m), SatelliteSessionSetupMessage.class);
		android.start();
		assertNotEquals(null, greetings.poll(10, TimeUnit.SECONDS), "the session greets its satellite");
		SatelliteSessionSetupMessage setup = new SatelliteSessionSetupMessage(new SessionID());
		setup.setSatelliteDeviceId("android");
		setup.setVersion("test");
		setup.setIsTrackingEnabled(false);
		setup.setTrackingIdentifier("");
		android.send(setup);
		Satellite sat = satellites.poll(10, TimeUnit.SECONDS);
		await(() -> sat.getSession() != null);

		android.send(new TextMessage("hello"));
		assertTrue(texts.poll(10, TimeUnit.SECONDS).contains("hello"));

		android.send(new TouchEventMessage(0, 0, 800, 600, 1, TouchEvent.Type.DOWN));
		android.send(new TouchEventMessage(0.2f, 0.1f, 800, 600, 1, TouchEvent.Type.MOVE));
		android.send(new TouchEventMessage(0.4f, 0.3f, 800, 600, 1, TouchEvent.Type.MOVE));
		android.send(new TouchEventMessage(0.5f, 0.5f, 800, 600, 1, TouchEvent.Type.UP));
		await(() -> session.getAllStrokes().size() == 1 && session.getAllStrokes().iterator().next().getNumberOfPoints() > 1);

		Quaternion turned = new Quaternion().fromAngles(0, 40 * FastMath.DEG_TO_RAD, 0);
		android.send(new Matrix3fMessage(Matrix3fMessage.MatrixType.RotationMatrix, turned.toRotationMatrix()));
		await(() -> !sat.getRotation().equals(Quaternion.IDENTITY));
	}

	@Test
	void androidStrokesArriveWholeOncePerTabletAlsoAfterAReconnect() throws Exception {
		int port = ports.get(NetworkServiceManager.SERVICE_SATELLITE_SPIDERMONKEY);
		List<UUID> sent = new ArrayList<>();
		for (String id : new String[] { "android 1", "android 2", "android 1" }) {
			if (androids.size() == 2) {
				androids.remove(0).close(); // the first tablet goes and comes back
			}
			SpiderMonkeySatelliteLink link = new SpiderMonkeySatelliteLink("localhost", port, id, id, "test");
			androids.add(link);
			link.open();
			List<Stroke2DTransmissionPartMessage> parts = SatelliteStandIn.strokeParts("0,0 0.1,0.1 0.2,0.3 0.3,0.2 0.4,0.4");
			link.sendStroke(parts);
			sent.add(parts.get(0).getStrokeId().getUUID());
			// one whole stroke per line under the sent id
			await(() -> session.getAllStrokes().size() == sent.size()
					&& session.getAllStrokes().stream().allMatch(s -> sent.contains(s.getId()) && s.getNumberOfPoints() == 5));
		}
		assertEquals(2, session.getParticipatingDrawingAreas().size());
	}

	@Test
	void strokeSweptByTheDrawingAreaIsSelectedCopiedAndDeleted() throws Exception {
		connectTablet();
		send("stroke -0.5,-0.5,20000 0,0,20000 0.3,0.2,20000 0.5,0.5,20000");
		await(() -> session.getAllStrokes().size() == 1);
		Stroke stroke = session.getAllStrokes().iterator().next();
		send("mode Editing");
		send("select on ADDSTROKE");
		await(() -> "DrawingAreaTransformationWhileSelection".equals(sat.getCurrentMode().name()));
		send("move3d 0 0 100");
		send("move3d 0 0 -200");
		await(stroke::getSelected);
		send("select off");
		send("seltrans begin");
		send("copy");
		send("seltrans end");
		await(() -> session.getAllStrokes().size() == 2);
		send("delete");
		await(() -> session.getAllStrokes().size() == 1);
	}

	@Test
	void sweepAfterAZoomIsUndoneCoversTheWholeFrameAgain() throws Exception {
		DrawingArea da = connectTablet();
		send("stroke 1.8,1.2,20000 1.85,1.25,20000 1.9,1.3,20000");
		await(() -> session.getAllStrokes().size() == 1);
		Stroke stroke = session.getAllStrokes().iterator().next();
		float width = da.getFrame().getWidth();
		send("zoom begin 1");
		send("zoom end 0.5");
		await(() -> Math.abs(da.getFrame().getWidth() - width / 2) < 1e-4f);
		send("undo");
		await(() -> Math.abs(da.getFrame().getWidth() - width) < 1e-4f);
		send("mode Editing");
		send("select on ADDSTROKE");
		await(() -> "DrawingAreaTransformationWhileSelection".equals(sat.getCurrentMode().name()));
		send("move3d 0 0 100");
		send("move3d 0 0 -200");
		await(stroke::getSelected);
	}

	private DrawingArea connectTablet() throws Exception {
		tablet = new Fab8SatelliteLink("localhost", ports.get(NetworkServiceManager.SERVICE_SATELLITE_FAB8), "tablet", "Tablet", null);
		tablet.open();
		sat = satellites.poll(10, TimeUnit.SECONDS);
		await(() -> sat.getSession() != null && !session.getParticipatingDrawingAreas().isEmpty()
				&& "Drawing".equals(sat.getCurrentMode().name()));
		DrawingArea da = session.getParticipatingDrawingAreas().iterator().next();
		assertNotEquals(null, da);
		return da;
	}

	private Satellite satellite() {
		return sat;
	}

	private void send(String line) throws Exception {
		assertTrue(SatelliteStandIn.handle(tablet, line), line);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
			Thread.sleep(20);
		}
	}

	/** A port free for TCP and UDP (the SpiderMonkey server takes both). */
	private static int freePort() {
		while (true) {
			try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(s.getLocalPort())) {
				return s.getLocalPort();
			} catch (IOException e) {
				// taken for UDP, try another
			}
		}
	}

	/** The render window's camera rig, which the hyve moves and tilts. */
	private static class CameraRig implements Transformable {
		private Transformation transformation = new Transformation();
		private float tilt;

		public Transformation getTransformation() {
			return transformation;
		}

		public void setTransformation(Transformation t) {
			transformation = t;
		}

		public void addChangeListener(TransformationChangedListener listener) {
		}

		public void removeChangeListener(TransformationChangedListener listener) {
		}

		public void setTiltAngle(float radians) {
			tilt = radians;
		}

		public float getTiltAngle() {
			return tilt;
		}
	}

	private static class Config implements ConfigurationAdapter {
		public String getHyveName() {
			return "test hyve";
		}

		public void setHyveName(String hyveName) {
		}

		public RingMaskProperties getRingMaskProperties() {
			return null;
		}

		public MaskProperties getEllipseMaskProperties() {
			return null;
		}

		public NamedAngle getHydraControllerAttachmentAngle() {
			return new NamedAngle("attachment", 0);
		}

		public NamedAngle getNorthHeading() {
			return new NamedAngle("north", 0);
		}

		public NamedString getUsedRotationSensor() {
			return null;
		}

		public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {
			return null;
		}

		public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> enabledFaces) {
		}
	}
}
