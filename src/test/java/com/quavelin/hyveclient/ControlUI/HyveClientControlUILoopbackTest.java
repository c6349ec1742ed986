package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyveclient.SimpleAppControl.AppControlClientMessageListner;
import com.quavelin.hyveclient.SimpleAppControl.AppControlServerMessageAdapter;
import com.quavelin.hyveclient.SimpleAppControl.AppControlWelcomeMessage;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.HyveNetworkingAdapter;
import com.quavelin.hyveclient.SimpleAppControl.SimpleAppCtrlClient;
import com.quavelin.hyveclient.SimpleAppControl.SimpleAppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.quavelin.ihyve3d.nina.ImportOptionsWindow;
import com.quavelin.ihyve3d.nina.SplashWindow;
import com.jme3.math.ColorRGBA;
import com.jme3.network.Client;
import com.jme3.network.Server;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The control program's jobs on loopback: HyveClientControlUI's senders and SimpleAppCtrlClient
 * on one side, SimpleAppCtrlServer's dispatch into a recording adapter on the other.
 */
@Timeout(60)
class HyveClientControlUILoopbackTest {

	static final UUID SESSION = UUID.fromString("11111111-2222-3333-4444-555555555555");
	static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	/** The arguments of each method's last call, such as the listener the render side hosts with. */
	static final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
	static final BlockingQueue<AppControlWelcomeMessage> welcomes = new LinkedBlockingQueue<>();
	static final BlockingQueue<Float> frameRates = new LinkedBlockingQueue<>();
	static final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
	static int savedTcp, savedUdp;
	static SimpleAppCtrlServer server;
	static SimpleAppCtrlClient client;
	static HyveClientControlUI ui;

