/*
 * Runs a jME network server that lets remote control clients drive the application. Each incoming
 * command message is decoded by its type and command code and turned into a call on the connected
 * AppControlServerMessageAdapter, and some commands reply to the client that sent them. The
 * constructor creates the server and registers the listeners, connectAdapter must supply the
 * adapter before any client connects or sends, and start runs the server only after
 * MessageRegistry reports its registration done. On each new connection the server sends a
 * greeting and a snapshot of the adapter's current settings, while broadcasts are dropped as long
 * as the server is not running. The listener of the latest hub connect request is kept in a field
 * so that a later disconnect command can hand it back.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.network.MessageRegistry;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.jme3.network.AbstractMessage;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.kernel.KernelException;
import com.jme3.network.service.serializer.ServerSerializerRegistrationsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own ConnectionListener so it can greet and track clients; decoding of client
 * messages is handed to the inner SimpleServerListener.
 */
public class SimpleAppCtrlServer implements ConnectionListener, AppCtrlServer {

    
    /**
     * Name and version are passed to Network.createServer, and a jME client must connect with the
     * same pair; the port fields below are read only in the constructor, so changing them affects
     * only instances created afterwards.
     */
    static public String ServerName = "AppCtrl";
    static public int Version = 1;
    // TCP 4711 is PlainTcpAppCtrlServer's (HyveClientApplication runs both); UDP 4711 is free
    static public int DefaultTCPPort = 4712;
    static public int DefaultUPDPort = 4711;
    
    /**
     * Connections currently open on this server: added in connectionAdded and removed in
     * connectionRemoved.
     */
    private List<HostedConnection> clients = new ArrayList<>(2);

    private Server appCtrlServerInstance;
    
