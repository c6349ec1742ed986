package com.quavelin.hyveclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SatelliteCenter;
import com.quavelin.hyve3d.network.ResourceProvider;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlClientConnectionListener;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlTCPSocketConnection;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrl_MessageTranslator;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.PlainTcpAppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithIntegerArgumentsMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.network.AbstractMessage;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.JmeContext;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * HyveClientApplication started the way its main starts it (render window, session, servers) and
 * driven by a plain-TCP controller on port 4711: framed messages go in through
 * PlainTcpAppCtrlServer and the AppCtrlServerAdapter, and the reply, the welcome of the next
 * controller or the saved scene comes out.
 */
@Timeout(180)
class HyveClientApplicationControlTest {

	@TempDir
	static File dir;
	static Controller controller;

	@BeforeAll
	static void startApplication() throws Exception {
		HyveClientApplication.main_normal_operation(new String[0]);
		// port 4711 opens once the renderer the welcome reads exists: the first controller that gets in is welcomed
		long end = System.currentTimeMillis() + 120_000;
		while (controller == null) {
			try {
				controller = new Controller();
			} catch (java.net.ConnectException e) {
				assertTrue(System.currentTimeMillis() < end, "port 4711 never opened");
				Thread.sleep(20);
			}
		}
		controller.next(m -> text(m).startsWith("welcome"), 30);
	}

	@AfterAll
	static void stopApplication() throws Exception {
		if (controller != null) {
			controller.connection.disconnect();
		}
		PlainTcpAppCtrlServer server = (PlainTcpAppCtrlServer) field(HyveClientApplication.clientApp, "appControlServer");
		((ExecutorService) field(server, "pool")).shutdownNow();
		server.stop();
		((com.jme3.network.Server) field(field(HyveClientApplication.clientApp, "controlUIServer"), "appCtrlServerInstance")).close();
		((SatelliteCenter) field(HyveClientApplication.clientApp, "satCenter")).stop();
		((NetworkServiceManager) field(HyveClientApplication.clientApp, "networkServiceManager")).stop();
		ResourceProvider.get().stop();
		HyveClientApplication.clientApp.stop(true);
	}

	@Test
	void eachControllerIsWelcomedAndAskedForTheLicence() throws Exception {
		try (Controller second = new Controller()) {
			Map<String, String> welcome = second.welcome();
			assertEquals(36, welcome.get("localSessionIDString").length());
			assertTrue(welcome.containsKey("licenseKey") && welcome.containsKey("ringRadius"));
			second.next(m -> text(m).startsWith("assetsfolderpath "), 10);
			second.next(m -> text(m).equals("license request"), 10);
		}
	}