	/** Records each call as "name(args)"; answers getters with fixed values, interfaces with another recorder. */
	static Object recorder(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			if (r == void.class) {
				if (a != null) lastArgs.put(m.getName(), a);
				calls.add(m.getName() + (a == null ? "()" : Arrays.deepToString(a)));
			}
			switch (m.getName()) {
				case "getFrameRate": return 42.5f;
				case "getLicenseKey": return "NO-KEY";
				case "getLocalSessionID": return SESSION;
				case "getMode": return ImmersionMode.IMMERSIVE;
				case "toString": return type.getSimpleName();
			}
			if (r == boolean.class) return false;
			if (r == float.class) return 0f;
			if (r == int.class) return 0;
			if (r == String.class) return "space";
			return r.isInterface() ? recorder(r) : null;
		});
	}

	@BeforeAll
	static void start() throws Exception {
		savedTcp = SimpleAppCtrlServer.DefaultTCPPort;
		savedUdp = SimpleAppCtrlServer.DefaultUPDPort;
		try (ServerSocket s = new ServerSocket(0)) {
			SimpleAppCtrlServer.DefaultTCPPort = s.getLocalPort();
			SimpleAppCtrlServer.DefaultUPDPort = s.getLocalPort();
		}
		// as HyveClientApplication does before it starts its servers
		Registry.registerMessageTypes();
		server = new SimpleAppCtrlServer();
		server.connectAdapter((AppControlServerMessageAdapter) recorder(AppControlServerMessageAdapter.class));
		server.start();

		ui = new HyveClientControlUI();
		client = new SimpleAppCtrlClient();
		client.addListener(new AppControlClientMessageListner() {
			public void receiveWelcomeMessage(AppControlWelcomeMessage msg) { welcomes.add(msg); }
			public void receiveFrameRate(float fr) { frameRates.add(fr); }
			public void receiveTerminalString(String text) { texts.add(text); }
		});
		// as HyveClientControlUI.start joins its networking adapter to the render program's answers
		client.addListener((AppControlClientMessageListner) field(HyveClientControlUI.class, "nwa").get(ui));
		client.connect();
		field(HyveClientControlUI.class, "appCtrlClient").set(ui, client);
	}

	@AfterAll
	static void stop() throws Exception {
		((Client) field(SimpleAppCtrlClient.class, "appCtrlClientInstance").get(client)).close();
		((Server) field(SimpleAppCtrlServer.class, "appCtrlServerInstance").get(server)).close();
		SimpleAppCtrlServer.DefaultTCPPort = savedTcp;
		SimpleAppCtrlServer.DefaultUPDPort = savedUdp;
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The next call the render side's adapter received. */
	static String nextCall() throws InterruptedException {
		String c = calls.poll(10, TimeUnit.SECONDS);
		assertNotNull(c, "the render side received nothing");
		return c;
	}

	@Test
	void connectBringsTheWelcomeWithTheRenderState() throws Exception {
		AppControlWelcomeMessage w = welcomes.poll(10, TimeUnit.SECONDS);
		assertNotNull(w, "no welcome");
		assertEquals("NO-KEY", w.licenseKey);
		assertEquals(SESSION.toString(), w.localSessionIDString);
		assertEquals("IMMERSIVE", w.immersionMode);
	}

	@Test
	void aSecondRenderProgramsServerOnTheTakenPortsStartsWithoutServing() {
		SimpleAppCtrlServer second = new SimpleAppCtrlServer();
		second.start();
		second.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic"));
		assertFalse(second.isReadyToConnect());
	}

	@Test
	void getModeBeforeTheFirstWelcomeIsTheStartMode() {
		assertEquals(ImmersionMode.NONIMMERSIVE, ui.new PerformerAdapter(client).getMode());
	}

	@Test
	void frameRateButtonGetsTheRenderFrameRateAsFloat() throws Exception {
		Method send = HyveClientControlUI.class.getDeclaredMethod("sendCmdMsg", CommandCode.class);
		send.setAccessible(true);
		send.invoke(ui, CommandCode.RequestFrameRate);
		assertEquals(42.5f, frameRates.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void menuJobsReachTheRenderProgram() throws Exception {
		HyveClientControlUI.PerformerAdapter performer = ui.new PerformerAdapter(client);
		String options = ImportOptions.createDefaultOptions().toImportOptionsString();
		calls.clear();
		performer.importLocalFile("/data/", "cube.obj", FileTypes.OBJ, options);
		assertEquals("importLocalFile[/data/, cube.obj, OBJ, " + options + "]", nextCall());
		performer.eraseAll();
		assertEquals("eraseAll()", nextCall());
	}

	@Test
	void preferencesAndCommunicationLightReachTheRenderProgram() throws Exception {
		calls.clear();
		ui.new AppControlProjectionCalibrator().setCameraDistance(2.5f, true);
		assertEquals("setCameraDistance[2.5, true]", nextCall());
		ui.new AppControlMaskModifier().setEllipseColor(ColorRGBA.Black);
		assertEquals("setEllipseColor[" + ColorRGBA.Black + "]", nextCall());
	}

	@Test
	void renewLicenseSendsTheKeyToTheRenderProgram() throws Exception {
		Method send = HyveClientControlUI.class.getDeclaredMethod("sendLicense", String.class);
		send.setAccessible(true);
		calls.clear();
		send.invoke(ui, "ABCD-EFGH");
		assertEquals("updateLicense[ABCD-EFGH]", nextCall());
	}

	@Test
	void connectionWindowLearnsOfHostingFromTheRenderProgramsAnswers() throws Exception {
		HyveNetworkingAdapter nwa = (HyveNetworkingAdapter) field(HyveClientControlUI.class, "nwa").get(ui);
		BlockingQueue<String> told = new LinkedBlockingQueue<>();
		HyveNetworking.HostingEstablishListener window = new HyveNetworking.HostingEstablishListener() {
			public void onHostCreationFailed(Exception e) { told.add("failed: " + e.getLocalizedMessage()); }
			public void onHostCreated(HubNodeHost hnh) { told.add("hosting at " + hnh.getAddress().describe()); }
			public void onHostShutdown() { told.add("shutdown"); }
		};
		calls.clear();
		assertTrue(nwa.createHost(6700, window));
		assertTrue(nextCall().startsWith("createHost[6700, "));
		assertNull(told.poll(500, TimeUnit.MILLISECONDS), "told before the render program answered");
		((HyveNetworking.HostingEstablishListener) lastArgs.get("createHost")[1]).onHostCreationFailed(new Exception("Error hosting:0.0.0.0/0.0.0.0:6700"));
		assertEquals("failed: Error hosting:0.0.0.0/0.0.0.0:6700", told.poll(10, TimeUnit.SECONDS));

		nwa.createHost(6701, window);
		nextCall();
		((HyveNetworking.HostingEstablishListener) lastArgs.get("createHost")[1]).onHostCreated(new HubNodeHost(null) {
			public void start() {}
			public void stop() {}
			public boolean isAccepting() { return true; }
			public int getPort() { return 6701; }
		});
		assertEquals("hosting at " + new InternetReachableHubNodeAdress("localhost", 6701).describe(), told.poll(10, TimeUnit.SECONDS));

		nwa.closeHost(window);
		assertTrue(nextCall().startsWith("closeHost["));
		assertNull(told.poll(500, TimeUnit.MILLISECONDS), "told before the render program answered");
		((HyveNetworking.HostingEstablishListener) lastArgs.get("closeHost")[0]).onHostShutdown();
		assertEquals("shutdown", told.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void connectionWindowSharesAndConnects() throws Exception {
		HyveNetworkingAdapter nwa = (HyveNetworkingAdapter) field(HyveClientControlUI.class, "nwa").get(ui);
		calls.clear();
		nwa.shareSession(SESSION, false);
		assertEquals("shareSession[" + SESSION + ", false]", nextCall());
		nwa.asynchConnectToHubNode("localhost", 6701, null);
		assertTrue(nextCall().startsWith("asynchConnectToHubNode[localhost, 6701, "));
	}

	@Test
	void connectionWindowLearnsTheConnectionAndTheSessionList() throws Exception {
		HyveNetworkingAdapter nwa = (HyveNetworkingAdapter) field(HyveClientControlUI.class, "nwa").get(ui);
		calls.clear();
		nwa.asynchConnectToHubNode("localhost", 6701, null);
		String connect = nextCall();
		// the hub reports the connection to the listener the render side connected with
		((HyveNetworking.ConnectionEstablishListener) field(SimpleAppCtrlServer.class, "hubConnectionListener").get(server))
				.onConnectionEstablished(new InternetReachableHubNodeAdress("localhost", 6701));
		assertTrue(texts.poll(10, TimeUnit.SECONDS).startsWith("ic connection established to "));
		nwa.disconnectFromHubNode(null);
		assertEquals(connect.replace("asynchConnectToHubNode[localhost, 6701, ", "disconnectFromHubNode["), nextCall());

		// HyveClientApplication's broadcast of the sessions it sees fills the Connection window's list
		server.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "ic session list\n" + SESSION + " remote sketch"));
		MenuController menu = new MenuController(null, ui.new PerformerAdapter(client), ui);
		menu.createMenuRelatedWindows();
		menu.receiveTerminalString(texts.poll(10, TimeUnit.SECONDS));
		JList<?> list = ((ControlUINetworkingWindow) field(MenuController.class, "networkingViewWindow").get(menu)).getSessionList();
		for (int i = 0; i < 100 && list.getModel().getSize() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(new SessionInfo(SESSION, "remote sketch"), list.getModel().getElementAt(0));
	}

	@Test
	void aboutOpensTheAboutWindow() throws Exception {
		MenuController menu = new MenuController(null, ui.new PerformerAdapter(client), ui);
		menu.createMenuRelatedWindows();
		field(HyveClientControlUI.class, "menuCtrl").set(ui, menu);
		SwingUtilities.invokeAndWait(() -> ui.handleAbout(null));
		Window about = Arrays.stream(Window.getWindows()).filter(w -> w instanceof SplashWindow && w.isShowing()).findFirst().orElse(null);
		assertNotNull(about, "no about window");
		about.dispose();
	}

	/** File > Import... > FBX and Asset (zip package), each chosen as a user does, send their import. */
	@Test
	void importItemsReachTheRenderProgram() throws Exception {
		field(HyveClientControlUI.class, "mainWindow").set(ui, new HyveClientControlUIMainWindow("Hyve3D", ui));
		Method createMenuBar = MenuController.class.getDeclaredMethod("createMenuBar");
		createMenuBar.setAccessible(true);
		JMenu importMenu = (JMenu) find((JMenuBar) createMenuBar.invoke(new MenuController(null, ui.new PerformerAdapter(client), ui)), "Import...");
		String options = ImportOptions.createDefaultOptions().toImportOptionsString();
		calls.clear();
		chooseAndImport(find(importMenu, "FBX (*.fbx)"), "cube.fbx");
		assertEquals("importLocalFile[/data/, cube.fbx, FBX, " + options + "]", nextCall());
		chooseAndImport(find(importMenu, "Asset (zip package)"), "town.zip");
		assertEquals("importLocalFile[/data/, town.zip, OGRE_ZIPPED, " + options + "]", nextCall());
	}

	/**
	 * File > Export's auto-export and sketch-log items, in a control UI started while both are on:
	 * each click sends the other state than the last one, and the label names the next.
	 */
	@Test
	void exportTogglesFlipTheRenderProgramsSetting() throws Exception {
		MenuController menu = new MenuController(null, ui.new PerformerAdapter(client), ui);
		Method createMenuBar = MenuController.class.getDeclaredMethod("createMenuBar");
		createMenuBar.setAccessible(true);
		JMenuBar bar = (JMenuBar) createMenuBar.invoke(menu);
		menu.createMenuRelatedWindows();
		menu.connectCalibratorUI(ui.new AppControlMaskModifier(), ui.new AppControlProjectionCalibrator());
		AppControlWelcomeMessage bothOn = new AppControlWelcomeMessage();
		bothOn.autoExport = bothOn.sketchLog = true;
		menu.receiveWelcomeMessage(bothOn);
		SwingUtilities.invokeAndWait(() -> {});
		AbstractButton autoExport = find(bar, "Disable automatic export to dxf");
		AbstractButton sketchLog = find(bar, "Disable sketch log");
		assertNotNull(autoExport);
		assertNotNull(sketchLog);
		calls.clear();
		for (boolean enabled : new boolean[]{false, true, false}) {
			SwingUtilities.invokeAndWait(autoExport::doClick);
			assertEquals("setupAutoExportTimer[" + enabled + "]", nextCall());
			SwingUtilities.invokeAndWait(sketchLog::doClick);
			assertEquals("setupSketchLog[" + enabled + "]", nextCall());
		}
		assertEquals("Enable automatic export to dxf", autoExport.getText());
		assertEquals("Enable sketch log", sketchLog.getText());
	}

	/** The button or menu item of that text in c, its menus or its panels. */
	static AbstractButton find(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			AbstractButton found = find(child, text);
			if (found != null) return found;
		}
		return null;
	}

	/** Clicks the item, picks /data/name in its file dialog and presses import in the options window. */
	static void chooseAndImport(AbstractButton item, String name) throws Exception {
		assertNotNull(item, "no such Import item");
		SwingUtilities.invokeLater(item::doClick);
		FileDialog dialog = (FileDialog) showing(FileDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.setDirectory("/data/");
			dialog.setFile(name);
			dialog.setVisible(false);
		});
		Window options = showing(ImportOptionsWindow.class);
		SwingUtilities.invokeAndWait(() -> find(options, "import").doClick());
	}

	static Window showing(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return w;
			}
			Thread.sleep(100);
		}
		return fail("no " + type.getSimpleName() + " showing");
	}

	@Test
	void quitReachesTheRenderProgram() throws Exception {
		calls.clear();
		ui.performQuit(false);
		assertEquals("closeApplicationGraceFully()", nextCall());
	}
}