    /**
     * Becomes true only once Network.createServer has returned; if it threw IOException it stays
     * false and start does nothing.
     */
    private Boolean creationSuccessful = false;
    /**
     * The message handlers and the welcome snapshot call it directly, so it must be set through
     * connectAdapter before any client connects or sends.
     */
    private AppControlServerMessageAdapter adapter;
    // the listener the hub connection was made with: HubNode finds the connection to close by it
    private HyveNetworking.ConnectionEstablishListener hubConnectionListener;
    
    
    
    
    /**
     * Setting a different adapter later sends all further commands and welcome snapshots to the
     * new one.
     */
    @Override
    public void connectAdapter(AppControlServerMessageAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Creates the server on both default ports without starting it, so start must be called
     * separately; the listeners are only registered when creation succeeded.
     */
    public SimpleAppCtrlServer(){
        try {
            appCtrlServerInstance = Network.createServer(ServerName, Version, DefaultTCPPort, DefaultUPDPort);
            creationSuccessful = true;
            //setup service to use default serializer registrations:
            ServerSerializerRegistrationsService ssr = appCtrlServerInstance.getServices().getService(ServerSerializerRegistrationsService.class);
            // With this service removed the server does not send its serializer registrations to
            // clients, so the message classes must be registered locally on each end; start checks
            // this side through MessageRegistry.
            appCtrlServerInstance.getServices().removeService(ssr);
            
            // Messages of the listed classes all go to one SimpleServerListener; a message of any
            // other class reaches no listener registered here.
            appCtrlServerInstance.addConnectionListener(this);
            appCtrlServerInstance.addMessageListener(new SimpleServerListener(), 
                    SimpleCommandMessage.class, 
                    SimpleCommandWithIntegerArgumentsMessage.class,
                    FileMessage.class,
                    SimpleCommandWithFloatArgumentMessage.class,
                    SimpleCommandWithStringArgumentMessage.class,
                    SimpleColorRGBAMessage.class,
                    SimpleCommandWithFloatAndBooleanArgumentMessage.class,
                    SimpleCommandWithStringAndBooleanArgumentMessage.class,
                    SimpleCommandWithStringAndIntegerArgumentMessage.class
            );
            
        } catch (IOException e) {
            e.printStackTrace();
            // A failed creation is only printed; the object still exists, but start will skip it.
            creationSuccessful = false;
        }
    }

    /**
     * Broadcasts to every connected client, but silently drops the message when creation failed or
     * the server is not running, for example before start.
     */
    @Override
    public void send(Message msg){
        if (isReadyToConnect()) {
            appCtrlServerInstance.broadcast(msg);
        } 
    }
    
    /**
     * Behaves exactly like send; only the parameter type differs.
     */
    @Override
    public void sendToAllClients(AbstractMessage msg){
        send(msg);
    }

    /**
     * True only when creation succeeded and the underlying server is running, so it stays false
     * after a KernelException in start.
     */
    public Boolean isReadyToConnect(){
        return creationSuccessful && appCtrlServerInstance.isRunning();
    }
    
    @Override
    public void connectionAdded(Server server, HostedConnection conn) {
        // The identity check ignores connection events from any other server this listener might
        // be attached to.
        if (server == appCtrlServerInstance)
        {   
            clients.add(conn);
            // A plain greeting goes first, then the settings snapshot, and both go only to the new
            // connection.
            SimpleWelcomeMessage m = new SimpleWelcomeMessage("welcome");
            conn.send(m);
            AppControlWelcomeMessage wm = new AppControlWelcomeMessage();
            // The snapshot reads the adapter's live state so that a new client's controls start in
            // sync; the background field is always sent empty.
            wm.immersionMode = adapter.getMode().toString();
            wm.autoExport = adapter.isAutoExportEnabled();
            wm.background = "";
            wm.fullscreen = adapter.getFullScreen();
            wm.sketchLog = adapter.isSketchLogEnabled();
            wm.snapDuringHinge = adapter.getSnapDuringHinge();
            wm.inertiaNavigation = adapter.isInertiaNavigationEnabled();
            // Ellipse, ring and shift values come from the renderer's mask modifier.
            Jme3DualViewPortRenderer.MaskModifier mm = adapter.getMaskModifier();
            wm.ellipsePosition = mm.getEllipsePosition();
            wm.ellipseWidth = mm.getEllipseWidth();
            wm.ellipseHeight = mm.getEllipseHeight();
            wm.maskColorIsBlack = mm.colorIsBlack();
            wm.ringColorIsBlack = mm.ringColorIsBlack();
            wm.maskColorIsCalibrationColor = mm.colorIsCalibrationColor();
            wm.ringColorIsCalibrationColor = mm.ringColorIsCalibrationColor();
            wm.ringRadius = mm.getRingRadius();
            wm.ringMaskVisibility = mm.getRingMaskVisibility();
            wm.maskVisibility = mm.getMaskVisibility();
            wm.shiftHorizontal = mm.getShiftHorizontal();
            wm.shiftVertical = mm.getShiftVertical();
            // Camera distance, sphere scale, viewport radius and field of view come from the
            // projection calibrator.
            ProjectionCalibrator pc = adapter.getProjectionCalibrator();
            wm.cameraDistance = pc.getCameraDistance() ;
            wm.sphereScale = pc.getSphereScale() ;
            wm.viewPortRadius = pc.getViewPortRadius() ;
            wm.spherecameraFieldOfViewAngleAlongYInDegrees = pc.getSpherecameraFieldOfViewAngleAlongYInDegrees() ;
            wm.isFOVconnectedToDistance = pc.isFOVconnectedToDistance() ;
            wm.licenseKey = adapter.getLicenseKey();
            // The session id is sent as a UUID string, the same form parseSessionId expects in the
            // session commands.
            wm.localSessionIDString = adapter.getLocalSessionID().toString() ;
            wm.localSpaceName =  adapter.getLocalSpaceName() ;
            conn.send(wm);
        }
    }

    @Override
    public void connectionRemoved(Server server, HostedConnection conn) {
        if (server == appCtrlServerInstance)
        {
            // Removing a connection that was never added leaves the list unchanged.
            clients.remove(conn);
        }
    }
    
    @Override
    public void start() {
        // Fails fast with RuntimeException unless message registration is done, so registration
        // must come before start; this check runs even when creation failed.
        if( !MessageRegistry.isRegistrationDone()){
            throw new RuntimeException("no messages registered");
        }
        // Only a successfully created server is started.
        if (creationSuccessful) {
            try {
                appCtrlServerInstance.start();
            } catch (KernelException e) {
                // the ports are taken; like a failed creation, this leaves the server not running
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each command code of a client message to an adapter call; in every branch an unknown
     * code falls to the empty default and is ignored.
     */
    private class SimpleServerListener implements MessageListener<HostedConnection> {
        /**
         * Turns a client-supplied session id string into a UUID; a malformed string is logged and
         * yields null, and every caller then skips its adapter call.
         */
        private UUID parseSessionId(String s) {
            try {
                return java.util.UUID.fromString(s);
            } catch (IllegalArgumentException e) {
                System.out.println("Server received invalid session id '" + s + "'");
                return null;
            }
        }

        /**
         * The instanceof tests run from specific to general: the float-and-boolean type comes
         * before the float type and the string-and-boolean type before the string type, because a
         * subclass instance also matches its base class and would otherwise lose its boolean. Only
         * the first matching branch runs.
         */
        @Override
        public void messageReceived(HostedConnection source, Message message) {
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                System.out.println("Server received '" + fileMessage.getCommandCode() + "' from client #" + source.getId() );
                
                // Open and Import pass the file type, Import also passes an options string, and
                // Save needs only the directory and file name.
                switch (fileMessage.getCommandCode()) {
                    case Open:
                        adapter.openLocalFile(fileMessage.getDirectory(), fileMessage.getFilename(), fileMessage.getType());
                        break;
                    case Save:
                        adapter.saveToLocalFile(fileMessage.getDirectory(), fileMessage.getFilename());
                        break;
                    case Import:
                        adapter.importLocalFile(fileMessage.getDirectory(), fileMessage.getFilename(), fileMessage.getType(), fileMessage.getOptionsString());
                        break;
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithIntegerArgumentsMessage) {
                SimpleCommandWithIntegerArgumentsMessage integerArgsMessage = (SimpleCommandWithIntegerArgumentsMessage) message;
                System.out.println("Server received '" + integerArgsMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (integerArgsMessage.getCommandCode()) {
                    // Forwards all four integers in x, y, w, h order.
                    case SendToSecondScreen:
                        adapter.sendToSecondScreen(integerArgsMessage.getArgs());
                        break;
                    // Only the first integer is used. The callbacks reply to the requesting client
                    // with text starting with "ic", while onHostShutdown only logs.
                    case CreateHost:
                        adapter.createHost(integerArgsMessage.getArgs()[0],new HyveNetworking.HostingEstablishListener() {
                            @Override
                            public void onHostCreationFailed(Exception e) {                        
                                System.out.println("onHostCreationFailed " + e.getLocalizedMessage());
                                source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic failed to create host with exception '" + e.getLocalizedMessage() + "'"));
                            }

                            @Override
                            public void onHostCreated(HubNodeHost hnh) {
                                System.out.println("onHostCreated " + hnh);
                                source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic hosting on port " + hnh.getPort()));
                            }

                            @Override
                            public void onHostShutdown() {
                                System.out.println("onHostShutdown " );
                            }                        
                        });
                        
                        break;
                    default:
                        //invalid command
                }
            }            
            else if (message instanceof SimpleColorRGBAMessage) {
                SimpleColorRGBAMessage colorMessage = (SimpleColorRGBAMessage) message;
                System.out.println("Server received '" + colorMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (colorMessage.getCommandCode()) {
                    // Both codes carry a color, and getColor builds it fresh from the message's
                    // four floats.
                    case EllipseColor:
                        adapter.setEllipseColor(colorMessage.getColor());
                        break;
                    case RingColor:
                        adapter.setRingColor(colorMessage.getColor());
                        break;
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithStringAndBooleanArgumentMessage) {
                SimpleCommandWithStringAndBooleanArgumentMessage stringBoolMessage = (SimpleCommandWithStringAndBooleanArgumentMessage) message;
                System.out.println("Server received '" + stringBoolMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (stringBoolMessage.getCommandCode()) {
                    // The string is the session id and the boolean is passed on as the
                    // must-be-connected flag; a malformed id ends the command without a call.
                    case ShareSession:
                        UUID id;
                        boolean mustbeconnected;
                        
                        id = parseSessionId(stringBoolMessage.getArgumentString());
                        mustbeconnected = stringBoolMessage.getBoolean();
                        if (id != null) adapter.shareSession(id,mustbeconnected);
                        break;                        
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithFloatAndBooleanArgumentMessage) {
                SimpleCommandWithFloatAndBooleanArgumentMessage floatBoolMessage = (SimpleCommandWithFloatAndBooleanArgumentMessage) message;
                System.out.println("Server received '" + floatBoolMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (floatBoolMessage.getCommandCode()) {
                    // The boolean's meaning depends on the code: for CameraDistance it says
                    // whether to correct the field of view, and for the field-of-view code whether
                    // to correct the distance.
                    case CameraDistance:
                        float distance;
                        boolean correctFOV;
                        distance = floatBoolMessage.getFloat();
                        correctFOV = floatBoolMessage.getBoolean();
                        adapter.setCameraDistance(distance, correctFOV);
                        break;
                    case SpherecameraFieldOfViewAngleAlongYInDegrees :
                        boolean correctDistance;
                        float fov;
                        correctDistance = floatBoolMessage.getBoolean();
                        fov = floatBoolMessage.getFloat(); 
                        adapter.setSpherecameraFieldOfViewAngleAlongYInDegrees(fov,correctDistance);
                        break;

                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithFloatArgumentMessage) {
                SimpleCommandWithFloatArgumentMessage floatMessage = (SimpleCommandWithFloatArgumentMessage) message;
                System.out.println("Server received '" + floatMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (floatMessage.getCommandCode()) {
                    // The float-only forms of these codes, CameraDistance and the field-of-view
                    // angle included, all go to one generic handler without a coupling flag, and
                    // the adapter tells them apart by code.
                    case CameraDistance:
                    case SpherecameraFieldOfViewAngleAlongYInDegrees :
                    case RingRadius:
                    case EllipseWidth :
                    case EllipseHeight:
                    case EllipsePosition:
                    case EllipseBlend :
                    case ShiftVertical:
                    case ShiftHorizontal:
                    case ChangeSpherecamDistance:
                    case ChangeSpherecamScale:
                    case SphereScale:
                    case ChangeSpherecamViewPortRadius:
                    case ViewPortRadius:
                        adapter.handleFloatCommand(floatMessage.getCommandCode(), floatMessage.getFloat());
                        
                        break;
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithStringAndIntegerArgumentMessage) {
                SimpleCommandWithStringAndIntegerArgumentMessage stringIntMessage = (SimpleCommandWithStringAndIntegerArgumentMessage) message;
                System.out.println("Server received '" + stringIntMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (stringIntMessage.getCommandCode()) {
                    case AsynchConnectToHubNode:
                        int port;
                        String host;
                        port = stringIntMessage.getInteger();
                        host = stringIntMessage.getString();
                        // The new listener is stored in hubConnectionListener before the connect
                        // attempt starts, so a later DisconnectFromHubNode refers to this request;
                        // each callback reports to the client that sent the connect command.
                        adapter.asynchConnectToHubNode(host, port,hubConnectionListener = new HyveNetworking.ConnectionEstablishListener() {
                                @Override
                                public void onConnectionFailed(String message, String targetNodeInfo) {
                                        System.out.println("onConnectionFailed " + message + " " + targetNodeInfo);
                                        source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic failed to connect to host - " + message + " - " + targetNodeInfo));
                                }

                                @Override
                                public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
                                        System.out.println("onConnectionEstablished " + targetHubNodeAdress);
                                        source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic connection established to " + targetHubNodeAdress.describe()));
                                }

                                @Override
                                public void onConnectionLost(HubConnection removed) {
                                        System.out.println("onConnectionLost " + removed);
                                        source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic connection removed - " + removed.describe()));
                                }                        
                            });          
                        
                        break;
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandWithStringArgumentMessage) {
                SimpleCommandWithStringArgumentMessage stringMessage = (SimpleCommandWithStringArgumentMessage) message;
                System.out.println("Server received '" + stringMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (stringMessage.getCommandCode()) {
                    // The reply reuses the ToggleBackground code and carries the label the adapter
                    // returns, so the requesting client can show it.
                    case ToggleBackground:
                        String newLabel = adapter.toggleBackGround(stringMessage.getArgumentString());
                        source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.ToggleBackground,newLabel));
                        break;
                    case License:
                        adapter.updateLicense(stringMessage.getArgumentString());
                        break;
                    case LocalSpaceName:
                        adapter.setLocalSpaceName(stringMessage.getArgumentString());
                        break;
                    // The three session commands share one UUID variable, and each skips its call
                    // when the id is malformed.
                    case JoinSession:
                        UUID id = parseSessionId(stringMessage.getArgumentString());
                        if (id != null) adapter.joinSession(id);
                        break;
                    case VisualizeSession:
                        id = parseSessionId(stringMessage.getArgumentString());
                        if (id != null) adapter.visualizeSession(id);
                        break;
                    case SynchSession:
                        id = parseSessionId(stringMessage.getArgumentString());
                        if (id != null) adapter.synchSession(id);
                        break;
                    default:
                        //invalid command
                }
            }
            else if (message instanceof SimpleCommandMessage) {
                SimpleCommandMessage commandMessage = (SimpleCommandMessage) message;
                System.out.println("Server received '" + commandMessage.getCommandCode() + "' from client #" + source.getId() );
                switch (commandMessage.getCommandCode()) {
                    // Answers only the requesting client, with the current frame rate under the
                    // same code.
                    case RequestFrameRate:
                        float fr = adapter.getFrameRate();
                        SimpleCommandWithFloatArgumentMessage frm = SimpleCommandWithFloatArgumentMessage.createWith(CommandCode.RequestFrameRate, fr);
                        source.send(frm);
                        break;
                    case Quit:
                        adapter.closeApplicationGraceFully();
                        break;
                    case Shoot:
                        adapter.shoot();
                        break;
                    case ResetNavigation:
                        adapter.resetNavigation();
                        break;
                    case EraseAll:
                        adapter.eraseAll();
                        break;
                    case ClearSky:
                        adapter.clearSky();
                        break;
                    // Immersive selects the spherical app mode and NonImmersive the frustum mode.
                    case Immersive:
                        adapter.setAppMode(HisSphericalRendererApplication.AppMode.SPHERICAL);
                        break; 
                    case NonImmersive:
                        adapter.setAppMode(HisSphericalRendererApplication.AppMode.FRUSTUM);
                        break;
                    // Each Enable/Disable or Show/Hide pair from here on maps to one adapter
                    // setter called with true or false.
                    case EnableHyvePositionSyncronization:
                        adapter.synchronizeHyvePositions(true);
                        break; 
                    case DisableHyvePositionSyncronization:
                        adapter.synchronizeHyvePositions(false);
                        break;
                    case EnableOnlyTCP:
                        adapter.setOnlyUseTCP(true);
                        break; 
                    case DisbleOnlyTCP:
                        adapter.setOnlyUseTCP(false);
                        break;
                    case EnableDisplayFps:
                        adapter.setDisplayFps(true);
                        break; 
                    case DisbleDisplayFps:
                        adapter.setDisplayFps(false);
                        break;
                    case EnableDisplayStats:
                        adapter.setDisplayStatView(true);
                        break; 
                    case DisbleDisplayStats:
                        adapter.setDisplayStatView(false);
                        break;
                    case EnableAutoExportTimer:
                        adapter.setupAutoExportTimer(true);;
                        break;
                    case DisbleAutoExportTimer:
                        adapter.setupAutoExportTimer(false);
                        break;
                    case EnableSketchLog:
                        adapter.setupSketchLog(true);;
                        break;
                    case DisbleSketchLog:
                        adapter.setupSketchLog(false);
                        break;
                    case EnableInertiaNavigation:
                        adapter.setInertiaNavigationEnabled(true);;
                        break;
                    case DisableInertiaNavigation:
                        adapter.setInertiaNavigationEnabled(false);
                        break;
                    case EnableSnapDuringHinge:
                        adapter.setSnapDuringHinge(true);
                        break;
                    case DisableSnapDuringHinge:
                        adapter.setSnapDuringHinge(false);
                        break;
                    case HideRingMask:
                        adapter.setRingMaskVisibility(false);
                        break;
                    case ShowRingMask:
                        adapter.setRingMaskVisibility(true);
                        break;
                    case EnableFullscreen:
                        adapter.setFullscreen(true);
                        break;
                    case DisableFullscreen:
                        adapter.setFullscreen(false);
                        break;
                    case DisconnectFromHubNode :
                        // Hands back the listener of the latest connect request, which is still
                        // null if no AsynchConnectToHubNode has arrived yet.
                        adapter.disconnectFromHubNode(hubConnectionListener);
                        break;
                    case CloseHost :
                        // Only onHostShutdown acts here, telling the requesting client that the
                        // host has shut down; the other two callbacks are empty.
                        adapter.closeHost(new HyveNetworking.HostingEstablishListener() {
                                    @Override
                                    public void onHostCreationFailed(Exception e) {                        
                                    }

                                    @Override
                                    public void onHostCreated(HubNodeHost hnh) {

                                    }

                                    @Override
                                    public void onHostShutdown() {
                                        source.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, "ic host shutdown"));
                                    } 
                        });
                        break;
                    default:
                        //invalid command
                }
            }
        }
    }
    
     
}
