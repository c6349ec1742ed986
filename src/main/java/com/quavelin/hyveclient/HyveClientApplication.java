/*
 * Runs the render window of a sketching system as a jME SimpleApplication. main or
 * createHyveClientApplication fills the static clientApp and settings, and jME then calls
 * simpleInitApp on its render thread. simpleInitApp wires the configuration, the local Hyve, the
 * session repository, hub-node networking, input devices, a resource provider, the initial
 * session, the scene manager, the dual-viewport renderer and two app-control servers, whose
 * clients talk to the app through AppCtrlServerAdapter. Scene work coming from other threads is
 * routed through callSafe or enqueue onto the render thread that simpleInitApp records. A license
 * check decides whether a warning box is added after a delay; updateLicense can take it away
 * again.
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
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.hyve3d.rendering.Jme3SessionVisualizer;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.quavelin.hyve3d.rendering.ProgressVisualizer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyve3di.DualScreenFocusDemo;
import com.quavelin.hyve3di.MonitorUtil;
import com.quavelin.hyveclient.SimpleAppControl.AppControlServerMessageAdapter;
import com.quavelin.hyveclient.SimpleAppControl.AppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.PlainTcpAppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.ihyve3d.hyveclient.InterconnectivitySessionObserver;
import com.quavelin.ihyve3d.hyveclient.TCPAppCtrlConnectedConfiguration;
import com.quavelin.ihyve3d.nina.CalibrationConfiguration;
import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.quavelin.ihyve3d.nina.NScreenshotAppState;
import com.quavelin.ihyve3d.nina.NinaConfiguration;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.quavelin.utils.Hardware4Mac;
import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;
import com.jme3.texture.TextureCubeMap;

import java.awt.Canvas;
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

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.Instant;

public class HyveClientApplication extends SimpleApplication implements Jme3ThreadingHelper {


    /**
     * The running instance. It is static so that static nested classes and static helpers such as
     * toggleToFullscreen and NetworkingUIControlTerminalAdapter can reach it;
     * main_normal_operation and createHyveClientApplication each assign a new instance here.
     */
    static HyveClientApplication clientApp;

    /**
     * The one AppSettings object. Every window change edits this instance and applies it again
     * with setSettings, so earlier choices such as the renderer, resolution and frame rate carry
     * over into each restart.
     */
    static AppSettings settings;

    /**
     * renderThread is only assigned inside simpleInitApp, so this check, and callSafe which relies
     * on it, must not run before initialization.
     */
    @Override
    public boolean isThreadEqualToRenderThread(Thread currentThread) {
        return renderThread.equals(currentThread);
    }

    public void sendWindowStateToUI(String json) {
    }

    /**
     * The stored controller is used by cancelFullScreen and sendToSecondScreen; while it is null,
     * both skip the second-window placement step and only change the jME settings.
     */
    public void setRenderWindowPositionController(DualScreenFocusDemo.WindowController ctrl) {
        this.renderWindowPositionController = ctrl;
    }

    /**
     * Sends one UDP datagram carrying a fixed text to a fixed port on the local machine. Socket,
     * address and buffer are static, so every call overwrites them; each call opens a fresh socket
     * and closes it once the send has been attempted.
     */
    public class UDPHelloSender {

        private static DatagramSocket socket;
        private static InetAddress address;

        private static int port = 65432;

        private static byte[] buf;
        private static String message = "Please please connect to me now!";

        public static void sendHello(){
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

            // An IOException from send is printed, and the socket is still closed on the line
            // after this block.
            try {
                System.out.println("sending with udp to "+address.getHostAddress()+":"+port+" --> "+message);
                socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.close();
        }


    }


    /**
     * Leaves borderless mode. The second window is reset first, then decorations are switched back
     * on and the settings are applied again, and the display is restarted only outside the
     * embedded canvas. The renderer is then told the size stored in nonFullscreenWindowPosition,
     * 500x400 by default, and the UI is brought forward.
     */
    private void cancelFullScreen() {

        if (renderWindowPositionController!=null) {
            renderWindowPositionController.resetSecondWindowToDefault();
        }

        // The rectangle is laid out as x, y, width, height; this method reads only width and
        // height, at indices 2 and 3.
        int[] rect = nonFullscreenWindowPosition;
        settings.putBoolean("Undecorated", false);
        clientApp.setSettings(settings);
        // jME's LWJGL 3 canvas frees its drawing surface on restart and the next frame crashes; an embedded canvas is placed by the window controller
        if (!(clientApp.getContext() instanceof JmeCanvasContext))
            clientApp.restart();
        dvRenderer.onWindowResized(new Dimension(rect[2], rect[3]));
        clientApp.bringUIToFront();
    }


    /**
     * Window rectangle in the order x, y, width, height, which cancelFullScreen reads; by default
     * the window is 500 wide and 400 high at 100,100.
     */
    private int[] nonFullscreenWindowPosition = new int[]{100, 100, 500, 400};
    /**
     * Filled in at the start of simpleInitApp from the location of this class file; isRunfromJar,
     * getUiExecutablePath and bringUIToFront read it, so they need simpleInitApp to have run
     * first.
     */
    public static String executablePath;


    /**
     * Makes the render window borderless and sizes and places it exactly at the rectangle sent by
     * the UI (x, y, width, height). It logs the detected monitors and the one found to the right
     * of the primary monitor. The restart and the renderer resize both happen before the window
     * controller's placeOnSecondscreen call, which runs last.
     */
    private void sendToSecondScreen(int[] rect) {
        int uiX = rect[0];
        int uiY = rect[1];
        int uiW = rect[2];
        int uiH = rect[3];

        // --- Monitore abrufen ---
        MonitorUtil.MonitorInfo[] infos = MonitorUtil.getMonitors();
        System.out.println("\ud83d\udcfa Erkannte Monitore:");
        for (MonitorUtil.MonitorInfo m : infos) {
            System.out.println("  " + m);
        }

        MonitorUtil.MonitorInfo target = MonitorUtil.findRightOfPrimary(infos);
        System.out.println("\n\ud83c\udfaf Zielmonitor: " + target.device.getIDstring());

        // --- UI Fenster auf Zielmonitor ---
        final int pixelX = (int) Math.round(target.bounds.x * target.scaleX);
        final int pixelY = (int) Math.round(target.bounds.y * target.scaleY);
        final int pixelW = (int) Math.round(target.bounds.width * target.scaleX);
        final int pixelH = (int) Math.round(target.bounds.height * target.scaleY);

        System.out.printf("\u2192 Position: (%d,%d)  Gr\u00f6\u00dfe: %dx%d\n", pixelX, pixelY, pixelW, pixelH);


        // --- RenderWindow exakt wie UI ---
        final int effX = uiX;
        final int effY = uiY;
        final int effW = uiW;
        final int effH = uiH;

        settings.putBoolean("Undecorated", true);
        settings.setResolution(effW, effH);
        // Centering is switched off so that the explicit X and Y window positions set next take
        // effect in jME instead of a centered placement.
        settings.setCenterWindow(false);
        settings.setWindowXPosition(effX);
        settings.setWindowYPosition(effY);

        clientApp.setSettings(settings);
        // jME's LWJGL 3 canvas frees its drawing surface on restart and the next frame crashes; an embedded canvas is placed by the window controller
        if (!(clientApp.getContext() instanceof JmeCanvasContext))
            clientApp.restart();

        dvRenderer.onWindowResized(new Dimension(uiW, uiH));
        clientApp.bringUIToFront();

        if (renderWindowPositionController!=null) {
            renderWindowPositionController.placeOnSecondscreen();
        }

    }


    /**
     * Builds the license to use. A non-null key would be trimmed and upper-cased before parsing,
     * so " ab-12 " becomes "AB-12", and a parse failure is printed and leaves Unlicensed in place.
     * Here key starts as null, so the parse branch is skipped and LicenseKey.Unlicensed is stored.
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
     * Handles terminal strings that start with "ic ", which AppCtrlServerAdapter forwards here.
     * Commands are matched by prefix in a fixed order and every answer goes back through the given
     * conversation. The adapter tracks at most one connection listener, and that field is what
     * marks a connection attempt as active.
     */
    static class NetworkingUIControlTerminalAdapter {
        HubNodeNetworkingController nc;
        /**
         * Non-null from the moment a connect is requested until a disconnect succeeds or the
         * listener's own failure or loss callback clears it; a second "ic connect" is refused
         * while it is set.
         */
        HyveNetworking.ConnectionEstablishListener connEstablishListener;

        public NetworkingUIControlTerminalAdapter(HubNodeNetworkingController net) {
            this.nc = net;
        }

        public void receiveTerminalStringCommand(String terminalCommandString, TerminalConversation conversation) {
            String reply;

            // The answer is sent as three separate replies: hosting state, local space name and
            // known hosts.
            if (terminalCommandString.startsWith("ic getallinfos")) {
                reply = "ic hosting off";
                conversation.reply(reply);
                reply = "ic localhyvename "+clientApp.hyveApplication.getLocalHyve().getLocalSpaceName();
                conversation.reply(reply);
                reply = "ic knownhosts hubserver.example hubserver.example 8779";
                conversation.reply(reply);
            } else if (terminalCommandString.startsWith("ic setlocalhyvename ")) {
                // Everything after the prefix becomes the name, spaces included; "ic
                // setlocalhyvename Lab 2" sets "Lab 2". The reply reads the name back from the
                // Hyve rather than echoing the input.
                String newname = terminalCommandString.substring("ic setlocalhyvename ".length());
                clientApp.hyveApplication.getLocalHyve().setLocalSpaceName(newname);
                conversation.reply("ic localhyvename " + clientApp.hyveApplication.getLocalHyve().getLocalSpaceName());
            } else if (terminalCommandString.startsWith("ic useonlytcp")) {
                // Only the ending of the string counts: any command ending in "on" turns TCP-only
                // on and UDP off, and anything else, such as "ic useonlytcp off", turns UDP back
                // on.
                boolean on = terminalCommandString.endsWith("on");
                boolean useUDP = ! on;
                nc.getHubNode().setUseUDP(useUDP);
                conversation.reply("useonlytcp is "+(on ? "on" : "off"));
            } else if (terminalCommandString.startsWith("ic host start ")) {
                // The remaining text must be just the port. A non-numeric value is answered at
                // once; a valid port starts hosting, and success, failure and shutdown are
                // reported later through the listener callbacks.
                String portpart = terminalCommandString.substring("ic host start ".length());
                try {
                    int port = Integer.parseInt(portpart);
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
                // Only the listener this adapter registered is disconnected. The field is cleared
                // only after a successful call, so a failed disconnect keeps it and the command
                // can be tried again.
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
                    // A second connect while one is pending or established is rejected here; the
                    // general catch below turns the exception into a reply.
                    if (this.connEstablishListener != null) {
                        throw new Exception("There is already an active connection!");
                    }

                    // Host and port are split on whitespace: "ic connect myhost 8779" gives host
                    // "myhost" and port 8779. A missing port throws an index exception and reaches
                    // the general catch. A bad number reaches the NumberFormatException branch
                    // before the listener is assigned, so the field stays null.
                    String[] parts = hostAndPort.split("\\s+");
                    String host = parts[0];
                    int port = Integer.parseInt(parts[1]);
                    this.connEstablishListener = new HyveNetworking.ConnectionEstablishListener() {
                        @Override
                        public void onConnectionFailed(String message, String targetNodeInfo) {
                            // Identity check so that a late callback from an earlier attempt
                            // cannot clear the listener of a newer one.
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
                    nc.asynchConnectToHubNode(host, port, this.connEstablishListener);

                } catch (NumberFormatException e) {
                    conversation.reply("ic failed to connect to host: '" + hostAndPort + "'");
                } catch (Exception e) {
                    conversation.reply("ic failed to connect with exception: '" + e.getLocalizedMessage() + "'");
                }
            } else if (terminalCommandString.startsWith("ic session ")) {
                String sessionCmd = terminalCommandString.substring("ic session ".length());
                // A command that is only whitespace splits into no tokens and is rejected. Every
                // other sub-command reads a second token as a UUID, so a missing or malformed id
                // throws and is reported by the catch below.
                String parts[] = sessionCmd.split("\\s+");
                if (parts.length == 0) {
                    conversation.reply("ic failed executing session command: '" + terminalCommandString + "'");
                } else {
                    try {
                        String cmd = parts[0];
                        String uuid = parts[1];
                        UUID sid = UUID.fromString(uuid);
                        switch (cmd.trim()) {
                            case "visualize":
                                clientApp.hyveApplication.visualizeSession(sid);
                                break;
                            case "attend":
                                nc.synchWithRemoteSession(sid);
                                break;
                            case "join":
                                clientApp.hyveApplication.letHyveJoinSession();
                                break;
                            // The order is fixed: synchronize with the remote session first, then
                            // visualize it, then join.
                            case "avd":        // attend, visualize and join
                                nc.synchWithRemoteSession(sid);
                                clientApp.hyveApplication.visualizeSession(sid);
                                clientApp.hyveApplication.letHyveJoinSession();
                                break;
                            default:
                                conversation.reply("ic failed executing session command: '" + terminalCommandString + "'");
                        }
                    } catch (Exception e) {
                        conversation.reply("ic failed executing session command: '" + terminalCommandString + "' with Exception: " + e.getLocalizedMessage());
                    }
                }
            }
        }
    }


    /**
     * Renderer name that simpleInitApp switches on to pick the stroke line-width factor; every
     * branch there currently yields 1.0.
     */
    public static String openglVersion = "LWJGL-OpenGL2";

    private static Canvas jmeCanvas;

    /**
     * True unless executablePath ends with ".app". It reads the static path, so it needs
     * simpleInitApp to have set it.
     */
    public static boolean isRunfromJar() {
        return !executablePath .endsWith(".app");
    }

    /**
     * When not running from a jar, the UI bundle is expected in the same folder as this
     * application: the parent of executablePath plus the bundle name.
     */
    public static String getUiExecutablePath() {
        String uiExecutableName = "Hyve3D UI.app";
        if (isRunfromJar()) {
            return "/Applications/Quavelin/"+uiExecutableName;
        } else {
            File file = new File(executablePath);
            String folder = file.getParent();
            return folder+"/"+uiExecutableName;
        }
    }

    /**
     * Redirects System.out to a log file before normal start-up. If the file cannot be opened, the
     * stack trace is printed and output stays on the console.
     */
    public static void main(String[] args) {
        dl(1, "start of main");

        try {
            File file = new File("/tmp/HyveRenderWindow.log");
            System.out.println("console output redirected to file: "+file.getAbsolutePath()+" ");
            PrintStream stream = null;
            stream = new PrintStream(file);
            System.setOut(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        main_normal_operation(args);
    }

    /**
     * Alternative start that renders into an AWT Canvas instead of a separate window. It replaces
     * the static clientApp and settings, uses a small 400x300 default size and keeps rendering
     * when focus is lost. The cast only holds because createCanvas sets up a canvas context; the
     * canvas is kept for getCanvas.
     */
    public static HyveClientApplication createHyveClientApplication() {
        // --- clientApp und AppSettings erzeugen/konfigurieren ---
        try {
            File file = new File("/tmp/HyveRenderWindow.log");
            System.out.println("console output redirected to file: " + file.getAbsolutePath() + " ");
            PrintStream stream = null;
            stream = new PrintStream(file);
            System.setOut(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        clientApp = new HyveClientApplication();
        settings = new AppSettings(true);
        settings.setWidth(400);
        settings.setHeight(300);
        settings.setTitle("Hyve3D Render Window");
        settings.setAudioRenderer(null);
        settings.setFrameRate(60);
        settings.setVSync(true);
        settings.setUseInput(true);
        // Keeps rendering while another window, such as the control UI, has focus.
        clientApp.setPauseOnLostFocus(false);

        clientApp.setSettings(settings);
        clientApp.createCanvas();
        clientApp.startCanvas();

        // --- Canvas abrufen ---
        JmeCanvasContext ctx = (JmeCanvasContext) clientApp.getContext();
        jmeCanvas = ctx.getCanvas();

        return clientApp;
    }



    /**
     * Returns the canvas stored by createHyveClientApplication; it stays null when the app was
     * started through main_normal_operation.
     */
    public Canvas getCanvas() {
        return jmeCanvas;
    }

    /**
     * Window start used by main. It asks for a borderless, non-resizable 1024x768 window with 2x
     * multisampling, 32-bit depth, the OpenGL2 renderer, no audio and VSync at 60 fps. The
     * settings dialog is suppressed, and start() leads jME to call simpleInitApp on its render
     * thread.
     */
    public static void main_normal_operation(String[] args) {

        clientApp = new HyveClientApplication();

        dl(-1, "clientApp:HyveClientApplication instance created");

        settings = new AppSettings(true);

        settings.setTitle("Hyve3D Render Window");
        settings.setVSync(true);
        settings.setSamples(2);
        settings.setResizable(false);

        int w = 1024;
        int h = 768;

        settings.putBoolean("Undecorated", true);
        settings.setResolution(w, h);

        settings.setAudioRenderer(null);
        settings.setFrameRate(60);
        settings.setRenderer("LWJGL-OpenGL2");
        settings.setDepthBits(32);

        settings.setUseInput(true);
        settings.setFullscreen(false);
        settings.setGammaCorrection(false);

        clientApp.setShowSettings(false);
        clientApp.setSettings(settings);

        dl(-2, "AppSettings prepared and set");

        dl(-3, ">>>>> clientApp.start(); ...");
        clientApp.start();
    }


    /**
     * Launches the UI bundle with the macOS "open" command on the computed path; an IOException is
     * only printed.
     */
    public void openUIExecutable() {
        try {
            System.out.println("Runtime.getRuntime().exec([\"open\", \""+getUiExecutablePath()+"\"]);");
            String[] cmd = new String[]{"open", getUiExecutablePath()};
            Runtime.getRuntime().exec(cmd);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The UI is only launched when executablePath ends in ".app"; in the jar case the call just
     * logs a line.
     */
    public void bringUIToFront() {

        if (!isRunfromJar()) {

            System.out.println("---------- BRING UI TO FRONT ------------");

            openUIExecutable();

        } else {
            System.out.println("-- RunfromJar -- normally BRING UI TO FRONT - but not calling openUIExecutable(); ------------");
        }
    }

    /**
     * Bridges app-control server callbacks into this application. simpleInitApp creates one
     * instance per server, so each server's adapter keeps its own lastChangedAssets. Most methods
     * only delegate to dvRenderer, its mask modifier and calibrator, HyveApplication or its
     * networking.
     */
    private static class AppCtrlServerAdapter implements AppControlServerMessageAdapter {
        private final HyveClientApplication clientApp;

        public AppCtrlServerAdapter(HyveClientApplication clientApp) {
            this.clientApp = clientApp;
        }


        /**
         * SPHERICAL switches to immersive mode and FRUSTUM to non-immersive mode; any other mode
         * value is ignored.
         */
        @Override
        public void setAppMode(HisSphericalRendererApplication.AppMode mode) {
            switch (mode) {
                case SPHERICAL: enableImmersiveMode(); break;
                case FRUSTUM: enableNonImmersiveMode(); break;
            }
        }

        // shoots an image and publishes it through the resource provider
        @Override
        public void shoot() {
            new Quaternion().fromAngleNormalAxis(FastMath.QUARTER_PI, new Vector3f(1.0f, 0.0f, 1.0f).normalize());
            // Shoots with a default Transformation and FrameRect. The callback stores the PNG
            // bytes under the shoot id in the shared ResourceProvider and prints the URL it serves
            // them under, which needs the instance set up in simpleInitApp.
            clientApp.dvRenderer.shootAt(new Transformation(), new FrameRect(), new OrthoShooter.FinishCallback() {
                @Override

                public void onFinishedShooting(String shootId, byte[] data) {
                    System.out.println(shootId);
                    ResourceProvider.get().setImagePng(shootId, data);
                    String url = ResourceProvider.get().getUrlForResource(shootId);
                    System.out.println(url);
                }
            });
        }

        @Override
        public void closeApplicationGraceFully() {
            this.clientApp.cfg.saveIfChanged();

            this.clientApp.stop();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    System.exit(0);
                }
            });

        }

        @Override
        public void sendToSecondScreen(int[] rect) {
            clientApp.sendToSecondScreen(rect);
        }

        @Override
        public float getFrameRate() {
            return this.clientApp.timer.getFrameRate();
        }


        @Override
        public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float fov, boolean correctDistance) {
            this.clientApp.dvRenderer.getProjectionCalibrator().setSpherecameraFieldOfViewAngleAlongYInDegrees(fov, correctDistance);
        }

        @Override
        public void setCameraDistance(float distance, boolean correctFOV) {
            this.clientApp.dvRenderer.getProjectionCalibrator().setCameraDistance(distance, correctFOV);
        }

        /**
         * Each listed code passes the float to a mask modifier or projection calibrator setter of
         * the same name. Codes not listed fall through the switch and are ignored.
         */
        @Override
        public void handleFloatCommand(CommandCode commandCode, float floatValue) {
            switch (commandCode) {

                case RingRadius:
                    this.clientApp.dvRenderer.getMaskModifier().setRingRadius(floatValue);
                    break;
                case EllipseWidth:
                    this.clientApp.dvRenderer.getMaskModifier().setEllipseWidth(floatValue);
                    break;
                case EllipseHeight:
                    this.clientApp.dvRenderer.getMaskModifier().setEllipseHeight(floatValue);
                    break;
                case EllipsePosition:
                    this.clientApp.dvRenderer.getMaskModifier().setEllipsePosition(floatValue);
                    break;
                case EllipseBlend:
                    this.clientApp.dvRenderer.getMaskModifier().setEllipseBlend(floatValue);
                    break;
                case ShiftVertical:
                    this.clientApp.dvRenderer.getMaskModifier().setShiftVertical(floatValue);
                    break;
                case ShiftHorizontal:
                    this.clientApp.dvRenderer.getMaskModifier().setShiftHorizontal(floatValue);
                    break;
                case ChangeSpherecamDistance:
                    this.clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamDistance(floatValue);
                    break;
                case CameraDistance:
                    this.clientApp.dvRenderer.getProjectionCalibrator().setCameraDistance(floatValue);
                    break;
                case ChangeSpherecamScale:
                    this.clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamScale(floatValue);
                    break;
                case SphereScale:
                    this.clientApp.dvRenderer.getProjectionCalibrator().setSphereScale(floatValue);
                    break;
                case ChangeSpherecamViewPortRadius:
                    this.clientApp.dvRenderer.getProjectionCalibrator().changeSpherecamViewPortRadius(floatValue);
                    break;
                case ViewPortRadius:
                    this.clientApp.dvRenderer.getProjectionCalibrator().setViewPortRadius(floatValue);
                    break;

                case SpherecameraFieldOfViewAngleAlongYInDegrees:
                    this.clientApp.dvRenderer.getProjectionCalibrator().setSpherecameraFieldOfViewAngleAlongYInDegrees(floatValue);
                    break;

            }
        }

        @Override
        public void setEllipseColor(ColorRGBA c) {
            this.clientApp.dvRenderer.getMaskModifier().setEllipseColor(c);
        }

        @Override
        public void setRingColor(ColorRGBA c) {
            this.clientApp.dvRenderer.getMaskModifier().setRingColor(c);
        }

        @Override
        public void setRingMaskVisibility(boolean b) {
            this.clientApp.dvRenderer.getMaskModifier().setRingMaskVisibility(b);
        }

        @Override
        public Jme3DualViewPortRenderer.MaskModifier getMaskModifier() {
            return this.clientApp.dvRenderer.getMaskModifier();
        }

        @Override
        public ProjectionCalibrator getProjectionCalibrator() {
            return this.clientApp.dvRenderer.getProjectionCalibrator();
        }

        /**
         * Parses the given string and applies it through updateLicense, which checks it against
         * this machine and tells the clients; an exception from the LicenseKey constructor goes
         * back to the caller.
         */
        @Override
        public void updateLicense(String key) {
            LicenseKey lic = new LicenseKey(key);
            clientApp.updateLicense(lic);
        }

        @Override
        public String getLicenseKey() {
            return this.clientApp.getLicense().toLicenseKeyString();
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
         * IDs of the assets and strokes made unselectable by the last successful "make selection
         * unselectable" command. Undo does not clear it, so repeating the undo command sets the
         * same items selectable again.
         */
        private List<UUID> lastChangedAssets = null;

        @Override
        public void receiveTerminalStringCommand(String terminalCommandString, TerminalConversation conversation) {

            // Dispatch order: "ic " goes to the networking adapter and "scenectrl " to the scene
            // controller. The selection and toggle commands match by prefix, while reset and
            // eraseall need an exact match. Any other string reaches the switch, which only
            // answers "X" with "Y"; everything else gets no reply.
            if (terminalCommandString.startsWith("ic ")) {
                clientApp.networkingUIControlTerminalAdapter.receiveTerminalStringCommand(terminalCommandString, conversation);
            } else if (terminalCommandString.startsWith("scenectrl ")) {
                clientApp.sceneController.receiveTerminalStringCommand(terminalCommandString, conversation);
            } else if (terminalCommandString.startsWith("make selection unselectable")) {
                Hyve hyve = clientApp.hyveApplication.getLocalHyve();
                Session s = hyve.currentSession();
                Set<Asset> assets = s.getAllAssets();
                Set<Stroke> strokes = s.getAllStrokes();
                List<UUID> changedAssetsOrStrokes = new ArrayList<>();

                // Every selected asset and stroke in the current session is made unselectable and
                // its id recorded, assets before strokes.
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

                // Only a non-empty change replaces the remembered list, so running the command
                // with nothing selected keeps the previous undo target.
                if (changedAssetsOrStrokes.size() > 0) {
                    lastChangedAssets = changedAssetsOrStrokes;
                    conversation.reply("unselectable property has been changed for current selection");
                } else {
                    conversation.reply("unselectable property not changed because there was no selection");
                }
            } else if (terminalCommandString.startsWith("undo last unselectable command")) {
                if ((lastChangedAssets != null) && (lastChangedAssets.size() > 0)) {
                    Hyve hyve = clientApp.hyveApplication.getLocalHyve();
                    Session s = hyve.currentSession();
                    Set<Asset> assets = s.getAllAssets();

                    // Looks the remembered IDs up in the current session and restores
                    // selectability by type; objects that are neither Asset nor Stroke are left
                    // alone.
                    Set<HyveData> data = s.getWithIDs(new HashSet<>(lastChangedAssets));

                    for (HyveData d : data) {
                        if (d instanceof Asset) {
                            Asset a = (Asset) d;
                            a.setIsSelectable(true);
                        } else
                            if (d instanceof Stroke) {
                            Stroke stroke = (Stroke) d;
                            stroke.setIsSelectable(true);
                        }
                    }
                }
                // This reply is sent even when there was nothing remembered to restore.
                conversation.reply("last unselectable action has been undone");

            } else if (terminalCommandString.startsWith("communicationlight")) {
                // "communicationlight on" sets the ellipse mask to the calibration color; any
                // string not ending in "on" sets it to black.
                boolean on = terminalCommandString.endsWith("on");
                setEllipseColor(on ? NinaConfiguration.CalibrationColor : ColorRGBA.Black);
                conversation.reply("communicationlight is "+(on ? "on" : "off"));


            } else if (terminalCommandString.startsWith("inertianavigation")) {
                boolean on = terminalCommandString.endsWith("on");
                setInertiaNavigationEnabled(on);
                conversation.reply("inertianavigation is "+(on ? "on" : "off"));

            } else if (terminalCommandString.startsWith("controlremotenavigation")) {
                boolean on = terminalCommandString.endsWith("on");
                synchronizeHyvePositions(on);
                conversation.reply("controlremotenavigation is "+(on ? "on" : "off"));

            } else if (terminalCommandString.startsWith("snapduringhinge")) {
                boolean on = terminalCommandString.endsWith("on");
                setSnapDuringHinge(on);
                conversation.reply("snapduringhinge is "+(on ? "on" : "off"));

            } else if (terminalCommandString.equals("resetnavigationtoorigin")) {
                resetNavigation();

            } else if (terminalCommandString.equals("eraseall")) {
                eraseAll();

            } else

            switch (terminalCommandString) {
                case "X":
                    conversation.reply("Y");
                    break;
            }
        }


        @Override
        public void receiveTerminalStringResponse(String terminalCommandResponseString, TerminalConversation conversation) {
            System.out.println("HyveClientApplication receiveTerminalStringResponse:\n"+terminalCommandResponseString);
        }

        @Override
        public String toggleBackGround(String background) {
            String label = clientApp.hyveApplication.toggleBackGround(background);
            return label;
        }

        @Override
        public void setDisplayFps(boolean b) {
            HyveClientApplication.clientApp.setDisplayFps(b);
        }

        @Override
        public void setDisplayStatView(boolean b) {
            HyveClientApplication.clientApp.setDisplayStatView(b);
        }

        @Override
        public void setupAutoExportTimer(boolean enabled) {
            clientApp.hyveApplication.setupAutoExportTimer(enabled);
        }

        @Override
        public void setupSketchLog(boolean enabled) {
            clientApp.hyveApplication.setupSketchLog(enabled);
        }

        @Override
        public void importLocalFile(String dir, String filename, FileTypes ft, String options) {
            clientApp.callSafe(()->{
                LocalFileScene storage = new LocalFileScene();
                storage.filename = filename;
                storage.directory = dir;
                clientApp.hyveApplication.importFile(storage, ft, options);
                return null;
            });
        }

        @Override
        public void saveToLocalFile(String directory, String filename) {
            clientApp.callSafe(()->{
                LocalFileScene storage = new LocalFileScene();
                storage.filename = filename;
                storage.directory = directory;
                clientApp.hyveApplication.saveFile(storage);
                return null;
            });
        }



        @Override
        public boolean isAutoExportEnabled() {
            return clientApp.hyveApplication.isAutoExportEnabled();
        }

        @Override
        public boolean isSketchLogEnabled() {
            return clientApp.hyveApplication.isSessionLogEnabled();
        }

        @Override
        public void openLocalFile(String dir, String filename, FileTypes type) {
            System.out.println("openLocalFile(dir='"+dir+"'"+", filename='"+filename+"', type='"+type.toString()+"')");
            clientApp.callSafe(()->{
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

        @Override
        public void eraseAll() {
            clientApp.hyveApplication.eraseAll();

            String msg = "eraseall has been performed";
            SimpleCommandWithStringArgumentMessage m = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, msg);
            clientApp.sendToAllClients(m);
        }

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

        @Override
        public void setFullscreen(boolean b) {
            if (b != true) {
                clientApp.cancelFullScreen();
            }
        }




        @Override
        public ImmersionMode getMode() {
            return this.clientApp.dvRenderer.getImmersionMode();
        }

        @Override
        public void enableNonImmersiveMode() {
            this.clientApp.dvRenderer.enableNonImmersiveMode();
        }

        @Override
        public void enableImmersiveMode() {
            this.clientApp.dvRenderer.enableImmersiveMode();
        }

        @Override
        public boolean getFullScreen() {
            return false;
        }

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
     * Runs the callable on the render thread: directly when already on it, otherwise enqueued for
     * a later frame without waiting for the result. In both paths an exception is printed and
     * shown through errorVisualizer, never rethrown to the caller.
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
     * Passes the per-frame time from simpleUpdate to animation listeners. It loops over a copy, so
     * a listener can add or remove listeners inside onUpdate without a
     * ConcurrentModificationException. The same lock guards add and remove, and because Java locks
     * are reentrant, such calls from within onUpdate on the render thread do not block.
     */
    private static  class JmeUpdateFrameTrigger implements AnimationTrigger {

        private final Set<TriggerListener> listener = new HashSet<>();

        public void update(float tpf) {
            synchronized (this.listener) {
                for (TriggerListener l : new ArrayList<>(this.listener)) {
                    l.onUpdate(tpf);
                }
            }
        }

        @Override
        public void addTriggerListener(TriggerListener l) {
            synchronized (this.listener) {
                this.listener.add(l);
            }
        }

        @Override
        public void removeTriggerListener(TriggerListener l) {
            synchronized (this.listener) {
                this.listener.remove(l);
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
     * Keeps the license warning box at the camera rig's position whenever the rig's transformation
     * changes. callSafe runs the move on the render thread; it is registered while the warning is
     * shown and removed by updateLicense.
     */
    private class LicenseBoxPositionUpdater implements Transformable.TransformationChangedListener {
        @Override
        public void hasChanged(Transformable transformable) {
            callSafe(()->{
                Transformation trf = transformable.getTransformation();
                Vector3f pos = trf.getPosition();
                noValidLicenseLabelGeometry.setLocalTranslation(pos);
                return null;
            });
        }
    }


    private Geometry geom4;

    private NetworkServiceManager networkServiceManager;
    private SatelliteCenter satCenter;

    private InputDeviceManager inputDeviceManager;
    /**
     * Persistent configuration: the source of the Hyve and hub-node UUIDs, app id, calibration,
     * mask and face settings. It is saved at start-up and again on graceful close.
     */
    private TCPAppCtrlConnectedConfiguration cfg;

    private HyveApplication hyveApplication;

    private static Session session;

    /**
     * The plain-TCP control server; controlUIServer is the second server started in simpleInitApp.
     * sendToAllClients writes to both.
     */
    private AppCtrlServer appControlServer;
    private AppCtrlServer controlUIServer;

    private Geometry noValidLicenseLabelGeometry;

    private LicenseKey license;

    private NetworkingUIControlTerminalAdapter networkingUIControlTerminalAdapter;
    private InterconnectivitySessionObserver icSessionObserver;
    private SceneController sceneController;
    private DualScreenFocusDemo.WindowController renderWindowPositionController;


    private LicenseBoxPositionUpdater licBoxUpdater = new LicenseBoxPositionUpdater();

    /**
     * Stores the key and checks it against this machine's hardware ID at this moment. If valid,
     * the pending warning timer is cancelled, and the box and its camera observer are removed on
     * the render thread. When a control server exists, clients get "license valid" or "license
     * invalid" and then a detail line; any exception is printed.
     */
    private void updateLicense(LicenseKey key) {
        setLicense(key);
        String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();
        try {
            if (getLicense().isValidForHardwareIDAtThisMoment(hardwareuuid)) {
                licenseTimer.cancel();
                // remove the license warning on the render thread
                clientApp.enqueue(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        clientApp.sceneManager.getSceneNode().detachChild(noValidLicenseLabelGeometry);
                        dvRenderer.removeCameraPositionObserver(licBoxUpdater);
                        return null;
                    }
                });
                if (clientApp.appControlServer != null) {
                    clientApp.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license valid"));
                    LicenseKey l = getLicense();
                    DateTime until = l.getValidUntil();
                    Instant instant = until.toInstant();
                    // Builds the detail text: two features A and B give "license detail <expiry
                    // instant> Features[ A B ]", and no features give "Features[ ]".
                    String features = "Features[ ";
                    for (Feature f : l.getEnabledFeatures()) {
                        features = features + f.toString() + " ";
                    }
                    features = features + "]";
                    clientApp.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license detail " + instant.toString() + " " + features));
                }
            } else if (clientApp.appControlServer != null) {
                clientApp.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license invalid"));
                LicenseKey l = getLicense();
                DateTime until = l.getValidUntil();
                Instant instant = until.toInstant();
                String features = "Features[ ";
                for (Feature f : l.getEnabledFeatures()) {
                    features = features + f.toString() + " ";
                }
                features = features + "]";
                clientApp.sendToAllClients(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license detail " + instant.toString() + " " + features));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the Hyve's command history to undo and redo calls. connect(null) detaches and
     * reports no undos or redos, while connecting another history moves the state-listener
     * registration from the old one to the new one. undo and redo do nothing while no history is
     * connected.
     */
    private class MenuUndoRedoAdapter implements HistoryController, CommandHistory.StateListener {
        private CommandHistory history;

        public MenuUndoRedoAdapter() {
            onStateChanged(false, false);
        }

        public void undo() {
            if (history != null) history.undo();
        }

        public void redo() {
            if (history != null) history.redo();
        }

        @Override
        public void connect(CommandHistory history) {
            if (history == null) {
                if (this.history != null) this.history.removeStateListener(this);
                this.history = null;
                onStateChanged(false, false);
            } else {
                if (this.history != null) this.history.removeStateListener(this);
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


    private MenuUndoRedoAdapter undoRedoAdapter = new MenuUndoRedoAdapter();


    /**
     * Throws until simpleInitApp has created dvRenderer; the start-up task enqueued in
     * simpleInitApp calls this only after that method has finished.
     */
    private Transformable getCameraRig() {
        if (dvRenderer == null) throw new RuntimeException("Unallowed Access before correct initialization!");
        return dvRenderer.getCameraRig();
    }

    private void connectCameraAdapter(Hyve.CameraAdapter camAdapter) {
        dvRenderer.connectCameraAdapter(camAdapter);
    }

    private Jme3SessionVisualizer sessionVisualizer;

    private SessionVisualizer getSessionVisualizer() {
        return sessionVisualizer;
    }

    private AnimationTrigger getAnimationTrigger() {
        return animationTrigger;
    }

    /**
     * The dual-viewport renderer also acts as the OrthoShooter that the local Hyve and shoot()
     * use.
     */
    private OrthoShooter getOrthoShooter() {
        return dvRenderer;
    }

    private Jme3HyveSceneManager getSceneManager() {
        return sceneManager;
    }


    /**
     * Flips the Undecorated flag and restarts the context whatever type it is, unlike
     * cancelFullScreen and sendToSecondScreen, which skip the restart for an embedded canvas.
     */
    public static void toggleToFullscreen() {
        String key = "Undecorated";
        settings.putBoolean(key, !settings.getBoolean(key));
        clientApp.setSettings(settings);
        clientApp.restart();
    }


    /**
     * The first method sends the exception text plus its cause on the "log" channel to the control
     * clients and prints it; the second only prints the localized messages to stdout.
     */
    private final ErrorVisualizer errorVisualizer = new ErrorVisualizer() {
        @Override
        public void showReasonOfException(Exception e) {
            Throwable t = e.getCause();
            ShowLogAndPrint("log", e.toString() + (t != null ? "\n" + t.toString() : ""));
        }

        @Override
        public void showReasonOfExceptionWithoutExceptionName(Exception e) {
            Throwable t = e.getCause();
            System.out.println(e.getLocalizedMessage() + (t != null ? "\n" + t.getLocalizedMessage() : ""));
        }
    };
    /**
     * Assigned in simpleInitApp, which jME runs on its render thread; isThreadEqualToRenderThread
     * compares against it.
     */
    private Thread renderThread;
    private Jme3HyveSceneManager sceneManager;
    private Jme3DualViewPortRenderer dvRenderer;
    private CalibrationConfiguration calibrationConfiguration;


    /**
     * Created only when the license is invalid at start-up; it fires once, 30 seconds later, to
     * show the warning box.
     */
    private Timer licenseTimer;


    /**
     * Cuts the text into consecutive pieces of at most maxLength characters: length 1200 with
     * maxLength 500 gives pieces of 500, 500 and 200, and an empty string gives an empty list.
     * maxLength must be positive, since otherwise i never advances.
     */
    private static ArrayList<String> multiLine(String longString, int maxLength) {
        int l = longString.length();
        ArrayList<String> r = new ArrayList<>();
        for (int i=0; i<l; ) {
            int e = Math.min(i+maxLength, l);
            String part = longString.substring(i, e);
            r.add(part);
            i = e;
        }
        return r;
    }

    /** sends to the plain-TCP clients and to HyveClientControlUI */
    private void sendToAllClients(com.jme3.network.AbstractMessage m) {
        appControlServer.sendToAllClients(m);
        if (controlUIServer != null) controlUIServer.sendToAllClients(m);
    }

    /**
     * Each piece of at most 500 characters is sent with the channel name and a space in front, so
     * a 1200-character message on "log" becomes three client messages. Clients are only sent
     * pieces once appControlServer exists, and the whole message is printed once to stdout.
     */
    private void ShowLogAndPrint(String channel, String message) {

        ArrayList<String> parts =  multiLine(message, 500);
        for (String p : parts) {

            String msg = channel+" "+p;
            SimpleCommandWithStringArgumentMessage m = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, msg);
            if ((clientApp!=null) && (clientApp.appControlServer!=null)) {
                clientApp.sendToAllClients(m);
            }
        }
        System.out.println(message);
    }

    public ErrorVisualizer getErrorVisualizer() {
        return errorVisualizer;
    }


    /**
     * Progress reports go out on the "progress" channel, for example "upload: 40%" or "upload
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
     * Called once by jME on the render thread. It first builds the non-rendering objects and
     * registers message types, then enqueues the Hyve hookup, then creates the scene manager,
     * session visualizer and dual-viewport renderer and starts both control servers. Finally it
     * prepares the license warning and brings the UI forward. The enqueued task runs only after
     * this method returns, so it can use the renderer and visualizer created further down.
     */
    @SuppressWarnings("Duplicates")
    public void simpleInitApp() {

        // derive executablePath from the location of this class file
        executablePath = HyveClientApplication.class.getResource("HyveClientApplication.class").getPath();
        // The string replacements cut the jar-internal or class-folder suffix and the "file:"
        // scheme, so the value ends at the app bundle or build folder that getUiExecutablePath and
        // the asset path below are built on.
        executablePath = executablePath.replace("hyve3di-1.0.jar!/com/quavelin/hyveclient/HyveClientApplication.class/Contents/Resources/Java/", "");
        executablePath = executablePath.replace("/Contents/Resources/Java/HyveClient.jar!/com/quavelin/hyveclient/HyveClientApplication.class", "");

        executablePath = executablePath.replace("classes/com/quavelin/hyveclient/HyveClientApplication.class", "");
        executablePath = executablePath.replace("file:", "");

        dl(1, "getUiExecutablePath() = " + getUiExecutablePath());

        dl(3, "checkLicense()");
        // The license must be set before the warning check further down reads getLicense.
        clientApp.checkLicense();

        clientApp.animationTrigger = new JmeUpdateFrameTrigger();

        clientApp.networkServiceManager = new NetworkServiceManager();

        dl(5, "creating TCPAppCtrlConnectedConfiguration ...");
        // saveIfChanged is called right after construction and again on graceful close.
        clientApp.cfg = new TCPAppCtrlConnectedConfiguration();

        dl(6, "calling clientApp.cfg.saveIfChanged() ...");
        clientApp.cfg.saveIfChanged();


        dl(7, "creating PlainTcpAppCtrlServer ...");
        clientApp.appControlServer = new PlainTcpAppCtrlServer();

        UUID localSessionId = UUID.randomUUID();

        dl(8, "creating HyveApplication(localSessionId="+localSessionId+") ...");
        // The same localSessionId is used below as the id of the initial session and to name the
        // per-session temp folder.
        clientApp.hyveApplication = new HyveApplication(localSessionId); // create with initial session id, that will become the name of session that is created below

        // Each method reads clientApp.cfg at call time instead of capturing it, so the Hyve always
        // sees the current configuration object.
        ConfigurationAdapter ca = new ConfigurationAdapter() {
            @Override
            public String getHyveName() {
                return HyveClientApplication.clientApp.cfg.getHyveName();
            }

            @Override
            public NamedAngle getNorthHeading() {
                return HyveClientApplication.clientApp.cfg.getNorthHeading();
            }

            @Override
            public void setHyveName(String hyveName) {
                HyveClientApplication.clientApp.cfg.setHyveName(hyveName);
            }

            @Override
            public NamedString getUsedRotationSensor() {
                return HyveClientApplication.clientApp.cfg.getUsedRotationSensor();
            }

            @Override
            public NamedAngle getHydraControllerAttachmentAngle() {
                return HyveClientApplication.clientApp.cfg.getHydraControllerAttachmentAngle();
            }

            @Override
            public MaskProperties getEllipseMaskProperties() {
                return HyveClientApplication.clientApp.cfg.getEllipseMaskProperties();
            }

            @Override
            public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {
                return HyveClientApplication.clientApp.cfg.getEnabledFaces();
            }

            @Override
            public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> faces) {
                HyveClientApplication.clientApp.cfg.setEnabledFaces(faces);
            }

            @Override
            public RingMaskProperties getRingMaskProperties() {
                return HyveClientApplication.clientApp.cfg.getRingMaskProperties();
            }
        };


        dl(9, "creating localhyve  ...");
        // The Hyve UUID comes from configuration; UUID.fromString throws IllegalArgumentException
        // on a malformed value, which aborts initialization.
        Hyve localhyve = new Hyve(UUID.fromString(clientApp.cfg.getHyveUuid()), ca);
        clientApp.hyveApplication.setLocalHyve(localhyve);

        dl(10, "creating SimpleSessionController / SessionRepository  ...");
        SimpleSessionController sessionCtrl = new SimpleSessionController();
        clientApp.hyveApplication.setSessionRepository(sessionCtrl);

        UUID hubnodeid = UUID.fromString(clientApp.cfg.getHubNodeUUID());

        dl(11, "creating HubNode "+hubnodeid+"  ...");
        HubNode n = new HubNode(hubnodeid);
        n.setDescription("Hubnode in "+clientApp.cfg.getAppId());

        dl(12, "creating SynchronizationProgressTracer  ...");
        SynchronizationProgressTracer pt2 = new SynchronizationProgressTracer() {
            @Override
            public void trace(ChunkedSynchMessage message, MessageDirection direction, String connectionKey) {
                String id = connectionKey;
                // Receiving chunk 3 of 10 prints "synchronizing session: (receiving 3/10
                // packets)"; the connection key is stored but not part of the output.
                String txt = "synchronizing session: (" + ((direction==MessageDirection.RECEIVE) ? "receiving" : "sending") + " " +
                                    message.chunkid + "/" + message.numchunks + " packets)";
                System.out.println(txt);
            }

        };

        dl(13, "creating HubNodeNetworkingController  ...");
        HubNodeNetworkingController net = new HubNodeNetworkingController(n, sessionCtrl, clientApp.networkServiceManager, pt2);

        try {
            // A failure to switch the communication style is printed and initialization continues.
            net.setCommunicationStyle(HubNodeNetworkingController.HubCommunicationStyle.SPIDERMONKEY);
        } catch (HubNodeNetworkingController.HyveNetworkingException e) {
            e.printStackTrace();
        }
        clientApp.hyveApplication.setNetworkingController(net);

        dl(14, "creating NetworkingUIControlTerminalAdapter  ...");
        NetworkingUIControlTerminalAdapter nui = new NetworkingUIControlTerminalAdapter(net);
        clientApp.networkingUIControlTerminalAdapter = nui;


        dl(15, "creating InputDeviceManager  ...");
        clientApp.inputDeviceManager = new InputDeviceManager();

        clientApp.inputDeviceManager.registerDefaultDevices();
        // Default devices are always registered but only initialized when the configuration asks
        // for it; an initialization failure is printed and start-up goes on.
        if (clientApp.cfg.getInitDefaultDevices()) {
            try {
                clientApp.inputDeviceManager.initDefaultDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dl(16, "creating SatelliteCenter  ...");
        clientApp.satCenter = new SatelliteCenter(clientApp.networkServiceManager, clientApp.inputDeviceManager, clientApp.cfg.getSatelliteConfigurationSet(), clientApp.cfg.getHydraControllerAttachmentAngle(), localhyve);

        clientApp.hyveApplication.setSatelliteCenter(clientApp.satCenter);


        try {
            // The discovery manager registers the service to obtain a port, and the provider then
            // starts on the local host address and that port. Only a started provider is published
            // as the global instance that shoot() uses; if the host lookup fails, none is set.
            ResourceProvider resourceProvider = new ResourceProvider();
            String address = InetAddress.getLocalHost().getHostAddress();
            dl(17, "creating ResourceProvider (address='"+address+"') ...");
            int port = clientApp.networkServiceManager.registerService(resourceProvider.getServiceIdentifier(), address);
            resourceProvider.start(address, port);
            dl(18, "... resourceProvider.start(address="+address+", port="+port+") has been called");

            ResourceProvider.setInstance(resourceProvider);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }


        try {
            dl(19, "creating initial Session ("+localSessionId+")  ...");
            // The initial session gets localSessionId and default lights. If that id is already in
            // the repository, the exception is printed and the static session is not assigned.
            HyveClientApplication.session = sessionCtrl.createNewSession(localSessionId, "Initial Session in " + clientApp.cfg.getAppId());
            dl(20, "... calling session.addDefaultLights ()  ...");
            HyveClientApplication.session.addDefaultLights();
        } catch (SessionRepository.SessionAlreadyInRepositoryException e) {
            e.printStackTrace();
        }

        dl(21, "creating SceneController ...");
        clientApp.sceneController = new SceneController();
        clientApp.sceneController.connectHyve(clientApp.hyveApplication.getLocalHyve());


        dl(22, "creating InterconnectivityDataModel ...");
        InterconnectivityDataModel icDataModel = clientApp.networkingUIControlTerminalAdapter.nc.getInterConnectivityDataModel();

        dl(23, "creating InterconnectivitySessionObserver ...");
        clientApp.icSessionObserver = new InterconnectivitySessionObserver(icDataModel, new InterconnectivitySessionObserver.TextField () {
            @Override
            public void setText(String txt) {
                clientApp.ShowLogAndPrint("log ", txt);
            }
        }, new InterconnectivitySessionObserver.SessionList() {
            @Override
            public void setAvailableSessions(List<SessionInfo> sinfo) {
                // The log text lists every known session, while the client list leaves out the
                // local one. Clients only get "ic session list" followed by one "<id>
                // <description>" line per remote session when at least one remote session exists.
                String s = "";
                for (SessionInfo si : sinfo) {
                    s+=si.description+" "+si.id+"\n";
                }
                clientApp.ShowLogAndPrint("log ", "AvailableSessions: "+s);
                ArrayList<String> sessionsInformation = new ArrayList<>();
                for (SessionInfo si : sinfo) {
                    if (!si.id.equals(clientApp.hyveApplication.getLocalSessionId())) {    // do not list the local session
                        sessionsInformation.add(si.id+" "+si.description);
                    }
                }
                if (!sessionsInformation.isEmpty()) {
                    String msg = "ic session list"+"\n"+String.join("\n", sessionsInformation);
                    SimpleCommandWithStringArgumentMessage m = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, msg);
                    if (clientApp.appControlServer!=null) {
                        clientApp.sendToAllClients(m);
                    }
                }
            }
        }, clientApp.hyveApplication);

        // ----------------------

        dl(24, "reaching 'finalstep' ...");

        dl(27, "Registry.registerMessageTypes() ...");
        // Message types are registered before either control server starts further down.
        Registry.registerMessageTypes();


        dl(28, "clientApp.appControlServer.connectAdapter(new AppCtrlServerAdapter(clientApp)); ...");
        clientApp.appControlServer.connectAdapter(new AppCtrlServerAdapter(clientApp));


        int num = 30;
        dl(num, "clientApp.enqueue( ... Future ...);");

        // Deferred to a later frame on the render thread because getOrthoShooter,
        // getSessionVisualizer and getCameraRig need dvRenderer and sessionVisualizer, which are
        // only created later in this method.
        clientApp.enqueue(() -> {

            // this is the content of the future

            dl(300, "Future from Point "+num+" being executed now ...");

            dl(301, "setOrthoShooter ...");
            localhyve.setOrthoShooter(clientApp.getOrthoShooter());

            dl(302, "setAnimationTrigger ...");
            localhyve.setAnimationTrigger(clientApp.getAnimationTrigger());

            dl(303, "setHistoryController ...");
            localhyve.setHistoryController(clientApp.undoRedoAdapter);


            SessionVisualizer vis = clientApp.getSessionVisualizer();

            dl(304, "addSessionVisualizer ...");
            clientApp.hyveApplication.addSessionVisualizer(vis);


            // Hands the camera rig to HyveApplication; when it returns no adapter, there is
            // nothing to connect to the renderer.
            Hyve.CameraAdapter camAdapter = clientApp.hyveApplication.setCameraTransformer(clientApp.getCameraRig());

            dl(305, "clientApp.connectCameraAdapter("+camAdapter+") ...");
            if (camAdapter != null) {
                clientApp.connectCameraAdapter(camAdapter);
            }

            dl(306, "showSession ...");
            // Shows the initial session, then joins it, and only then starts the satellites and
            // network discovery.
            clientApp.hyveApplication.showSession(session.getId());

            dl(307, "localhyve.joinSession(...) ...");
            localhyve.joinSession(session);

            dl(308, "clientApp.satCenter.start() ...");
            clientApp.satCenter.start();

            dl(309, "clientApp.networkServiceManager.start() ...");
            clientApp.networkServiceManager.start();

            return null;
        });


        flyCam.setEnabled(false);
        // Recorded for callSafe and isThreadEqualToRenderThread; this method runs on jME's render
        // thread.
        renderThread = Thread.currentThread();

        // Pressing space triggers the screenshot app state.
        NScreenshotAppState screenShotState = new NScreenshotAppState();
        stateManager.attach(screenShotState);
        inputManager.addMapping("ScreenShot", new KeyTrigger(KeyInput.KEY_SPACE));
        inputManager.addListener(screenShotState, "ScreenShot");


        setPauseOnLostFocus(false);


        setDisplayStatView(false);

        setDisplayFps(false);

        inputManager.setCursorVisible(true);


        // Per-session temporary folder named after the local session id. A failure to create it is
        // shown and printed, but the scene manager is still built with that path.
        String tempFolder = "/tmp/hyvesession-"+hyveApplication.getLocalSessionId().toString()+"/";
        try {
            FileUtils.forceMkdir(new File(tempFolder));
        } catch (IOException e1) {
            errorVisualizer.showReasonOfException(e1);
            e1.printStackTrace();
        }
        sceneManager = new Jme3HyveSceneManager(assetManager, this, errorVisualizer, tempFolder);
        // Assets are read from the bundle's Contents/app/hyveassets folder; the replace removes a
        // jar-path remnant that the executablePath cleanup can leave in front of it.
        String afp = executablePath+"Contents/app/hyveassets/";
        afp = afp.replace("hyve3di-1.0.jar!/com/quavelin/hyveclient/HyveClientApplication.classContents/app/", "");
        sceneManager.setAssetPath(afp);

        sessionVisualizer = new Jme3SessionVisualizer(this, hyveApplication, sceneManager, progVis);

        float f;
        // Every renderer name currently leads to a line-width factor of 1.0.
        switch (openglVersion) {
            case  "LWJGL-OpenGL2":
                f = 1.0f;
                break;

            default:
                f = 1.0f;
        }
        Jme3SessionVisualizer.setLineWidthMultiplyFactor(f);

        sessionVisualizer.simpleInit();
        // Session content becomes visible by hanging the visualizer's root node under the scene
        // manager's scene node.
        sceneManager.getSceneNode().attachChild(sessionVisualizer.getSessionVisualizationRootNode());


        clientApp.sceneController.setSceneManager(clientApp.sceneManager);


        calibrationConfiguration = cfg.getProjectionCalibration();

        int cubeTextureResolution = 2048;

        boolean startInSphericalMode = false;
        Dimension windowdimensions = new Dimension();
        windowdimensions.setSize(settings.getWidth(), settings.getHeight());
        // The renderer starts at the window size from settings, for example 1024x768 from
        // main_normal_operation. It starts in FRUSTUM mode because startInSphericalMode is false,
        // and uses 2048-pixel cube faces together with the configured calibration, shift, mask
        // properties and enabled faces.
        dvRenderer = new Jme3DualViewPortRenderer(assetManager, renderManager, rootNode, sceneManager.getSceneNode(), flyCam, cam, sceneManager, this, calibrationConfiguration, cfg.getShiftHVProperties(), cfg.getEllipseMaskProperties(), cfg.getRingMaskProperties(), windowdimensions, startInSphericalMode ? HisSphericalRendererApplication.AppMode.SPHERICAL : HisSphericalRendererApplication.AppMode.FRUSTUM, cubeTextureResolution, cfg.getEnabledFaces());
        dvRenderer.simpleInit();

        dvRenderer.setEnabled(true);

        // the plain-TCP server and HyveClientControlUI's SpiderMonkey server start once the renderer their welcome reads exists
        dl(29, "clientApp.appControlServer.start(); ...");
        clientApp.appControlServer.start();
        controlUIServer = new com.quavelin.hyveclient.SimpleAppControl.SimpleAppCtrlServer();
        // Each server gets its own adapter instance, so the two servers do not share the
        // unselectable-undo memory.
        controlUIServer.connectAdapter(new AppCtrlServerAdapter(clientApp));
        controlUIServer.start();


    // ----- license check -------------------------------------------------------------------

        String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();
        // Warning box: a Box with half-extents 1, so 2 units per side, with face culling off so
        // its faces also show from inside. It starts at the camera rig's current position and is
        // only attached to the scene once the timer fires.
        Box bnvl = new Box(1, 1, 1);
        noValidLicenseLabelGeometry = new Geometry("Box", bnvl);
        noValidLicenseLabelGeometry.rotate(3.1425f, 0.0f, 0.0f);
        Material matbnvl = assetManager.loadMaterial("Interface/NoLicense.j3m");
        matbnvl.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        noValidLicenseLabelGeometry.setMaterial(matbnvl);

        Vector3f pos = dvRenderer.getCameraRig().getTransformation().getPosition();
        noValidLicenseLabelGeometry.getLocalTransform().setTranslation(pos);
        // 30 * 1000 = 30000 ms, so the warning appears 30 seconds after start-up.
        long milliSecondsUntilLicensWarningWillBeShown = 30 * 1000;
        try {
            if (!getLicense().isValidForHardwareIDAtThisMoment(hardwareuuid)) {
                // A daemon timer, so it does not keep the JVM alive. Its task runs on the timer
                // thread and therefore enqueues the attach and the observer registration onto the
                // render thread. When the license is valid, no timer is created and the box is
                // never attached.
                licenseTimer = new Timer(true);

                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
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


        // When switched on, this adds a cyan three-point face stroke to the initial session and
        // raises the camera rig by 2 units.
        boolean debug = false;

        if (debug) {

            Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);
            Quaternion rotation = new Quaternion();
            Vector3f position = new Vector3f(0.0f, 0.0f, 0.0f);

            Transformation trf = new Transformation(position, rotation, scale);

            Stroke s2 = new Stroke(UUID.randomUUID(), new Ink(ColorRGBA.Cyan, Ink.Style.FACE, 10f), trf);
            StrokePoint p1 = new StrokePoint(new Vector2f(0, 0));
            StrokePoint p2 = new StrokePoint(new Vector2f(1, 0));
            StrokePoint p3 = new StrokePoint(new Vector2f(2, 0));

            s2.addStrokePoint(p1);
            s2.addStrokePoint(p2);
            s2.addStrokePoint(p3);


            try {
                session.add(s2);
            } catch (ConcurrentAddException e) {
                e.printStackTrace();
            }


            Transformation t = clientApp.getCameraRig().getTransformation();
            t.add(new Vector3f(0, 2.0f, 0));
            clientApp.getCameraRig().setTransformation(t);
        }


        // ----- bring to front -------------------------------------------------------------


        dl(100, "clientApp.bringUIToFront() (at the end of simpleInitApp");


        clientApp.bringUIToFront();

    }

    /**
     * Prints the level, the indented message and the level again on three lines: dl(5, "x") gives
     * "5 > ", " x" and " < 5".
     */
    public static void dl(int level, String msg) {
        String indent = " ";
        System.out.println(level+" > \n" + indent+msg+"\n" + " < "+level);
    }



    /**
     * Per frame, the warning box turns about the Y axis by -0.05 radians per second of frame time,
     * about -0.00083 per frame at 60 fps. In non-immersive mode it is moved to a clone of the
     * camera location, so it does not share the camera's vector. This happens whether or not the
     * box is attached. Then animation listeners, the session visualizer and the renderer update,
     * in that order.
     */
    @Override
    public void simpleUpdate(float tpf) {
        noValidLicenseLabelGeometry.rotate(0, -0.05f * tpf, 0);

        if (dvRenderer.getImmersionMode().equals(ImmersionMode.NONIMMERSIVE)) {
            Vector3f frustumCamPos = cam.getLocation().clone();
            noValidLicenseLabelGeometry.setLocalTranslation(frustumCamPos);
        }
        animationTrigger.update(tpf);
        sessionVisualizer.simpleUpdate(tpf);
        dvRenderer.simpleUpdate(tpf);
        super.simpleUpdate(tpf);
    }

}
