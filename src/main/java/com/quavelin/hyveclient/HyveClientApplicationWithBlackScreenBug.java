/*
 * Starts a jME desktop render window and connects it to a local Hyve, session store, hub-node
 * networking, input devices and a TCP app-control server. main picks a renderer and an optional
 * test entry point from marker files, then main_normal_operation builds the non-rendering objects
 * in order and queues the render-dependent wiring with enqueue. simpleInitApp later creates the
 * scene manager, session visualizer and dual-viewport renderer on the render thread, and
 * simpleUpdate drives them each frame. Control clients reach the running app through
 * AppCtrlServerAdapter, which routes text and typed commands to the renderer, calibrator,
 * networking and scene. The static clientApp, settings and session fields tie the static entry
 * code, the nested adapters and the instance together.
 */
package com.quavelin.hyveclient;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.applicationcontrol.TerminalConversation;
import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.HubNodeNetworkingController;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.OrthoShooter;
import com.quavelin.hyve3d.hyve.SatelliteCenter;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.hyve.SessionVisualizer;
import com.quavelin.hyve3d.hyve.undoredo.HistoryController;
import com.quavelin.ihyve3d.hyveclient.InterconnectivitySessionObserver;
import com.quavelin.ihyve3d.hyveclient.TCPAppCtrlConnectedConfiguration;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.network.ResourceProvider;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.InterconnectivityDataModel;
import com.quavelin.hyve3d.network.interconnection.SessionRepository;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.ihyve3d.nina.CalibrationConfiguration;
import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.quavelin.ihyve3d.nina.NScreenshotAppState;
import com.quavelin.ihyve3d.nina.NinaConfiguration;
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.hyve3d.rendering.Jme3SessionVisualizer;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.quavelin.hyve3d.rendering.ProgressVisualizer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyveclient.SimpleAppControl.AppControlServerMessageAdapter;
import com.quavelin.hyveclient.SimpleAppControl.AppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.PlainTcpAppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.quavelin.utils.Hardware4Mac;
import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;
import com.jme3.texture.TextureCubeMap;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.Instant;

/**
 * The application instance also serves as the Jme3ThreadingHelper handed to the scene manager,
 * session visualizer and renderer, so render-thread checks for all of them depend on the
 * renderThread field set in simpleInitApp.
 */
public class HyveClientApplicationWithBlackScreenBug extends SimpleApplication implements Jme3ThreadingHelper {
	private Geometry geom4;
	/**
	 * The one running instance, set in main_normal_operation; the static nested adapters and
	 * anonymous callbacks reach the application state through it.
	 */
	static HyveClientApplicationWithBlackScreenBug clientApp;
	/**
	 * Shared by main_normal_operation, toggleToFullscreen, cancelFullScreen and
	 * sendToSecondScreen; each change is applied by setSettings followed by restart().
	 */
	static AppSettings settings;
	private NetworkServiceManager networkServiceManager;
	private SatelliteCenter satCenter;
	private InputDeviceManager inputDeviceManager;
	/**
	 * Persistent configuration: it supplies the hyve and hub node UUIDs, calibration, mask and
	 * face settings, and it is saved through saveIfChanged at startup and on a graceful close.
	 */
	private TCPAppCtrlConnectedConfiguration cfg;
	private HyveApplication hyveApplication;
	/**
	 * Static so that the render-thread task queued in main_normal_operation and the debug block in
	 * simpleInitApp refer to the session created at step 19.
	 */
	private static Session session;
	/**
	 * Created in main_normal_operation before anything below can broadcast; code in the callbacks
	 * still checks it for null before sending to clients.
	 */
	private AppCtrlServer appControlServer;
	/**
	 * Box that shows the missing-license material; it is created in simpleInitApp but only
	 * attached to the scene if the license check there fails and the timer fires.
	 */
	private Geometry noValidLicenseLabelGeometry;
	private NetworkingUIControlTerminalAdapter networkingUIControlTerminalAdapter;
	private InterconnectivitySessionObserver icSessionObserver;
	private SceneController sceneController;

	/**
	 * Handles terminal commands that begin with "ic " and turn them into hub-node networking
	 * calls, answering each through the TerminalConversation that sent it.
	 */
	static class NetworkingUIControlTerminalAdapter {
		HubNodeNetworkingController nc;
		/**
		 * Non-null while a connection this adapter started is pending or open; the connect and
		 * disconnect commands test it, and the listener's own callbacks clear it.
		 */
		HyveNetworking.ConnectionEstablishListener connEstablishListener;

		public NetworkingUIControlTerminalAdapter(HubNodeNetworkingController net) {
			nc = net;
		}