	@Test
	void licenceMessageIsAnsweredWithItsVerdict() throws Exception {
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.License.code, "ABCD-EFGH-IJKL-MNOP"));
		controller.next(m -> text(m).equals("license invalid"), 20);
		controller.next(m -> text(m).startsWith("license detail "), 20);
	}

	@Test
	void importedFilesAreSavedErasedAndOpenedAgain() throws Exception {
		Files.writeString(new File(dir, "cube.obj").toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		Files.writeString(new File(dir, "cloud.ply").toPath(), "ply\nformat ascii 1.0\nelement vertex 2\n"
				+ "property float x\nproperty float y\nproperty float z\nend_header\n0 0 0\n1 1 1\n");
		Files.write(new File(dir, "night.dds").toPath(), ddsCubeMap());
		String options = "{\"placement\":\"VIEW_FRONT\"}";
		controller.send(new SimpleCommandMessage(CommandCode.EraseAll.code));
		controller.sendFile(CommandCode.Import.code, dir.getPath(), "cube.obj", FileTypes.OBJ, options);
		controller.sendFile(CommandCode.Import.code, dir.getPath(), "cloud.ply", FileTypes.PLY_POINTCLOUD, options);
		controller.sendFile(CommandCode.Import.code, dir.getPath(), "night.dds", FileTypes.DDS_SKY, options);
		controller.next(m -> code(m) == CommandCode.ClearSky.code && text(m).equals("night"), 20);
		controller.sendFile(CommandCode.Save.code, dir.getPath(), "full.hyve", FileTypes.HYVE, options);
		String full = savedScene("full.hyve");
		assertTrue(full.contains("assetType=\"OBJ\"") && full.contains("assetType=\"PointCloud\"") && full.contains("assetType=\"Sky\""), full);

		controller.send(new SimpleCommandMessage(CommandCode.EraseAll.code));
		controller.next(m -> text(m).equals("eraseall has been performed"), 20);
		controller.sendFile(CommandCode.Save.code, dir.getPath(), "erased.hyve", FileTypes.HYVE, options);
		assertFalse(savedScene("erased.hyve").contains("<Asset"));

		controller.sendFile(CommandCode.Open.code, dir.getPath(), "full.hyve", FileTypes.HYVE, options);
		controller.sendFile(CommandCode.Save.code, dir.getPath(), "opened.hyve", FileTypes.HYVE, options);
		assertTrue(savedScene("opened.hyve").contains("assetType=\"OBJ\""));
		controller.send(new SimpleCommandMessage(CommandCode.EraseAll.code));
	}

	@Test
	void commandsAndCalibrationValuesReachTheNextControllersWelcome() throws Exception {
		controller.send(new SimpleCommandMessage(CommandCode.Immersive.code));
		controller.send(new SimpleCommandMessage(CommandCode.HideRingMask.code));
		controller.send(new SimpleCommandMessage(CommandCode.DisableSnapDuringHinge.code));
		controller.send(new SimpleCommandMessage(CommandCode.DisableInertiaNavigation.code));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.RingRadius.code, 0.5f));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.EllipseWidth.code, 0.31f));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.ShiftVertical.code, 0.05f));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.SphereScale.code, 1.2f));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.ViewPortRadius.code, 0.9f));
		controller.send(new SimpleCommandWithFloatArgumentMessage(CommandCode.SpherecameraFieldOfViewAngleAlongYInDegrees.code, 40f));
		// the answer to the frame-rate request comes after the commands before it were carried out
		controller.send(new SimpleCommandMessage(CommandCode.RequestFrameRate.code));
		assertTrue(Float.parseFloat(text(controller.next(m -> code(m) == CommandCode.RequestFrameRate.code, 20))) >= 0);

		Map<String, String> w = welcomeOfANewController();
		assertEquals("IMMERSIVE", w.get("immersionMode"));
		assertEquals("false", w.get("ringMaskVisibility"));
		Node sphere = ((Jme3DualViewPortRenderer) field(HyveClientApplication.clientApp, "dvRenderer")).sphereScene;
		assertEquals(Spatial.CullHint.Always, sphere.getChild("ring").getCullHint(), "the ring mask is hidden in the rendered sphere scene");
		assertEquals("false", w.get("snapDuringHinge"));
		assertFalse(GlobalSettings.InertiaNavigationEnabled);
		assertEquals("false", w.get("inertiaNavigation"));
		assertEquals(0.5f, Float.parseFloat(w.get("ringRadius")));
		assertEquals(0.31f, Float.parseFloat(w.get("ellipseWidth")));
		assertEquals(0.05f, Float.parseFloat(w.get("shiftVertical")));
		assertEquals(1.2f, Float.parseFloat(w.get("sphereScale")));
		assertEquals(0.9f, Float.parseFloat(w.get("viewPortRadius")));
		assertEquals(40f, Float.parseFloat(w.get("spherecameraFieldOfViewAngleAlongYInDegrees")), 0.01f);

		controller.send(new SimpleCommandMessage(CommandCode.NonImmersive.code));
		controller.send(new SimpleCommandMessage(CommandCode.ShowRingMask.code));
		controller.send(new SimpleCommandMessage(CommandCode.EnableSnapDuringHinge.code));
		controller.send(new SimpleCommandMessage(CommandCode.EnableInertiaNavigation.code));
		controller.send(new SimpleCommandMessage(CommandCode.ClearSky.code));
		controller.next(m -> code(m) == CommandCode.ClearSky.code && text(m).equals("none"), 20);
		assertEquals("NONIMMERSIVE", welcomeOfANewController().get("immersionMode"));
	}

	@Test
	void stringAndTerminalCommandsAreAnswered() throws Exception {
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.LocalSpaceName.code, "Studio"));
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "ic getallinfos"));
		controller.next(m -> text(m).equals("ic localhyvename Studio"), 20);
		// a failed connect leaves the way open for the next one
		for (int i = 0; i < 2; i++) {
			controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "ic connect 127.0.0.1 1"));
			controller.next(m -> text(m).startsWith("ic failed to connect to host - "), 20);
		}
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "scenectrl al off"));
		controller.next(m -> text(m).equals("scenectrl al is off"), 20);
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "scenectrl al on"));
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "make selection unselectable"));
		controller.next(m -> text(m).equals("unselectable property not changed because there was no selection"), 20);
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.TerminalStringCommand.code, "eraseall"));
		controller.next(m -> text(m).equals("eraseall has been performed"), 20);
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.ToggleBackground.code, "Training geometries"));
		controller.next(m -> code(m) == CommandCode.ToggleBackground.code && text(m).equals("hide Training geometries"), 20);
		controller.send(new SimpleCommandWithStringArgumentMessage(CommandCode.ToggleBackground.code, "Training geometries"));
		controller.next(m -> code(m) == CommandCode.ToggleBackground.code && text(m).equals("show Training geometries"), 20);
	}

	@Test
	void shootPublishesAPngOfTheSceneOnTheResourceServer() throws Exception {
		BlockingQueue<String> published = new LinkedBlockingQueue<>();
		ResourceProvider.get().addListener(new ResourceProvider.ResourceProviderListener() {
			public void onResourcesRemoved(ResourceProvider provider, String[] resourceIds) {
			}

			public void onResourceAdded(ResourceProvider provider, String imageName) {
				published.add(provider.getUrlForResource(imageName));
			}
		});
		// the plain command with code 100, which ToggleBackground shares with an argument
		controller.send(new SimpleCommandMessage(CommandCode.Shoot.code));
		String url = published.poll(20, TimeUnit.SECONDS);
		assertTrue(url != null && url.contains("/png/"), "no shot published");
		assertTrue(ImageIO.read(new URL(url)).getWidth() > 0);
	}

	@Test
	void autoExportWritesTheSketchAsDxfUntilItIsDisabled() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		try {
			new File(dir, "Desktop").mkdir();
			carryOut(CommandCode.EraseAll);
			addStroke();
			addStroke();
			carryOut(CommandCode.EnableAutoExportTimer);
			assertEquals("true", welcomeOfANewController().get("autoExport"));
			File dxf = new File(dir, "Desktop/Hyve3DAutoExportDXF/AutoExport.dxf");
			long end = System.currentTimeMillis() + 30_000;
			while (!(dxf.isFile() && Files.readString(dxf.toPath()).endsWith("EOF\n"))) {
				assertTrue(System.currentTimeMillis() < end, "no auto-export");
				Thread.sleep(200);
			}
			assertEquals(2, Files.readString(dxf.toPath()).split("POLYLINE").length - 1);
		} finally {
			carryOut(CommandCode.DisbleAutoExportTimer);
			System.setProperty("user.home", home);
		}
		assertEquals("false", welcomeOfANewController().get("autoExport"));
	}

	@Test
	void sketchLogRecordsTheStrokesDrawnWhileItIsEnabled() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		try {
			carryOut(CommandCode.EnableSketchLog);
		} finally {
			System.setProperty("user.home", home);
		}
		assertEquals("true", welcomeOfANewController().get("sketchLog"));
		String id = addStroke();
		carryOut(CommandCode.DisbleSketchLog);
		assertEquals("false", welcomeOfANewController().get("sketchLog"));
		File[] logs = new File(dir, "Desktop/Hyve3DSketchLog").listFiles();
		assertEquals(1, logs.length);
		assertTrue(Files.readString(logs[0].toPath()).contains("ADD Stroke " + id));
	}

	@Test
	void sendToSecondScreenPlacesTheWindowAndFullscreenCanBeLeft() throws Exception {
		controller.send(new SimpleCommandWithIntegerArgumentsMessage(CommandCode.SendToSecondScreen.code, 100, 50, 800, 600));
		controller.next(m -> text(m).equals("fullscreen is on"), 20);
		long end = System.currentTimeMillis() + 30_000;
		while (!windowIsAt(100, 50, 800)) {
			assertTrue(System.currentTimeMillis() < end, "the window did not move to 100,50");
			Thread.sleep(200);
		}
		controller.send(new SimpleCommandMessage(CommandCode.DisableFullscreen.code));
		controller.next(m -> code(m) == CommandCode.DisableFullscreen.code, 20);
	}

	private static boolean windowIsAt(int x, int y, int width) {
		JmeContext context = HyveClientApplication.clientApp.getContext();
		try {
			return context.getWindowXPosition() == x && context.getWindowYPosition() == y && context.getFramebufferWidth() == width;
		} catch (RuntimeException e) {
			return false; // no window while the context restarts
		}
	}

	/** The saved scene document: a bundle folder when the scene has assets, else a plain file. */
	private static String savedScene(String name) throws Exception {
		File file = new File(dir, name);
		long end = System.currentTimeMillis() + 30_000;
		while (true) {
			File doc = file.isDirectory() ? new File(file, "Contents/" + name) : file;
			String text = doc.isFile() ? Files.readString(doc.toPath()) : "";
			if (text.contains("</His3dScene>")) {
				return text;
			}
			assertTrue(System.currentTimeMillis() < end, name + " not saved");
			Thread.sleep(200);
		}
	}

	/** A 4x4 RGBA cube map, the smallest sky the DDS loader takes. */
	private static byte[] ddsCubeMap() {
		ByteBuffer b = ByteBuffer.allocate(128 + 6 * 4 * 4 * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put("DDS ".getBytes(StandardCharsets.US_ASCII)).putInt(124).putInt(0x100F).putInt(4).putInt(4).putInt(16);
		b.position(76);
		b.putInt(32).putInt(0x41).putInt(0).putInt(32).putInt(0xFF0000).putInt(0xFF00).putInt(0xFF).putInt(0xFF000000);
		b.putInt(0x1008).putInt(0xFE00);
		return b.array();
	}

	/** Sends a plain command and waits until it was carried out: the frame-rate answer comes after it. */
	private static void carryOut(CommandCode command) throws Exception {
		controller.send(new SimpleCommandMessage(command.code));
		controller.send(new SimpleCommandMessage(CommandCode.RequestFrameRate.code));
		controller.next(m -> code(m) == CommandCode.RequestFrameRate.code, 20);
	}

	/** A three-point stroke added to the session on the render thread; returns its id. */
	private static String addStroke() throws Exception {
		Stroke s = new Stroke(UUID.randomUUID(), new Ink(ColorRGBA.Cyan, Ink.Style.LINE, 2f), new Transformation());
		for (int i = 0; i < 3; i++) {
			s.addStrokePoint(new StrokePoint(new Vector2f(0.5f * i, 0.1f * i * i)));
		}
		HyveApplication app = (HyveApplication) field(HyveClientApplication.clientApp, "hyveApplication");
		return HyveClientApplication.clientApp.enqueue(() -> {
			app.getLocalHyve().currentSession().add(s);
			return s.getId().toString();
		}).get(20, TimeUnit.SECONDS);
	}

	private static Map<String, String> welcomeOfANewController() throws Exception {
		try (Controller c = new Controller()) {
			return c.welcome();
		}
	}

	private static int code(AbstractMessage m) {
		if (m instanceof SimpleCommandMessage) {
			return ((SimpleCommandMessage) m).getCommandCodeNumber();
		}
		return m instanceof SimpleCommandWithStringArgumentMessage ? ((SimpleCommandWithStringArgumentMessage) m).getCommandCodeNumber() : 0;
	}

	private static String text(AbstractMessage m) {
		return m instanceof SimpleCommandWithStringArgumentMessage ? ((SimpleCommandWithStringArgumentMessage) m).getArgumentString() : "";
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The plain-TCP controller: the project's own framing on a loopback socket to port 4711. */
	static class Controller implements AutoCloseable {
		final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<>();
		final AppCtrl_MessageTranslator translator = new AppCtrl_MessageTranslator();
		final AppCtrlTCPSocketConnection connection;

		Controller() throws Exception {
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), PlainTcpAppCtrlServer.DEFAULT_APP_CTRL_SERVER_PORT);
			connection = new AppCtrlTCPSocketConnection(null, socket, new AppCtrlClientConnectionListener() {
				public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection c) {
					received.add(message);
				}

				public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection c) {
				}

				public void onConnectionEstablished(AppCtrlTCPSocketConnection c) {
				}

				public void onConnectionLost(AppCtrlTCPSocketConnection c) {
				}
			}, translator);
			Thread t = new Thread(connection, "controller");
			t.setDaemon(true);
			t.start();
		}

		public void close() throws Exception {
			connection.disconnect();
		}

		void send(AbstractMessage m) throws Exception {
			connection.send(m);
		}

		/** A FileMessage as a controller frames it (the translator only reads this message type). */
		void sendFile(int code, String directory, String filename, FileTypes type, String options) throws Exception {
			byte[] text = String.join("<-SEP->", directory, filename, type.toString(), options).getBytes(StandardCharsets.UTF_8);
			byte[] message = ByteBuffer.allocate(6 + text.length).putShort(AppCtrl_MessageTranslator.MESSAGE_CODE_FILE_MESSAGE)
					.putInt(code).put(text).array();
			connection.send(translator.wrapBytesForAbstractHisMessageIntoFrame(message));
		}

		/** The first message that matches; the others (progress, log lines) are passed over. */
		AbstractMessage next(Predicate<AbstractMessage> match, int seconds) throws Exception {
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (true) {
				AbstractMessage m = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertTrue(m != null, "no matching message");
				if (match.test(m)) {
					return m;
				}
			}
		}

		Map<String, String> welcome() throws Exception {
			Map<String, String> values = new HashMap<>();
			for (String line : text(next(m -> text(m).startsWith("welcome"), 20)).split("\n")) {
				String[] kv = line.split(" ", 2);
				values.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			return values;
		}
	}
}