		/**
		 * The branches test prefixes in a fixed order, and a command that matches none of them
		 * gets no reply.
		 */
		public void receiveTerminalStringCommand(String terminalCommandString, TerminalConversation conversation) {
			// Sends three replies in a row: a fixed "hosting off" line, the current local space
			// name, and a fixed known-hosts line.
			if (terminalCommandString.startsWith("ic getallinfos")) {
				String reply = "ic hosting off";
				conversation.reply(reply);
				String reply2 = "ic localhyvename " + clientApp.hyveApplication.getLocalHyve().getLocalSpaceName();
				conversation.reply(reply2);

				String reply3 = "ic knownhosts hub.example hub.example 8779";
				conversation.reply(reply3);
			} else if (terminalCommandString.startsWith("ic setlocalhyvename ")) {
				String newname = terminalCommandString.substring("ic setlocalhyvename ".length());
				clientApp.hyveApplication.getLocalHyve().setLocalSpaceName(newname);
				conversation.reply("ic localhyvename " + clientApp.hyveApplication.getLocalHyve().getLocalSpaceName());
			}

			else if (terminalCommandString.startsWith("ic useonlytcp")) {
				// Only a trailing "on" turns TCP-only mode on; "ic useonlytcp on" calls
				// setUseUDP(false), and any other ending, such as "off", turns UDP back on.
				boolean on = terminalCommandString.endsWith("on");
				boolean useUDP = !on;
				nc.getHubNode().setUseUDP(useUDP);
				conversation.reply("useonlytcp is " + (on ? "on" : "off"));
			} else if (terminalCommandString.startsWith("ic host start ")) {
				// The remainder after the prefix must be just the port; "ic host start 8779"
				// parses to 8779, while "ic host start abc" is answered with the failed-port reply
				// and createHost is never called.
				String portpart = terminalCommandString.substring("ic host start ".length());
				try {
					int port = Integer.parseInt(portpart);
					// The outcome arrives later through these callbacks, which reply on the same
					// conversation, so a single command can produce both a hosting reply and a
					// later shutdown reply.
					nc.createHost(port, new HyveNetworking.HostingEstablishListener() {
						@Override
						public void onHostCreationFailed(Exception e) {
							conversation.reply("ic failed to create host with exception '" + e.getLocalizedMessage() + "'");
						}

						@Override
						public void onHostCreated(HubNodeHost hnh) {
							conversation.reply("ic hosting on port " + port);
						}

						@Override
						public void onHostShutdown() {
							conversation.reply("ic host shutdown");
						}
					});
				} catch (NumberFormatException e) {
					conversation.reply("ic failed to create host with port='" + portpart + "'");
				}
			} else if (terminalCommandString.startsWith("ic disconnect")) {
				// Only a connection started through "ic connect" can be closed here; the field is
				// cleared only if disconnectFromHubNode returns without an exception.
				if (connEstablishListener != null) {
					try {
						nc.disconnectFromHubNode(connEstablishListener);
						connEstablishListener = null;
					} catch (Exception e) {
						conversation.reply("ic failed to disconnect with exception: '" + e.getLocalizedMessage() + "'");
					}
				} else {
					conversation.reply("ic failed to disconnect because there was no established connection");
				}
			} else if (terminalCommandString.startsWith("ic connect ")) {
				String hostAndPort = terminalCommandString.substring("ic connect ".length());
				try {
					// Thrown into the generic handler below, so a second connect while one is
					// active is answered with this message and never reaches the networking
					// controller.
					if (connEstablishListener != null) {
						throw new Exception("There is already an active connection!");
					}

					String[] parts = hostAndPort.split("\\s+");
					String host = parts[0];
					int port = Integer.parseInt(parts[1]);
					// The listener is stored before the asynchronous connect starts, so a second
					// connect command arriving before any callback is still refused.
					connEstablishListener = new HyveNetworking.ConnectionEstablishListener() {
						@Override
						public void onConnectionFailed(String message, String targetNodeInfo) {
							// Cleared only if this listener is still the current one, so a late
							// failure or loss from an earlier attempt cannot erase the record of a
							// newer connection.
							if (NetworkingUIControlTerminalAdapter.this.connEstablishListener == this) NetworkingUIControlTerminalAdapter.this.connEstablishListener = null;
							conversation.reply("ic failed to connect to host - " + message + " - " + targetNodeInfo);
						}

						@Override
						public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
							conversation.reply("ic connection established to " + targetHubNodeAdress.describe());
						}

						@Override
						public void onConnectionLost(HubConnection removed) {
							if (NetworkingUIControlTerminalAdapter.this.connEstablishListener == this) NetworkingUIControlTerminalAdapter.this.connEstablishListener = null;
							conversation.reply("ic connection removed - " + removed.describe());
						}
					};
					// Returns right away; the result arrives through the listener callbacks above.
					nc.asynchConnectToHubNode(host, port, connEstablishListener);
				} catch (NumberFormatException e) {
					conversation.reply("ic failed to connect to host: '" + hostAndPort + "'");
				} catch (Exception e) {
					conversation.reply("ic failed to connect with exception: '" + e.getLocalizedMessage() + "'");
				}
			} else if (terminalCommandString.startsWith("ic session ")) {
				String sessionCmd = terminalCommandString.substring("ic session ".length());
				// The session commands take the form "ic session <cmd> <uuid>"; a missing UUID or
				// an unparsable one throws inside the try and is answered with the exception
				// message.
				String[] parts = sessionCmd.split("\\s+");
				if (parts.length == 0) {
					conversation.reply("ic failed executing session command: '" + terminalCommandString + "'");
				} else {
					try {
						String cmd = parts[0];
						String uuid = parts[1];

						UUID sid = UUID.fromString(uuid);

						switch (cmd.trim()) {
						// "avd" does the other three actions in order: synchronise with the remote
						// session, show it, then let the local hyve join it.
						case "avd":
							nc.synchWithRemoteSession(sid);
							clientApp.hyveApplication.visualizeSession(sid);
							clientApp.hyveApplication.letHyveJoinSession();
							break;
						case "attend":
							nc.synchWithRemoteSession(sid);
							break;
						case "visualize":
							clientApp.hyveApplication.visualizeSession(sid);
							break;
						case "join":
							clientApp.hyveApplication.letHyveJoinSession();
							break;
						default:
							conversation.reply("ic failed executing session command: '" + terminalCommandString + "'");
						}
					} catch (Exception e) {
						conversation.reply("ic failed executing session command: '" + terminalCommandString + "' with Exception: "
								+ e.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Console output is redirected first, then the renderer string is chosen, and only then does
	 * control pass to a test entry point or to normal startup.
	 */
	public static void main(String[] args) {
		dl(1, "start of main");
		
		// The message above is printed to the original console; after setOut, all System.out
		// output, including every dl trace, goes to the log file. If the file cannot be opened,
		// output stays on the console.
		try {
			File file=new File("/tmp/HyveRenderWindow.log");
			System.out.println("console output redirected to file: " + file.getAbsolutePath() + " ");
			PrintStream stream=null;
			stream = new PrintStream(file);
			System.setOut(stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		File t1 = new File("/tmp/h3d-test-1");
		File t2 = new File("/tmp/h3d-test-2");
		File ogl2 = new File("/tmp/h3d-opengl2");
		File ogl3 = new File("/tmp/h3d-opengl3");
		File ogl4 = new File("/tmp/h3d-opengl4");
		// The first marker file found in the order OpenGL2, OpenGL3, OpenGL4 picks the renderer
		// string; with none, the default in openglVersion stays. simpleInitApp reads the same
		// string again to choose a line-width factor.
		try {
			if (ogl2.exists()) {
				dl(1, ogl2.getAbsolutePath() + " file or directory exists ! ... using OPENGL 2");
				openglVersion = "LWJGL-OpenGL2";
			} else if (ogl3.exists()) {
				dl(1, ogl3.getAbsolutePath() + " file or directory exists ! ... using OPENGL 4.0 ...");
				openglVersion = "LWJGL-OpenGL33";
			} else if (ogl4.exists()) {
				dl(1, ogl4.getAbsolutePath() + " file or directory exists ! ... using OPENGL 4.0 ...");
				openglVersion = "LWJGL-OpenGL4";
			} else {
				dl(1, "no h3d-opengl file or directory exists ! ... using " + openglVersion);
			}
		} catch (SecurityException se) {
			dl(1, se.getLocalizedMessage());
		}

		// A test marker file replaces normal startup completely; the first test marker has
		// priority over the second.
		try {
			if (t1.exists()) {
				dl(1, t1.getAbsolutePath() + " file or directory exists ! ... enabling TEST MODE ...");
				Test1.main(args);
			} else if (t2.exists()) {
				dl(1, t2.getAbsolutePath() + " file or directory exists ! ... enabling TEST MODE ...");
				Test2.main(args);
			} else {
				dl(1, "no test activation found - entering normal operations");
				main_normal_operation(args);
			}
		} catch (SecurityException se) {
			// If the file checks are not allowed, startup falls back to normal operation rather
			// than a test mode.
			dl(1, se.getLocalizedMessage());
			main_normal_operation(args);
		}

	}

	/**
	 * Static initialisers run before main, so this default is already in place when main reads or
	 * replaces it.
	 */
	public static String openglVersion = "LWJGL-OpenGL4";

	/**
	 * Set at the start of main_normal_operation; both isRunfromJar and the asset path in
	 * simpleInitApp read it, so they must not be called before it is set.
	 */
	public static String executablePath;
	/**
	 * True whenever the derived path does not end in ".app", which means the class was not loaded
	 * from inside an application bundle.
	 */
	public static boolean isRunfromJar(){
		return !HyveClientApplicationWithBlackScreenBug.executablePath.endsWith(".app");
	}
	/**
	 * Outside a bundle it returns a fixed install location; inside one it returns the UI bundle
	 * name placed next to the bundle, for example "/x/Render.app" gives "/x/" followed by the UI
	 * name.
	 */
	public static String getUiExecutablePath(){
		String uiExecutableName = "Hyve3D UI.app";
		if(isRunfromJar()){
			return "/Applications/Quavelin/" + uiExecutableName;
		}else{
			// search for executable by searching in Path of clientAppClass
			File file = new File(HyveClientApplicationWithBlackScreenBug.executablePath);
			String folder = file.getParent();
			return folder + "/"+ uiExecutableName;
		}
	}
	
	/**
	 * Builds every non-rendering part before start(); anything that needs the renderer is queued
	 * with enqueue because dvRenderer, the session visualizer and the camera rig only exist after
	 * simpleInitApp has run.
	 */
	public static void main_normal_operation(String[] args) {
		// The class resource URL is cut down to the bundle path:
		// ".../Foo.app/Contents/Resources/Java/HyveClient.jar!/com/.../HyveClientApplication.class"
		// loses the in-jar suffix, and removing "file:" leaves "/.../Foo.app". Any other layout
		// keeps its suffix and so counts as run from a jar.
		executablePath=HyveClientApplicationWithBlackScreenBug.class.getResource("HyveClientApplication.class").getPath();
		executablePath=executablePath.replace("/Contents/Resources/Java/HyveClient.jar!/com/quavelin/hyveclient/HyveClientApplication.class", "");
		executablePath=executablePath.replace("file:", "");

		dl(2, "getUiExecutablePath() = " + getUiExecutablePath());
		clientApp = new HyveClientApplicationWithBlackScreenBug();

		dl(3, "checkLicense()");
		// Sets the starting license before simpleInitApp, which checks it against the hardware ID
		// to decide whether to schedule the license label.
		clientApp.checkLicense();

		// With the settings dialog turned off below, these values are used as they are; the window
		// starts decorated and not full screen.
		settings = new AppSettings(true);

		settings.setTitle("Hyve3D Render Window");
		settings.setVSync(true);
		settings.setSamples(2);
		settings.setResizable(true);

		settings.setRenderer(openglVersion);
		settings.setDepthBits(32);
		settings.setUseInput(true);
		settings.setFullscreen(false);
		settings.setUseRetinaFrameBuffer(true);
		settings.isGammaCorrection();
		settings.setGammaCorrection(false);
		settings.setCenterWindow(false);

		// Suppresses jME's startup settings dialog so the prepared settings apply without user
		// input.
		clientApp.setShowSettings(false);
		clientApp.setSettings(settings);

		dl(4, "AppSettings prepared and set");

		// Must exist before start(), because simpleUpdate calls update on it every frame and the
		// queued task passes it to the local hyve.
		clientApp.animationTrigger = new JmeUpdateFrameTrigger();

		clientApp.networkServiceManager = new NetworkServiceManager();

		dl(5, "creating TCPAppCtrlConnectedConfiguration ...");
		clientApp.cfg = new TCPAppCtrlConnectedConfiguration();
		dl(6, "calling clientApp.cfg.saveIfChanged() ...");
		// Writes out the configuration if it has changed, before the values read below are used.
		clientApp.cfg.saveIfChanged();

		boolean appctrlServer = true;
		if (appctrlServer) {
			dl(7, "creating PlainTcpAppCtrlServer ...");
			clientApp.appControlServer = new PlainTcpAppCtrlServer();
		}

		// The same ID names the HyveApplication, the initial session and the temporary folder made
		// in simpleInitApp, and it is used to leave the local session out of the "ic session list"
		// broadcast.
		UUID localSessionId = UUID.randomUUID();
		dl(8, "creating HyveApplication(localSessionId=" + localSessionId + ") ...");
		clientApp.hyveApplication = new HyveApplication(localSessionId);

		// Every method reads or writes clientApp.cfg at the time of the call, so the Hyve always
		// sees current configuration values rather than a copy taken at startup.
		ConfigurationAdapter ca = new ConfigurationAdapter() {

			@Override
			public String getHyveName() {
				return clientApp.cfg.getHyveName();
			}

			@Override
			public NamedAngle getNorthHeading() {
				return clientApp.cfg.getNorthHeading();
			}

			@Override
			public void setHyveName(String hyveName) {
				clientApp.cfg.setHyveName(hyveName);
			}

			@Override
			public NamedString getUsedRotationSensor() {
				return clientApp.cfg.getUsedRotationSensor();
			}

			@Override
			public NamedAngle getHydraControllerAttachmentAngle() {
				return clientApp.cfg.getHydraControllerAttachmentAngle();
			}

			@Override
			public MaskProperties getEllipseMaskProperties() {
				return clientApp.cfg.getEllipseMaskProperties();
			}

			@Override
			public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {
				return clientApp.cfg.getEnabledFaces();
			}

			@Override
			public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> faces) {
				clientApp.cfg.setEnabledFaces(faces);
			}

			@Override
			public RingMaskProperties getRingMaskProperties() {
				return clientApp.cfg.getRingMaskProperties();
			}

		};

		dl(9, "creating localhyve  ...");
		// The hyve identity comes from the stored configuration, so it stays the same across
		// restarts while the session ID is new each run.
		final Hyve localhyve = new Hyve(UUID.fromString(clientApp.cfg.getHyveUuid()), ca);
		clientApp.hyveApplication.setLocalHyve(localhyve);

		dl(10, "creating SimpleSessionController / SessionRepository  ...");
		final SimpleSessionController sessionCtrl = new SimpleSessionController();
		clientApp.hyveApplication.setSessionRepository(sessionCtrl);

		// create hubnode
		final UUID hubnodeid = UUID.fromString(clientApp.cfg.getHubNodeUUID());
		dl(11, "creating HubNode " + hubnodeid + "  ...");
		// The hub node ID also comes from configuration; this node is wrapped by the networking
		// controller built below.
		HubNode n = new HubNode(hubnodeid);
		n.setDescription("Hubnode in " + clientApp.cfg.getAppId());
		dl(12, "creating SynchronizationProgressTracer  ...");
		// Prints one line per chunked sync message, e.g. chunk 3 of 10 being received gives
		// "synchronizing session: (receiving 3/10 packets)".
		SynchronizationProgressTracer pt2 = new SynchronizationProgressTracer() {

			@Override
			public void trace(ChunkedSynchMessage message, SynchronizationProgressTracer.MessageDirection direction, String connectionkey) {
				String id = connectionkey;
				String txt = "synchronizing session: (" + (direction == SynchronizationProgressTracer.MessageDirection.RECEIVE ? "receiving" : "sending") + " "
						+ message.chunkid + "/" + message.numchunks + " packets)";
				System.out.println(txt);
			}
		};
		dl(13, "creating HubNodeNetworkingController  ...");
		// The controller is shared: HyveApplication uses it for sharing and connecting, and the
		// terminal adapter below uses it for the "ic" commands.
		HubNodeNetworkingController net = new HubNodeNetworkingController(n, sessionCtrl, clientApp.networkServiceManager, pt2);
		clientApp.hyveApplication.setNetworkingController(net);

		dl(14, "creating NetworkingUIControlTerminalAdapter  ...");
		NetworkingUIControlTerminalAdapter nui = new NetworkingUIControlTerminalAdapter(net);
		clientApp.networkingUIControlTerminalAdapter = nui;

		dl(15, "creating InputDeviceManager  ...");
		clientApp.inputDeviceManager = new InputDeviceManager();
		// Default devices are always registered, but only initialised when the configuration asks
		// for it; an initialisation failure is printed and startup continues.
		clientApp.inputDeviceManager.registerDefaultDevices();

		if (clientApp.cfg.getInitDefaultDevices()) {
			try {
				clientApp.inputDeviceManager.initDefaultDevices();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		dl(16, "creating SatelliteCenter  ...");
		// Built from the service manager, device manager, stored satellite set, controller
		// attachment angle and local hyve; it is started later in the render-thread task.
		clientApp.satCenter = new SatelliteCenter(clientApp.networkServiceManager, clientApp.inputDeviceManager,
				clientApp.cfg.getSatelliteConfigurationSet(), clientApp.cfg.getHydraControllerAttachmentAngle(), localhyve);
		clientApp.hyveApplication.setSatelliteCenter(clientApp.satCenter);

		try {
			ResourceProvider resourceProvider = new ResourceProvider();
			String address;
			address = InetAddress.getLocalHost().getHostAddress();
			dl(17, "creating ResourceProvider (address='" + address + "') ...");
			// The service manager hands back the port for the registered service identifier, and
			// the provider then listens on that address and port.
			int port = clientApp.networkServiceManager.registerService(resourceProvider.getServiceIdentifier(), address);
			resourceProvider.start(address, port);
			dl(18, "... resourceProvider.start(address=" + address + ", port=" + port + ") has been called");
			// Published as the shared instance that shoot() reaches through
			// ResourceProvider.get(); if the local address cannot be resolved, no instance is set.
			ResourceProvider.setInstance(resourceProvider);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		try {
			dl(19, "creating initial Session (" + localSessionId + ")  ...");
			// Creates the session that the queued task shows and joins, and adds the default
			// lights to it.
			session = sessionCtrl.createNewSession(localSessionId, "Initial Session in " + clientApp.cfg.getAppId());
			dl(20, "... calling session.addDefaultLights ()  ...");
			session.addDefaultLights();
		} catch (SessionRepository.SessionAlreadyInRepositoryException e) {
			e.printStackTrace();
		}

		dl(21, "creating SceneController ...");
		// The scene controller gets the local hyve now and its scene manager in simpleInitApp; it
		// handles terminal commands that start with "scenectrl ".
		clientApp.sceneController = new SceneController();
		clientApp.sceneController.connectHyve(clientApp.hyveApplication.getLocalHyve());

		dl(22, "creating InterconnectivityDataModel ...");
		InterconnectivityDataModel icDataModel = clientApp.networkingUIControlTerminalAdapter.nc.getInterConnectivityDataModel();
		dl(23, "creating InterconnectivitySessionObserver ...");
		// Wires the interconnectivity data model to two sinks: text goes to the "log" channel, and
		// session lists are broadcast to control clients.
		clientApp.icSessionObserver = new InterconnectivitySessionObserver(icDataModel, new InterconnectivitySessionObserver.TextField() {
			
			@Override
			public void setText(String txt) {
				// ShowLogAndPrint splits long text into 500-character pieces for the clients and
				// prints the whole text once to standard output.
				clientApp.ShowLogAndPrint("log ", txt);
			}
		}, new InterconnectivitySessionObserver.SessionList() {
			
			@Override
			public void setAvailableSessions(List<SessionInfo> sinfo) {
				String s = "";
				for(SessionInfo si: sinfo) {
					s+= si.description + " " + si.id + "\n";
				}
				clientApp.ShowLogAndPrint("log ", "AvailableSessions: " + s);
				ArrayList<String> sessionsInformation = new ArrayList<String>();
				for(SessionInfo si: sinfo) {
					if (!si.id.equals(clientApp.hyveApplication.getLocalSessionId())) {
						sessionsInformation.add(si.id + " " + si.description);
					}
				}
				
				// Nothing is broadcast when the local session is the only one, and nothing is sent
				// when there is no control server.
				if (! sessionsInformation.isEmpty()) {
					String msg = "ic session list\n" + String.join("\n", sessionsInformation);
					SimpleCommandWithStringArgumentMessage m = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, msg);
					if (clientApp.appControlServer != null)
						clientApp.appControlServer.sendToAllClients(m);
				}
				
			}
		}, clientApp.hyveApplication);
		
		dl(24, "reaching 'finalstep' ...");
		try {
			dl(25, "calling sessionCtrl.createNewSession("+ localSessionId + ")");
			final Session session = sessionCtrl.createNewSession(localSessionId, "Initial Session in " + clientApp.cfg.getAppId());
			dl(26, "... calling session.addDefaultLights ()  ...");
			session.addDefaultLights();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		dl(27, "Registry.registerMessageTypes() ...");
		// Registers the network message types before the control server starts and before the hub
		// node and service manager start.
		Registry.registerMessageTypes();

		dl(28, "clientApp.appControlServer.connectAdapter(new AppCtrlServerAdapter(clientApp)); ...");
		// The adapter is connected before start(), so the server has a handler when it begins
		// accepting messages.
		clientApp.appControlServer.connectAdapter(new AppCtrlServerAdapter(clientApp));

		dl(29, "clientApp.appControlServer.start(); ...");
		clientApp.appControlServer.start();

		int num = 30;
		dl(num, "clientApp.enqueue( ... Future ...);");
		// jME runs queued callables on the render thread during its update loop, after
		// simpleInitApp has created dvRenderer and the session visualizer that these steps use.
		clientApp.enqueue(() -> {

			dl(300 , "Future from Point " + num + " being executed now ...");
			dl(301 , "setOrthoShooter ...");
			// The dual-viewport renderer serves as the ortho shooter; getCameraRig throws if this
			// task ever ran before dvRenderer existed.
			localhyve.setOrthoShooter(clientApp.getOrthoShooter());

			dl(302 , "setAnimationTrigger ...");
			localhyve.setAnimationTrigger(clientApp.getAnimationTrigger());

			dl(303 , "setHistoryController ...");
			localhyve.setHistoryController(clientApp.undoRedoAdapter);

			SessionVisualizer vis = clientApp.getSessionVisualizer();
			dl(304 , "addSessionVisualizer ...");
			clientApp.hyveApplication.addSessionVisualizer(vis);

			// The HyveApplication may not return a camera adapter; the renderer is connected only
			// when it does.
			Hyve.CameraAdapter camAdapter = clientApp.hyveApplication.setCameraTransformer(clientApp.getCameraRig());
			dl(305 , "clientApp.connectCameraAdapter(" + camAdapter + ") ...");
			if (camAdapter != null)
				clientApp.connectCameraAdapter(camAdapter);

			dl(306 , "showSession ...");
			// This is the static session from step 19; the local variable declared at step 25 only
			// exists inside its try block.
			clientApp.hyveApplication.showSession(session.getId());
			dl(307 , "localhyve.joinSession(...) ...");
			localhyve.joinSession(session);
			dl(308 , "clientApp.satCenter.start() ...");
			// The satellite center and the network service manager start only after the local hyve
			// has joined the session on the render thread.
			clientApp.satCenter.start();
			dl(309 , "clientApp.networkServiceManager.start() ...");
			clientApp.networkServiceManager.start();

			return null;
		});
		
		dl(31 , "clientApp.bringUIToFront(); ...");
		// Opens the companion UI when running from a bundle; simpleInitApp calls this again at the
		// end of its setup.
		clientApp.bringUIToFront();

		boolean sendHello = false;
		if (sendHello)
		{
		    ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
		    exec.schedule(new Runnable() {
		        public void run() {
		        		System.out.println("sending hello with UDP...");
		        		UDPHelloSender.sendHello();
		        }
		    }, 500, TimeUnit.MILLISECONDS);
		}
		
		dl(32 , ">>>>> clientApp.start(); ...");
		// Starts the jME application; simpleInitApp, then the queued task, then simpleUpdate on
		// each frame follow on the render thread.
		clientApp.start(); // start the game loop
	}

	public class UDPHelloSender {
        private static DatagramSocket socket;
        private static InetAddress address;
        private static int port = 65432;

        private static byte[] buf;
        
        private static String message = "Please please connect to me now!";
    		
	    public static void sendHello() {
	    	
	        try {
				socket = new DatagramSocket();
				address = InetAddress.getByName("127.0.0.1");
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

	        buf = message.getBytes();
	        DatagramPacket packet 
	          = new DatagramPacket(buf, buf.length, address, port);
	        try {
	        	System.out.println("sending with udp to " + address.getHostAddress() + ":" + port + " --> " + message);
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        socket.close();
	        
	    }
	}
	
	/**
	 * Starts the UI bundle with the system "open" command; a launch failure is printed and
	 * otherwise ignored.
	 */
	public void openUIExecutable() {
		String uiExecutablePath = getUiExecutablePath();
		String[] cmd;
		
		try {
			System.out.println("Runtime.getRuntime().exec([\"open\", \"" + uiExecutablePath +"\"]);");
			cmd = new String[] { "open", uiExecutablePath };
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The UI is launched only when running from inside a bundle; from a jar the message is printed
	 * and nothing is opened.
	 */
	public void bringUIToFront() {
		if(!isRunfromJar()){
			System.out.println("---------- BRING UI TO FRONT ------------");
			openUIExecutable();
		}else{
			System.out.println("-- RunfromJar -- normally BRING UI TO FRONT - but not calling openUIExecutable(); ------------");
		}
	}

	/**
	 * Receives calls from the app-control server and forwards them to the renderer, projection
	 * calibrator, mask modifier, networking controller, global settings or HyveApplication of the
	 * wrapped application.
	 */
	private static class AppCtrlServerAdapter implements AppControlServerMessageAdapter {
		private final HyveClientApplicationWithBlackScreenBug clientApp;

		public AppCtrlServerAdapter(HyveClientApplicationWithBlackScreenBug clientApp) {
			this.clientApp = clientApp;
		}

		/**
		 * SPHERICAL maps to immersive mode and FRUSTUM to non-immersive mode; any other mode is
		 * ignored.
		 */
		@Override
		public void setAppMode(HisSphericalRendererApplication.AppMode mode) {
			switch (mode) {
			case SPHERICAL:
				enableImmersiveMode();
				break;
			case FRUSTUM:
				enableNonImmersiveMode();
				break;
			}
		}

		/**
		 * Takes a snapshot with a default transformation and frame rect; the PNG bytes are stored
		 * in the shared ResourceProvider under the shoot ID, and the URL it serves them from is
		 * printed.
		 */
		@Override
		public void shoot() {
			Transformation t = new Transformation();
			new Quaternion().fromAngleNormalAxis(FastMath.QUARTER_PI, new Vector3f(1, 0, 1).normalize());
			FrameRect fr = new FrameRect();
			OrthoShooter.FinishCallback cb = new OrthoShooter.FinishCallback() {
				@Override
				public void onFinishedShooting(String shootId, byte[] data) {
					System.out.println(shootId);
					ResourceProvider.get().setImagePng(shootId, data);
					String url = ResourceProvider.get().getUrlForResource(shootId);
					System.out.println(url);
				}
			};
			// Shooting finishes asynchronously through the callback, which needs
			// ResourceProvider.setInstance to have run during startup.
			clientApp.dvRenderer.shootAt(t, fr, cb);
		}

		/**
		 * The configuration is saved before stop() and System.exit(0), so pending changes are
		 * written before the process ends.
		 */
		@Override
		public void closeApplicationGraceFully() {
			clientApp.cfg.saveIfChanged();
			clientApp.stop();
			System.exit(0);
		}

		@Override
		public void sendToSecondScreen(int[] rect) {
			// The rectangle is [x, y, width, height] in screen coordinates; see
			// sendToSecondScreen.
			clientApp.sendToSecondScreen(rect);
		}

		@Override
		public float getFrameRate() {
			return clientApp.timer.getFrameRate();
		}

		@Override
		public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float fov, boolean correctDistance) {
			clientApp.dvRenderer.getProjectionCalibrator().setSpherecameraFieldOfViewAngleAlongYInDegrees(fov, correctDistance);
		}

		@Override
		public void setCameraDistance(float distance, boolean correctFOV) {
			clientApp.dvRenderer.getProjectionCalibrator().setCameraDistance(distance, correctFOV);
		}

		/**
		 * Each code selects one setter; the Change* codes call the calibrator's change methods and
		 * the others set values directly. Codes not listed are ignored.
		 */
		@Override
		public void handleFloatCommand(CommandCode commandCode, float floatValue) {
			switch (commandCode) {
			case RingRadius:
				clientApp.dvRenderer.getMaskModifier().setRingRadius(floatValue);
				break;
			case EllipseWidth:
				clientApp.dvRenderer.getMaskModifier().setEllipseWidth(floatValue);
				break;
			case EllipseHeight:
				clientApp.dvRenderer.getMaskModifier().setEllipseHeight(floatValue);
				break;
			case EllipsePosition:
				clientApp.dvRenderer.getMaskModifier().setEllipsePosition(floatValue);
				break;
			case EllipseBlend:
				clientApp.dvRenderer.getMaskModifier().setEllipseBlend(floatValue);
				break;

			case ShiftVertical:
				clientApp.dvRenderer.getMaskModifier().setShiftVertical(floatValue);
				break;

			case ShiftHorizontal:
				clientApp.dvRenderer.getMaskModifier().setShiftHorizontal(floatValue);
				break;
			case ChangeSpherecamDistance:
				clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamDistance(floatValue);
				break;
			case CameraDistance:
				clientApp.dvRenderer.getProjectionCalibrator().setCameraDistance(floatValue);
				break;
			case ChangeSpherecamScale:
				clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamScale(floatValue);
				break;

			case SphereScale:
				clientApp.dvRenderer.getProjectionCalibrator().setSphereScale(floatValue);
				break;
			case ChangeSpherecamViewPortRadius:
				clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamViewPortRadius(floatValue);
				break;
			case ViewPortRadius:
				clientApp.dvRenderer.getProjectionCalibrator().setViewPortRadius(floatValue);
				break;

			case SpherecameraFieldOfViewAngleAlongYInDegrees:
				clientApp.dvRenderer.getProjectionCalibrator().setSpherecameraFieldOfViewAngleAlongYInDegrees(floatValue);
				break;
			}

		}

		/**
		 * Shared with the "communicationlight" terminal command, which sets the ellipse to the
		 * calibration colour or to black.
		 */
		@Override
		public void setEllipseColor(ColorRGBA c) {
			clientApp.dvRenderer.getMaskModifier().setEllipseColor(c);
		}

		@Override
		public void setRingColor(ColorRGBA c) {
			clientApp.dvRenderer.getMaskModifier().setRingColor(c);
		}

		@Override
		public void setRingMaskVisibility(boolean b) {
			clientApp.dvRenderer.getMaskModifier().setRingMaskVisibility(b);
		}

		@Override
		public Jme3DualViewPortRenderer.MaskModifier getMaskModifier() {
			return clientApp.dvRenderer.getMaskModifier();
		}

		@Override
		public ProjectionCalibrator getProjectionCalibrator() {
			return clientApp.dvRenderer.getProjectionCalibrator();
		}

		/**
		 * The string is wrapped in a LicenseKey, and updateLicense then checks it against this
		 * machine and broadcasts the result.
		 */
		@Override
		public void updateLicense(String key) {
			LicenseKey lk = new LicenseKey(key);
			clientApp.updateLicense(lk);
		}

		@Override
		public String getLicenseKey() {
			return clientApp.getLicense().toLicenseKeyString();
		}

		@Override
		public UUID getLocalSessionID() {
			return clientApp.hyveApplication.getLocalSessionId();
		}

		@Override
		public String getLocalSpaceName() {
			return clientApp.hyveApplication.getLocalHyve().getLocalSpaceName();
		}

		@Override
		public void setLocalSpaceName(String name) {
			clientApp.hyveApplication.getLocalHyve().setLocalSpaceName(name);
		}

		@Override
		public void joinSession(UUID id) {
			clientApp.hyveApplication.joinSession(id);
		}

		@Override
		public void visualizeSession(UUID id) {
			clientApp.hyveApplication.visualizeSession(id);
		}

		@Override
		public void synchSession(UUID id) {
			clientApp.hyveApplication.synchSession(id);
		}

		/**
		 * When mustbeconnected is set, the sharing step is expected to need an existing hub
		 * connection; both arguments are passed through unchanged.
		 */
		@Override
		public void shareSession(UUID id, boolean mustbeconnected) {
			clientApp.hyveApplication.getNetworking().shareSession(id, mustbeconnected);
		}

		@Override
		public void disconnectFromHubNode(HyveNetworking.ConnectionEstablishListener l) {
			clientApp.hyveApplication.getNetworking().disconnectFromHubNode(l);
		}

		@Override
		public void closeHost(HyveNetworking.HostingEstablishListener l) {
			clientApp.hyveApplication.getNetworking().closeHost(l);
		}

		@Override
		public void asynchConnectToHubNode(String host, int port, HyveNetworking.ConnectionEstablishListener connectionEstablishListener) {
			clientApp.hyveApplication.getNetworking().asynchConnectToHubNode(host, port, connectionEstablishListener);
		}

		@Override
		public void createHost(int port, HyveNetworking.HostingEstablishListener listener) {
			clientApp.hyveApplication.getNetworking().createHost(port, listener);
		}

		/**
		 * IDs of the assets and strokes last made unselectable; it is replaced only by a "make
		 * selection unselectable" command that changed something.
		 */
		private List<UUID> lastChangedAssets = null;

		/**
		 * Commands are routed by prefix, or by exact match for "resetnavigationtoorigin" and
		 * "eraseall"; a command that matches nothing is ignored, except "X", which is answered
		 * with "Y".
		 */
		@Override
		public void receiveTerminalStringCommand(String terminalCommandString, TerminalConversation conversation) {
			// The networking and scene prefixes are checked first and handed on unchanged, with
			// their prefix still in place.
			if (terminalCommandString.startsWith("ic ")) {
				clientApp.networkingUIControlTerminalAdapter.receiveTerminalStringCommand(terminalCommandString, conversation);
			} else if (terminalCommandString.startsWith("scenectrl ")) {
				clientApp.sceneController.receiveTerminalStringCommand(terminalCommandString, conversation);
			} else if (terminalCommandString.startsWith("make selection unselectable")) {
				Hyve hyve = clientApp.hyveApplication.getLocalHyve();
				Session s = hyve.currentSession();
				Set<Asset> assets = s.getAllAssets();
				Set<Stroke> strokes = s.getAllStrokes();

				List<UUID> changedAssetsOrStrokes = new ArrayList<UUID>();

				for (Asset a : assets) {
					if (a.getSelected()) {
						changedAssetsOrStrokes.add(a.getId());
						a.setIsSelectable(false);
					}
				}

				for (Stroke str : strokes) {
					if (str.getSelected()) {
						changedAssetsOrStrokes.add(str.getId());
						str.setIsSelectable(false);
					}
				}

				// An empty selection leaves the previous undo list in place, so an earlier change
				// can still be undone.
				if (changedAssetsOrStrokes.size() > 0) {
					lastChangedAssets = changedAssetsOrStrokes;
					conversation.reply("unselectable property has been changed for current selection");
				} else {
					conversation.reply("unselectable property not changed because there was no selection");
				}
			} else if (terminalCommandString.startsWith("undo last unselectable command")) {
				// The stored list is not cleared, so repeating the undo makes the same items
				// selectable again; the reply is sent even when nothing was stored.
				if (lastChangedAssets != null)
					if (lastChangedAssets.size() > 0) {
						Hyve hyve = clientApp.hyveApplication.getLocalHyve();
						Session s = hyve.currentSession();
						Set<Asset> assets = s.getAllAssets();
						// Looks the stored IDs up again in the current session; items that no
						// longer exist are simply skipped.
						Set<HyveData> data = s.getWithIDs(new HashSet<UUID>(lastChangedAssets));

						for (HyveData d : data) {
							if (d instanceof Asset) {
								Asset a = (Asset) d;
								a.setIsSelectable(true);
							} else if (d instanceof Stroke) {
								Stroke stroke = (Stroke) d;
								stroke.setIsSelectable(true);
							}
						}
					}
				conversation.reply("last unselectable action has been undone");
			} else if (terminalCommandString.startsWith("communicationlight")) {
				// A command ending in "on" switches the light on; any other ending switches it
				// off.
				boolean on = terminalCommandString.endsWith("on");
				setEllipseColor(on ? NinaConfiguration.CalibrationColor : ColorRGBA.Black);
				conversation.reply("communicationlight is " + (on ? "on" : "off"));
			} else if (terminalCommandString.startsWith("inertianavigation")) {
				boolean on = terminalCommandString.endsWith("on");
				setInertiaNavigationEnabled(on);
				conversation.reply("inertianavigation is " + (on ? "on" : "off"));
			} else if (terminalCommandString.startsWith("controlremotenavigation")) {
				boolean on = terminalCommandString.endsWith("on");
				synchronizeHyvePositions(on);
				conversation.reply("controlremotenavigation is " + (on ? "on" : "off"));
			} else if (terminalCommandString.startsWith("snapduringhinge")) {
				boolean on = terminalCommandString.endsWith("on");
				setSnapDuringHinge(on);
				conversation.reply("snapduringhinge is " + (on ? "on" : "off"));
			} else if (terminalCommandString.equals("resetnavigationtoorigin")) {

				// Resets the local space transformation; unlike the other commands, no reply is
				// sent.
				resetNavigation();

			} else if (terminalCommandString.equals("eraseall")) {

				eraseAll();

			} else {
				switch (terminalCommandString) {
				case "X":
					conversation.reply("Y");
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void receiveTerminalStringResponse(String terminalCommandResponseString, TerminalConversation conversation) {
			System.out.println("HyveClientApplication receiveTerminalStringResponse:\n" + terminalCommandResponseString);
		}

		@Override
		public String toggleBackGround(String background) {
			String label = clientApp.hyveApplication.toggleBackGround(background);
			return label;
			}

		@Override
		public void setDisplayFps(boolean b) {
			clientApp.setDisplayFps(b);
		}

		@Override
		public void setDisplayStatView(boolean b) {
			clientApp.setDisplayStatView(b);
		}

		@Override
		public void setupAutoExportTimer(boolean enabled) {

		}

		@Override
		public void setupSketchLog(boolean enabled) {

		}

		/**
		 * The work runs through callSafe, so it happens on the render thread and any exception is
		 * shown through the error visualizer instead of reaching the control-server caller.
		 */
		@Override
		public void importLocalFile(String dir, String filename, FileTypes ft, String options) {
			clientApp.callSafe(() -> {
				LocalFileScene storage = new LocalFileScene();
				storage.filename = filename;
				storage.directory = dir;
				clientApp.hyveApplication.importFile(storage, ft, options);
				return null;
			});
		}

		@Override
		public void saveToLocalFile(String directory, String filename) {
			clientApp.callSafe(() -> {
				LocalFileScene storage = new LocalFileScene();
				storage.filename = filename;
				storage.directory = directory;
				clientApp.hyveApplication.saveFile(storage);
				return null;
			});
		}

		@Override
		public boolean isAutoExportEnabled() {
			return false;
		}

		@Override
		public boolean isSketchLogEnabled() {
			return false;
		}
		
		
		@Override
		public void openLocalFile(String dir, String filename, FileTypes type) {
			System.out.println("openLocalFile(dir='" + dir + "', filename='" + filename + "', type='" + type.toString() + "')");
			clientApp.callSafe(() -> {
				LocalFileScene storage = new LocalFileScene();
				storage.filename = filename;
				storage.directory = dir;
				clientApp.hyveApplication.openFile(storage, type);
				return null;
			});
		}

		@Override
		public void clearSky() {
			clientApp.hyveApplication.getLocalHyve().clearSkyInCurrentSession();
		}

		@Override
		public List<File> scanSkyFiles() {
			return null;
		}

		/**
		 * After erasing, every control client is told through a TerminalStringResponse message,
		 * not only the client that asked.
		 */
		@Override
		public void eraseAll() {
			clientApp.hyveApplication.eraseAll();
			clientApp.appControlServer
					.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "eraseall has been performed"));
		}

		/**
		 * TCP-only is the inverse of the hub node's UDP flag: true turns UDP off.
		 */
		@Override
		public void setOnlyUseTCP(boolean onlyusetcp) {
			clientApp.hyveApplication.getNetworking().getHubNode().setUseUDP(!onlyusetcp);
		}

		@Override
		public void resetNavigation() {
			Space sp = clientApp.hyveApplication.getLocalHyve().getLocalSpace();
			sp.resetTransformationToDefault();
		}

		@Override
		public void synchronizeHyvePositions(boolean b) {
			clientApp.hyveApplication.setSynchronizeHyvePositions(b);
		}

		/**
		 * Only leaving full screen is handled: false restores the saved windowed bounds, and true
		 * does nothing here.
		 */
		@Override
		public void setFullscreen(boolean b) {
			if (!b)
				clientApp.cancelFullScreen();
		}

		@Override
		public ImmersionMode getMode() {
			return clientApp.dvRenderer.getImmersionMode();
		}

		@Override
		public void enableNonImmersiveMode() {
			clientApp.dvRenderer.enableNonImmersiveMode();
		}

		@Override
		public void enableImmersiveMode() {
			clientApp.dvRenderer.enableImmersiveMode();
		}

		@Override
		public boolean getFullScreen() {
			return false;
		}

		/**
		 * These flags live in the static GlobalSettings, so they affect every user of that class
		 * and are not saved with cfg.
		 */
		@Override
		public boolean isInertiaNavigationEnabled() {
			return GlobalSettings.InertiaNavigationEnabled;
		}

		@Override
		public void setInertiaNavigationEnabled(boolean b) {
			GlobalSettings.InertiaNavigationEnabled = b;
		}

		@Override
		public boolean getSnapDuringHinge() {
			return GlobalSettings.SnapDuringHinge;
		}

		@Override
		public void setSnapDuringHinge(boolean selected) {
			GlobalSettings.SnapDuringHinge = selected;
		}

	}

	/**
	 * Runs the callable immediately when called on the render thread; otherwise it queues it with
	 * enqueue and returns without waiting. In both cases exceptions are printed and shown. Before
	 * simpleInitApp records renderThread, every call is queued.
	 */
	private void callSafe(Callable<Object> c) {
		if (clientApp.isThreadEqualToRenderThread(Thread.currentThread())) {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
				errorVisualizer.showReasonOfException(e);
			}
		} else {
			// The queued copy catches its own exceptions, so a failure shows a message instead of
			// being lost in the returned future.
			clientApp.enqueue(() -> {
				try {
					return c.call();
				} catch (Exception e) {
					e.printStackTrace();
					errorVisualizer.showReasonOfException(e);
					return null;
				}
			});
		}
	}

	/**
	 * Turns jME's per-frame update into AnimationTrigger callbacks; simpleUpdate calls update with
	 * the frame time, and listeners may be added or removed from any thread.
	 */
	private static class JmeUpdateFrameTrigger implements AnimationTrigger {
		private final Set<TriggerListener> listener = new HashSet<TriggerListener>();

		public void update(float tpf) {
			synchronized (listener) {
				// Iterates over a copy, so a listener can add or remove listeners inside onUpdate
				// without breaking the loop; the lock is reentrant, so such calls from the same
				// thread do not block.
				for (TriggerListener l : new ArrayList<TriggerListener>(listener)) {
					l.onUpdate(tpf);
				}
			}
		}

		/**
		 * A set holds the listeners, so adding the same listener twice has no effect and it is
		 * still called once per frame.
		 */
		@Override
		public void addTriggerListener(TriggerListener l) {
			synchronized (listener) {
				listener.add(l);
			}
		}

		@Override
		public void removeTriggerListener(TriggerListener l) {
			synchronized (listener) {
				listener.remove(l);
			}
		}

	}

	private LicenseKey getLicense() {
		return license;
	}

	private void setLicense(LicenseKey license) {
		this.license = license;
	}

	/**
	 * Registered as a camera-position observer while the license label is shown; it moves the
	 * label to the new camera position.
	 */
	private class LicenseBoxPositionUpdater implements Transformable.TransformationChangedListener {

		@Override
		public void hasChanged(Transformable transformable) {
			// The change may be reported from a thread other than the render thread, so the
			// scene-graph update goes through callSafe.
			HyveClientApplicationWithBlackScreenBug.this.callSafe(() -> {
				Transformation trf = transformable.getTransformation();
				Vector3f pos = trf.getPosition();
				noValidLicenseLabelGeometry.setLocalTranslation(pos);
				return null;
			});
		}
	}

	private LicenseKey license;
	/**
	 * The same updater instance is added when the label is shown and removed when a valid license
	 * arrives, so removal finds it.
	 */
	private LicenseBoxPositionUpdater licBoxUpdater = new LicenseBoxPositionUpdater();
	/**
	 * Given to the local hyve as its history controller in the render-thread task at startup.
	 */
	private MenuUndoRedoAdapter undoRedoAdapter = new MenuUndoRedoAdapter();
	private Jme3SessionVisualizer sessionVisualizer;

	/**
	 * The stored license starts as LicenseKey.Unlicensed; a key received later through
	 * updateLicense replaces it.
	 */
	private void checkLicense() {

		String key = null;

		LicenseKey lk = LicenseKey.Unlicensed;
		if (key != null) {
			String uppercaseTrimmedKey = key.trim().toUpperCase();
			try {
				lk = new LicenseKey(uppercaseTrimmedKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setLicense(lk);

	}

	/**
	 * The new key is stored before it is checked, so getLicenseKey returns it even when it is not
	 * valid for this machine.
	 */
	private void updateLicense(LicenseKey key) {
		setLicense(key);

		String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();
		try {
			// Validity depends on this machine's hardware UUID and on the current time; any
			// exception from the check is printed and nothing is broadcast.
			if (getLicense().isValidForHardwareIDAtThisMoment(hardwareuuid)) {

				// Stops a label timer that has not fired yet, so the label cannot appear after a
				// valid license has been set.
				licenseTimer.cancel();
				// Detaching the label and removing the observer change the scene graph, so they
				// are queued for the render thread.
				clientApp.enqueue(new Callable<Object>() {

					@Override
					public Object call() throws Exception {
						clientApp.sceneManager.getSceneNode().detachChild(noValidLicenseLabelGeometry);
						dvRenderer.removeCameraPositionObserver(licBoxUpdater);
						return null;
					}
				});

				// Clients get two messages: "license valid", then "license detail <instant>
				// Features[ A B ]", where A and B stand for the enabled features.
				if (clientApp.appControlServer != null) {
					clientApp.appControlServer
							.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license valid"));

					// detail
					LicenseKey l = getLicense();

					DateTime until = l.getValidUntil();
					Instant instant = until.toInstant();

					String features = "Features[ ";
					for (Feature f : l.getEnabledFeatures()) {
						features += f.toString() + " ";
					}
					features += "]";
					clientApp.appControlServer.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand,
							"license detail " + instant.toString() + " " + features));

				}

			} else {
				// The invalid case sends the same detail line, so clients still see the key's
				// expiry and features.
				if (clientApp.appControlServer != null) {
					clientApp.appControlServer
							.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license invalid"));

					// detail
					LicenseKey l = getLicense();

					DateTime until = l.getValidUntil();
					Instant instant = until.toInstant();

					String features = "Features[ ";
					for (Feature f : l.getEnabledFeatures()) {
						features += f.toString() + " ";
					}
					features += "]";
					clientApp.appControlServer.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand,
							"license detail " + instant.toString() + " " + features));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Connects the local hyve's command history to undo and redo; undo and redo do nothing while
	 * no history is connected.
	 */
	private class MenuUndoRedoAdapter implements HistoryController, CommandHistory.StateListener {

		private CommandHistory history;

		public MenuUndoRedoAdapter() {
			onStateChanged(false, false);
		}

		public void undo() {
			if (history != null) {
				history.undo();
			}
		}

		public void redo() {
			if (history != null) {
				history.redo();
			}
		}

		/**
		 * Only the current history keeps this object as its state listener; passing null detaches
		 * the old one and resets the undo and redo state to false.
		 */
		@Override
		public void connect(CommandHistory history) {
			if (history == null) {
				if (this.history != null) {
					this.history.removeStateListener(this);
				}
				this.history = null;
				onStateChanged(false, false);
			} else {
				if (this.history != null) {
					this.history.removeStateListener(this);
				}
				this.history = history;
				this.history.addStateListener(this);
			}
		}

		@Override
		public void onStateChanged(boolean hasUndos, boolean hasRedos) {
		}

		@Override
		public void onInfoAvailable(String undoInfo, String redoInfo) {
		}
	}

	// getter

	private Transformable getCameraRig() {
		// The camera rig belongs to dvRenderer, which only exists after simpleInitApp, so an
		// earlier call fails here instead of returning null.
		if (dvRenderer == null) {
			throw new RuntimeException("Unallowed Access before correct initialization!");
		}
		return dvRenderer.getCameraRig();
	}

	private void connectCameraAdapter(Hyve.CameraAdapter camAdapter) {
		dvRenderer.connectCameraAdapter(camAdapter);
	}

	private SessionVisualizer getSessionVisualizer() {
		return sessionVisualizer;
	}

	private AnimationTrigger getAnimationTrigger() {
		return animationTrigger;
	}

	private OrthoShooter getOrthoShooter() {
		// The dual-viewport renderer is also the OrthoShooter used by shoot() and by the local
		// hyve.
		return dvRenderer;
	}

	private Jme3HyveSceneManager getSceneManager() {
		return sceneManager;
	}

	/**
	 * Flips the "Undecorated" window flag and restarts the context so the new settings take
	 * effect; the window position and size are left unchanged.
	 */
	public static void toggleToFullscreen() {
		String key = "Undecorated";
		settings.putBoolean(key, !settings.getBoolean(key));
		clientApp.setSettings(settings);
		clientApp.restart();
	}

	/**
	 * Reports an exception and its direct cause on the "log" channel to control clients and to
	 * standard output; the second method prints only the localized messages, and only to standard
	 * output.
	 */
	private final ErrorVisualizer errorVisualizer = new ErrorVisualizer() {

		@Override
		public void showReasonOfException(Exception e) {
			Throwable t = e.getCause();
			ShowLogAndPrint("log", e.toString() + ((t != null) ? "\n" + t.toString() : ""));
		}
		
		@Override
		public void showReasonOfExceptionWithoutExceptionName(Exception e) {
			Throwable t = e.getCause();
			System.out.println(e.getLocalizedMessage() + ((t != null) ? "\n" + t.getLocalizedMessage() : ""));
		}

	};

	/**
	 * Recorded at the start of simpleInitApp; callSafe and isThreadEqualToRenderThread compare
	 * against it.
	 */
	private Thread renderThread;
	private Jme3HyveSceneManager sceneManager;
	private Jme3DualViewPortRenderer dvRenderer;
	private CalibrationConfiguration calibrationConfiguration;
	/**
	 * Created only when the license is invalid at startup, as a daemon timer, so a pending task
	 * does not keep the JVM alive.
	 */
	private Timer licenseTimer;

	/**
	 * Cuts the text into consecutive pieces of at most maxLength characters, e.g. 1200 characters
	 * with maxLength 500 give pieces of 500, 500 and 200. An empty string gives an empty list, and
	 * maxLength must be positive or the index never moves forward.
	 */
	private static ArrayList<String> multiLine(String longString, int maxLength) {
		int i = 0;
		int l = longString.length();
		
		ArrayList<String> r = new ArrayList<String>();
		while(i<l) {
			int e = Math.min(i+maxLength, l);
			String part = longString.substring(i, e);
			r.add(part);
			i=e;
		}
		return r;
	}
	
	/**
	 * Each piece is sent as a separate TerminalStringCommand with the channel name in front, so
	 * clients get messages of bounded size.
	 */
	private void ShowLogAndPrint(String channel, String message) {
		
		ArrayList<String> parts = multiLine(message, 500);
		for(String p: parts) {
			String msg = channel + " " + p;
			SimpleCommandWithStringArgumentMessage m = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, msg);
					// Also called from callbacks that can run before startup has finished, so both
					// the application and its server are checked for null.
					if (clientApp != null && clientApp.appControlServer != null)
						clientApp.appControlServer.sendToAllClients(m);
		}
		// The full message is printed once, without chunking, to standard output, which main may
		// have redirected to the log file.
		System.out.println(message);
		
	}
	
	public ErrorVisualizer getErrorVisualizer() {
		return errorVisualizer;
	}

	/**
	 * Progress updates go to control clients on the "progress" channel as "<id>: <text>" and "<id>
	 * complete".
	 */
	private final ProgressVisualizer progVis = new ProgressVisualizer() {

		@Override
		public void setProgressText(String id, String txt) {
			ShowLogAndPrint("progress", id+": "+txt);
		}

		@Override
		public void setProgressComplete(String id) {
			ShowLogAndPrint("progress", id+" complete");
		}
	};
	private JmeUpdateFrameTrigger animationTrigger;


	/**
	 * Runs once on the render thread after start(). It creates the scene manager, session
	 * visualizer and dual-viewport renderer that the queued startup task, callSafe and
	 * simpleUpdate rely on.
	 */
	public void simpleInitApp() {

		flyCam.setEnabled(false);
		// Must be recorded before anything here uses callSafe, since callSafe only runs work
		// inline when this field matches the current thread.
		renderThread = Thread.currentThread();

		NScreenshotAppState screenShotState = new NScreenshotAppState();
		this.stateManager.attach(screenShotState);

		// The space key triggers the screenshot app state through the "ScreenShot" mapping.
		inputManager.addMapping("ScreenShot", new Trigger[] { new KeyTrigger(KeyInput.KEY_SPACE) });
		inputManager.addListener(screenShotState, new String[] { "ScreenShot" });

		// The application keeps updating and rendering when its window loses focus, while control
		// clients drive it.
		setPauseOnLostFocus(false);

		setDisplayStatView(false);
		setDisplayFps(false);

		inputManager.setCursorVisible(true);
		// Each run gets its own temporary folder named after the local session ID; if it cannot be
		// created, the error is shown and setup continues.
		String tempFolder = "/tmp/hyvesession-" + hyveApplication.getLocalSessionId().toString() + "/";
		try {
			FileUtils.forceMkdir(new File(tempFolder));
		} catch (IOException e1) {
			errorVisualizer.showReasonOfException(e1);
			e1.printStackTrace();
		}
		sceneManager = new Jme3HyveSceneManager(assetManager, this, errorVisualizer, tempFolder);
		// Assets are loaded from the Java resources folder inside the derived executable path.
		String afp=executablePath + "/Contents/Resources/Java/";
		sceneManager.setAssetPath(afp);
		this.sessionVisualizer = new Jme3SessionVisualizer(this, hyveApplication, sceneManager, progVis);

		float f;
		// The renderer string chosen in main selects the stroke line-width factor; unknown strings
		// use 1.0.
		switch (openglVersion) {
		case "LWJGL-OpenGL2":
			f = 1.0f;
			break;
		case "LWJGL-OpenGL4":
			f = 10.3f;
			break;
		case "LWJGL-OpenGL33":
			f = 2.3f;
			break;
		default:
			f = 1.0f;
		}

		Jme3SessionVisualizer.setLineWidthMultiplyFactor(f);
		this.sessionVisualizer.simpleInit();

		// The session visualizer's root node is attached under the scene manager's scene node, so
		// visualized sessions render through the same graph.
		sceneManager.getSceneNode().attachChild(this.sessionVisualizer.getSessionVisualizationRootNode());
		// The scene controller created in main_normal_operation only gets its scene manager now,
		// once one exists.
		clientApp.sceneController.setSceneManager(clientApp.sceneManager);

		// Calibration, shift, mask and enabled-face settings all come from cfg; the renderer
		// starts in FRUSTUM mode, uses 2048 for the cube texture size and takes the window size
		// from the current settings.
		calibrationConfiguration = cfg.getProjectionCalibration();

		int cubeTextureResolution = 2048;
		boolean startInSphericalMode = false;
		Dimension windowdimensions = new Dimension();
		windowdimensions.setSize(settings.getWindowWidth(), settings.getWindowHeight());

		dvRenderer = new Jme3DualViewPortRenderer(assetManager, this.renderManager, this.getRootNode(), this.sceneManager.getSceneNode(),
				this.flyCam,
				this.cam, this.sceneManager, this, calibrationConfiguration, cfg.getShiftHVProperties(), cfg.getEllipseMaskProperties(),
				cfg.getRingMaskProperties(),
				windowdimensions, startInSphericalMode ? HisSphericalRendererApplication.AppMode.SPHERICAL : HisSphericalRendererApplication.AppMode.FRUSTUM,
				cubeTextureResolution, cfg.getEnabledFaces());
		dvRenderer.simpleInit();
		dvRenderer.setEnabled(true);

		String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();

		// no valid license label
		Box bnvl = new Box(1, 1, 1); // create cube shape
		noValidLicenseLabelGeometry = new Geometry("Box", bnvl); // create
																	// cube
																	// geometry
																	// from the
																	// shape
		noValidLicenseLabelGeometry.rotate(3.1425f, 0, 0);

		Material matbnvl = assetManager.loadMaterial("Interface/NoLicense.j3m");
		// Face culling is off so both sides of the box faces are drawn, including when the camera
		// is inside the box.
		matbnvl.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
		noValidLicenseLabelGeometry.setMaterial(matbnvl);

		// The label starts at the camera rig position; later moves come from the position observer
		// or from simpleUpdate.
		Vector3f pos = dvRenderer.getCameraRig().getTransformation().getPosition();
		Transform localTransform = noValidLicenseLabelGeometry.getLocalTransform();
		localTransform.setTranslation(pos);

		// With an invalid license, the label appears 30000 ms (30 seconds) after startup unless a
		// valid key cancels the timer first.
		long milliSecondsUntilLicensWarningWillBeShown = 30000;
		try {
			if (!getLicense().isValidForHardwareIDAtThisMoment(hardwareuuid)) {
				licenseTimer = new Timer(true);
				TimerTask t = new TimerTask() {

					@Override
					public void run() {

						// The timer thread is not the render thread, so the attach and the
						// observer registration are queued with enqueue.
						clientApp.enqueue(() -> {
							clientApp.sceneManager.getSceneNode().attachChild(noValidLicenseLabelGeometry);
							dvRenderer.addCameraPositionObserver(licBoxUpdater);
							return null;
						});

					}
				};
				licenseTimer.schedule(t, milliSecondsUntilLicensWarningWillBeShown);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean debug = false;
		if (debug) {
			Vector3f scale = new Vector3f(1, 1, 1);

			Quaternion rotation = new Quaternion();

			Vector3f position = new Vector3f(0, 0, 0);
			Transformation trf = new Transformation(position, rotation, scale);

			Stroke s = new Stroke(UUID.randomUUID(),
					new Ink(ColorRGBA.Cyan, Ink.Style.FACE, 10f), trf);
			StrokePoint p1 = new StrokePoint(new Vector2f(0, 0));
			StrokePoint p2 = new StrokePoint(new Vector2f(1, 0));
			StrokePoint p3 = new StrokePoint(new Vector2f(2, 0));

			s.addStrokePoint(p1);
			s.addStrokePoint(p2);
			s.addStrokePoint(p3);

			try {
				session.add(s);
			} catch (ConcurrentAddException e) {

				e.printStackTrace();
			}
			
			Transformation t = clientApp.getCameraRig().getTransformation();
            t.add(new Vector3f(0, 2, 0));			
            clientApp.getCameraRig().setTransformation(t);
		}

		// Brings the companion UI to the front again now that the render window has been set up.
		dl(100, "clientApp.bringUIToFront() (at the end of simpleInitApp");
		clientApp.bringUIToFront();
	}
	
	/**
	 * Writes a traced step as three lines, e.g. dl(3, "x") prints "3 > ", then " x", then " < 3".
	 */
	public static void dl(int level, String msg) {
		String indent = " ";
		System.out.println(level + " > \n" + indent + msg + "\n < " + level);
	}

	/**
	 * Rotates the label about Y by -0.05 times tpf radians, about -0.00083 per frame at 60 fps.
	 * The label turns even while it is not attached to the scene.
	 */
	@Override
	public void simpleUpdate(float tpf) {
		// slow rotation
		noValidLicenseLabelGeometry.rotate(0, -0.05f * tpf, 0);

		// In non-immersive mode the label follows the frustum camera position every frame; in
		// immersive mode it is moved by the camera-position observer.
		if (dvRenderer.getImmersionMode().equals(ImmersionMode.NONIMMERSIVE)) {
			Vector3f frustumCamPos = cam.getLocation().clone();
			noValidLicenseLabelGeometry.setLocalTranslation(frustumCamPos);
		}

		// Order matters: animation listeners update first, then the session visualizer, then the
		// renderer, then the base class.
		animationTrigger.update(tpf);
		sessionVisualizer.simpleUpdate(tpf);
		dvRenderer.simpleUpdate(tpf);
		super.simpleUpdate(tpf);
	}

	/**
	 * Restores the window bounds saved by sendToSecondScreen, or the default 100,100 500x400 if
	 * none were saved, with decorations back on. The context is restarted, and the renderer is
	 * told the new size.
	 */
	private void cancelFullScreen() {

		int[] rect = nonFullscreenWindowPosition;

		settings.setWindowXPosition(rect[0]);
		settings.setWindowYPosition(rect[1]);
		settings.setWindowSize(rect[2], rect[3]);
		settings.putBoolean("Undecorated", false);
		setSettings(settings);
		restart();

		// The renderer is told the new size straight after restart, using the requested size
		// rather than a size read back from the window.
		dvRenderer.onWindowResized(new Dimension(rect[2], rect[3]));
		bringUIToFront();
	}

	/**
	 * Window bounds as [x, y, width, height], filled in by sendToSecondScreen and read by
	 * cancelFullScreen.
	 */
	private int[] nonFullscreenWindowPosition = new int[] { 100, 100, 500, 400 };

	/**
	 * Saves the current window bounds, then moves an undecorated window to rect, e.g. [1920, 0,
	 * 1920, 1080] covers a second screen to the right of a 1920-wide first screen.
	 */
	private void sendToSecondScreen(int[] rect) {
		this.nonFullscreenWindowPosition[0] = settings.getWindowXPosition();
		this.nonFullscreenWindowPosition[1] = settings.getWindowYPosition();
		this.nonFullscreenWindowPosition[2] = settings.getWindowWidth();
		this.nonFullscreenWindowPosition[3] = settings.getWindowHeight();

		settings.setWindowXPosition(rect[0]);
		settings.setWindowYPosition(rect[1]);
		settings.setWindowSize(rect[2], rect[3]);
		settings.putBoolean("Undecorated", true);
		setSettings(settings);
		// restart() applies the changed settings by recreating the display context.
		restart();

		dvRenderer.onWindowResized(new Dimension(rect[2], rect[3]));
		bringUIToFront();

	}

	/**
	 * Returns false until simpleInitApp has recorded the render thread, so callSafe queues all
	 * work before that point.
	 */
	@Override
	public boolean isThreadEqualToRenderThread(Thread currentThread) {
		return renderThread != null && renderThread.equals(currentThread);
	}

}
