/*
 * Runs a TCP server that accepts application-control clients, runs each accepted socket as a
 * connection task on a shared cached thread pool, and routes every decoded message to an adapter
 * that performs the action in the running application. start binds the server socket, launches the
 * accept loop on its own thread and registers a JVM shutdown hook that calls stop. Each connection
 * gets its own listener; on connect it is added to a shared client list and sent a status string,
 * an assets path and a license request, and on loss it is removed. connectAdapter has to be called
 * before clients connect, because the listener reads the adapter on connect and for every message.
 * sendToAllClients broadcasts over the same client list.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.applicationcontrol.TerminalConversation;
import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlClientConnectionListener;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlMessageTransportConnection;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlTCPSocketConnection;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrl_MessageTranslator;
import com.quavelin.hyve3d.network.transport.fab8.FAB8BasedSatelliteServer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyveclient.HyveClientApplication;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.jme3.network.AbstractMessage;
import com.jme3.network.Message;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class PlainTcpAppCtrlServer implements AppCtrlServer {

	/**
	 * Port used by the no-argument constructor; the port field is only ever assigned from this
	 * constant, so start always binds here.
	 */
	public static final int DEFAULT_APP_CTRL_SERVER_PORT = 4711;

	private int port;
	/**
	 * Set true just before the accept thread starts and false by stop; sendToAllClients broadcasts
	 * only while it is true.
	 */
	private boolean running = false;
	private Logger logger = Logger.getLogger(PlainTcpAppCtrlServer.class.getName());
	/**
	 * Null until connectAdapter is called; every listener reads this outer field on each callback,
	 * so replacing it changes the target for all open connections.
	 */
	private AppControlServerMessageAdapter adapter;
	/**
	 * Each accepted connection runs as one task here; once stop or the accept loop's finally block
	 * shuts it down, execute throws RejectedExecutionException, which ends the accept loop.
	 */
	final ExecutorService pool;
	/**
	 * Changed from connection callbacks on pool threads and iterated by sendToAllClients, so every
	 * access synchronizes on the list itself.
	 */
	private List<AppCtrlTCPSocketConnection> clients = new ArrayList<>();
    
	
    /**
     * Assigned in startListeningForAppCtrlConnections; closing it, from stop or the accept loop's
     * finally, makes a blocked accept throw and so ends the loop.
     */
    ServerSocket serverSocket;

	public PlainTcpAppCtrlServer() {
		pool = Executors.newCachedThreadPool();
		this.port = DEFAULT_APP_CTRL_SERVER_PORT;
	}

	@Override
	public void connectAdapter(AppControlServerMessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void send(Message msg) {
		if (running) {

		}
	}
	

	@Override
	public void sendToAllClients(AbstractMessage msg) {
		if (running) {
			// The lock is held for the whole loop, so connects and disconnects wait until the
			// broadcast finishes; a client whose send fails is only printed and the loop continues
			// with the next one.
			synchronized (this.clients) {
				for (AppCtrlTCPSocketConnection c : this.clients) {
					try {
						c.send(msg);
					} catch (AppCtrlMessageTransportConnection.SendFailedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Shuts the pool so it takes no new tasks, waits up to two seconds, then closes the server
	 * socket to unblock accept; exceptions are swallowed so a shutdown hook can call it without
	 * failing.
	 */
	public void stop() {
		running = false;
		pool.shutdown();
        try {
			// The boolean result is ignored, so the socket is closed after at most two seconds
			// whether or not running connections have finished.
			pool.awaitTermination(2, TimeUnit.SECONDS);
	        // The isClosed check lets stop run after the accept loop's finally block has already
	        // closed the socket, for example from both the shutdown hook and an explicit call.
	        if (serverSocket != null && !serverSocket.isClosed()) {
	            System.out.println("ServerSocket close");
	            serverSocket.close();
	        }
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void start() {
		try {
			// Binding errors such as a port already in use end up in the catch blocks below, so
			// start returns normally with running still false.
			logger.info(String.format("Start %s at port %d", FAB8BasedSatelliteServer.class.getSimpleName(), port));
			startListeningForAppCtrlConnections();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			logger.log(Level.SEVERE, null, e);
		}

	}

	private void startListeningForAppCtrlConnections() throws IOException {

		// Binding happens on the calling thread, so a failure throws before the accept thread or
		// the shutdown hook exists.
		serverSocket = new ServerSocket(port);

		AppCtrlSessionFactory f8sf = new AppCtrlSessionFactory(pool, serverSocket);

		Thread t1 = new Thread(f8sf, f8sf.getClass().getSimpleName() + " " + f8sf.hashCode());
		logger.log(Level.INFO, "start " + PlainTcpAppCtrlServer.class.getSimpleName() + " | Port: " + port + " Thread: " + Thread.currentThread());
		// Set before the thread starts so a broadcast issued as soon as a client connects is not
		// skipped.
		running = true;
		t1.start();

        // Add the Shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread() { 
            @Override
            public void run() {
            	System.out.println("Strg+C, pool.shutdown");
            	PlainTcpAppCtrlServer.this.stop();
            }
        }); 
		
	}

	/**
	 * A new instance is made for each accepted socket; it keeps no state of its own and works only
	 * through the outer adapter, clients and logger.
	 */
	class MyAppCtrlClientConnectionListener implements AppCtrlClientConnectionListener {

		/**
		 * Returns null for malformed text instead of throwing, so callers can skip the adapter
		 * call; for example "abc" prints a notice and yields null.
		 */
		private UUID parseSessionId(String s) {
			try {
				return UUID.fromString(s);
			} catch (IllegalArgumentException e) {
				System.out.println("Server received invalid session id '" + s + "'");
				return null;
			}
		}

		/**
		 * Used for replies to the one connection that sent the request; a send failure is printed
		 * and swallowed, so the adapter action already performed still stands.
		 */
		private void trySend(AppCtrlTCPSocketConnection connection, AbstractMessage message) {
			try {
				connection.send(message);
				
			} catch (AppCtrlMessageTransportConnection.SendFailedException e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onConnectionLost(AppCtrlTCPSocketConnection appCtrlTCPSocketConnection) {
			logger.info(appCtrlTCPSocketConnection.toString());
			synchronized (clients) {
				// Removing a connection that is not in the list leaves the list unchanged.
				clients.remove(appCtrlTCPSocketConnection);
			}
		}

		@Override
		public void onConnectionEstablished(AppCtrlTCPSocketConnection appCtrlTCPSocketConnection) {
			logger.info(appCtrlTCPSocketConnection.toString());
			
			// Registered before the welcome sends, so the client receives broadcasts even if a
			// welcome send below fails.
			synchronized (clients) {
				clients.add(appCtrlTCPSocketConnection);
			}
			// send stats...
			try {
				// Snapshot of the adapter's current state: mode and toggles, mask modifier values,
				// projection calibrator values, license key, session id and space name.
				AppControlWelcomeMessage wm = new AppControlWelcomeMessage();
				wm.immersionMode  = adapter.getMode().toString();
				wm.autoExport = adapter.isAutoExportEnabled();
				wm.background = "";
				wm.fullscreen = adapter.getFullScreen();
				wm.sketchLog = adapter.isSketchLogEnabled();
				wm.snapDuringHinge = adapter.getSnapDuringHinge();
				wm.inertiaNavigation = adapter.isInertiaNavigationEnabled();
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
				
				ProjectionCalibrator pc = adapter.getProjectionCalibrator();
				wm.cameraDistance = pc.getCameraDistance();
				wm.sphereScale = pc.getSphereScale();
				wm.viewPortRadius = pc.getViewPortRadius();
				wm.spherecameraFieldOfViewAngleAlongYInDegrees= pc.getSpherecameraFieldOfViewAngleAlongYInDegrees();
				wm.isFOVconnectedToDistance = pc.isFOVconnectedToDistance();
				
				wm.licenseKey = adapter.getLicenseKey();
				wm.localSessionIDString = adapter.getLocalSessionID().toString();
				wm.localSpaceName = adapter.getLocalSpaceName();
				
				// The whole snapshot is flattened to one string and carried as the argument of a
				// TerminalStringCommand message.
				String allInfos = AppControlWelcomeMessage.transformToString(wm);
				SimpleCommandWithStringArgumentMessage termMessage = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, allInfos);
				appCtrlTCPSocketConnection.send(termMessage);
				
				// send the assets folder path
				String afp = "assetsfolderpath " + HyveClientApplication.executablePath + "/Contents/app/hyveassets/";
				appCtrlTCPSocketConnection.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, afp));
		    
				// The three sends run in order; a SendFailedException on any of them skips the
				// rest.
				appCtrlTCPSocketConnection.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license request"));
				
		    } catch (AppCtrlMessageTransportConnection.SendFailedException ex) {
		      ex.printStackTrace();
		    }
		    
		}
		
		@Override
		public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection source) {
			// Only the first matching instanceof branch runs, and in each branch command codes
			// absent from its switch are ignored without any reply.
			logger.info(message.toString());
			if (message instanceof FileMessage) {
				FileMessage fileMessage = (FileMessage) message;
				System.out.println("PlainTcpAppCtrlServer received '" + fileMessage.getCommandCode() + "'");
				switch (fileMessage.getCommandCode()) {
				case Open:
					adapter.openLocalFile(fileMessage.getDirectory(), fileMessage.getFilename(), fileMessage.getType());
					break;
				case Save:
					adapter.saveToLocalFile(fileMessage.getDirectory(), fileMessage.getFilename());
					break;
				case Import:
					adapter.importLocalFile(fileMessage.getDirectory(), fileMessage.getFilename(), fileMessage.getType(), fileMessage.getOptionsString());
					// add clear sky message when importing sky texture
					if (fileMessage.getType().equals(FileTypes.DDS_SKY)) {
						// StringUtils.remove drops every ".dds" in the name, so importing
						// "stars.dds" as a sky texture replies ClearSky with "stars".
						trySend(source, SimpleCommandWithStringArgumentMessage.createWith(CommandCode.ClearSky, StringUtils.remove(fileMessage.getFilename(), ".dds")));
					}
					break;
				}
			} else if (message instanceof SimpleCommandWithIntegerArgumentsMessage) {
				SimpleCommandWithIntegerArgumentsMessage intArgsMessage = (SimpleCommandWithIntegerArgumentsMessage) message;
				System.out.println("Server received '" + intArgsMessage.getCommandCode() + "' ");
				switch (intArgsMessage.getCommandCode()) {
				case CreateHost:
						// Only the first integer argument is passed on; the listener callbacks
						// only print the outcome.
						adapter.createHost(intArgsMessage.getArgs()[0], new HyveNetworking.HostingEstablishListener() {
							
							@Override
							public void onHostShutdown() {
								System.out.println("onHostShutdown " );
							}
							
							@Override
							public void onHostCreationFailed(Exception e) {
								System.out.println("onHostCreationFailed " + e.getLocalizedMessage());
							}
							
							@Override
							public void onHostCreated(HubNodeHost hnh) {
								System.out.println("onHostCreated " + hnh);
							}
						});
						break;
				case SendToSecondScreen:
					int[] args = intArgsMessage.getArgs();
					String s = "";
					// Builds a text for the console only; arguments {1, 2} print as " 1  2 ".
					for (int i = 0; i < args.length; i++) {
						s += " " + args[i] + " ";
					}
					System.out.println(" Screen Arguments: " + s);
					adapter.sendToSecondScreen(intArgsMessage.getArgs());
					String answer = "fullscreen is on";
					// The reply text is fixed and is sent whatever sendToSecondScreen did.
					trySend(source, SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, answer));
					break;
				}

			} else if (message instanceof SimpleColorRGBAMessage) {
				SimpleColorRGBAMessage colorMessage = (SimpleColorRGBAMessage) message;
				System.out.println("Server received '" + colorMessage.getCommandCode() + "'");

				switch (colorMessage.getCommandCode()) {
				case EllipseColor:
					adapter.setEllipseColor(colorMessage.getColor());
					break;
				case RingColor:
					adapter.setRingColor(colorMessage.getColor());
					break;
				}

			} else if (message instanceof SimpleCommandWithStringAndBooleanArgumentMessage) {
				SimpleCommandWithStringAndBooleanArgumentMessage stringBooleanMessage = (SimpleCommandWithStringAndBooleanArgumentMessage) message;
				System.out.println("Server received '" + stringBooleanMessage.getCommandCode() + "'");

				switch (stringBooleanMessage.getCommandCode()) {
				case ShareSession:
					UUID id = parseSessionId(stringBooleanMessage.getArgumentString());
					boolean mustbeconnected = stringBooleanMessage.getBoolean();
					// An unparsable id leaves the session untouched and sends no reply.
					if (id != null) adapter.shareSession(id,mustbeconnected);
					break;
				}
				
			} else if (message instanceof SimpleCommandWithFloatAndBooleanArgumentMessage) {
				SimpleCommandWithFloatAndBooleanArgumentMessage floatBooleanMessage = (SimpleCommandWithFloatAndBooleanArgumentMessage) message;
				System.out.println("Server received '" + floatBooleanMessage.getCommandCode() + "'");

				switch (floatBooleanMessage.getCommandCode()) {
				case CameraDistance:
					// Here the boolean asks the adapter to correct the field of view to the new
					// distance.
					float distance = floatBooleanMessage.getFloat();
					boolean correctFOV = floatBooleanMessage.getBoolean(); 
					adapter.setCameraDistance(distance, correctFOV);
					break;
				case SpherecameraFieldOfViewAngleAlongYInDegrees:
					// Here the boolean asks the adapter to correct the distance to the new field
					// of view.
					boolean correctDistance = floatBooleanMessage.getBoolean();
					float fov = floatBooleanMessage.getFloat(); 
					adapter.setSpherecameraFieldOfViewAngleAlongYInDegrees(fov, correctDistance);
					break;
				} 
				
			} else if (message instanceof SimpleCommandWithFloatArgumentMessage) {
				SimpleCommandWithFloatArgumentMessage floatMessage = (SimpleCommandWithFloatArgumentMessage) message;
				System.out.println("Server received '" + floatMessage.getCommandCode() + "'");

				switch (floatMessage.getCommandCode()) {

				// All listed codes fall through to the single handleFloatCommand call, which
				// receives the code and decides what to change; other codes are dropped.
				case EllipsePosition:
				case EllipseWidth:
				case EllipseHeight:
				case EllipseBlend:
				case RingRadius:
				case ShiftHorizontal:
				case ShiftVertical:
				case SphereScale:
				case ViewPortRadius:
					
				case ChangeSpherecamDistance:
				case ChangeSpherecamScale:
				case ChangeSpherecamViewPortRadius:
					
				case CameraDistance:
				case SpherecameraFieldOfViewAngleAlongYInDegrees:
					
				adapter.handleFloatCommand(floatMessage.getCommandCode(), floatMessage.getFloat());
				}
			} else if (message instanceof SimpleCommandWithStringAndIntegerArgumentMessage) {
				SimpleCommandWithStringAndIntegerArgumentMessage stringIntegerMessage = (SimpleCommandWithStringAndIntegerArgumentMessage) message;
				System.out.println("Server received '" + stringIntegerMessage.getCommandCode() + "'");

				switch (stringIntegerMessage.getCommandCode()) {
				case AsynchConnectToHubNode:
					// This local port shadows the server's port field and is the remote hub node's
					// port.
					int port = stringIntegerMessage.getInteger();
					String host = stringIntegerMessage.getString();
					adapter.asynchConnectToHubNode(host, port, new HyveNetworking.ConnectionEstablishListener() {
						public void onConnectionLost(HubConnection removed) {
							System.out.println("onConnectionLost " + removed);
						}

						@Override
						public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
							System.out.println("onConnectionEstablished " + targetHubNodeAdress);
						}
						

						@Override
						public void onConnectionFailed(String message, String targetNodeInfo) {
							System.out.println("onConnectionFailed " + message + " " + targetNodeInfo);
						}
					});
					break;

				}

			} else if (message instanceof SimpleCommandWithStringArgumentMessage) {
				SimpleCommandWithStringArgumentMessage stringMessage = (SimpleCommandWithStringArgumentMessage) message;
				System.out.println("Server received '" + stringMessage.getCommandCode() + "'\n"
						+ stringMessage.getCommandString() + "(" + stringMessage.getCommandCodeNumber() + ")\n"
						+ stringMessage.getArgumentString());

				switch (stringMessage.getCommandCode()) {
				case ToggleBackground:
					String newLabel = adapter.toggleBackGround(stringMessage.getArgumentString());
					trySend(source, SimpleCommandWithStringArgumentMessage.createWith(CommandCode.ToggleBackground, newLabel));
					break;
				case TerminalStringResponse:
					// Responses are passed on without a conversation, so the adapter gets no reply
					// channel for them.
					TerminalConversation conversation = null;
					adapter.receiveTerminalStringResponse(stringMessage.getArgumentString(), conversation);
					break;
				case TerminalStringCommand:
					// The reply callback is bound to the sending connection, so whatever the
					// adapter answers returns to that client as TerminalStringResponse.
					conversation = new TerminalConversation();
					conversation.prepareReplyPossibility(new TerminalConversation.TerminalReplyPossibility() {
						@Override
						public void reply(String answer) {
							trySend(source, SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringResponse, answer));
						}
					});
					adapter.receiveTerminalStringCommand(stringMessage.getArgumentString(), conversation);
					break;
					
					
				case LocalSpaceName:
					adapter.setLocalSpaceName(stringMessage.getArgumentString());
					break;
					
				case JoinSession: 
					// As with ShareSession, a malformed id skips the adapter call; id is reused by
					// the two cases below.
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
					
				// The license string is forwarded unchanged.
				case License: adapter.updateLicense(stringMessage.getArgumentString());
				break;
					
				}


			} else if (message instanceof SimpleCommandMessage) {

				SimpleCommandMessage commandMessage = (SimpleCommandMessage) message;
				System.out.println("Server received '" + commandMessage.getCommandCode() + "'");

				switch (commandMessage.getCommandCode()) {
				case CloseHost:
					// All callbacks are empty, so the host shutdown result is not reported to the
					// client.
					adapter.closeHost(new HyveNetworking.HostingEstablishListener() {
						
						@Override
						public void onHostShutdown() {
						}
						
						@Override
						public void onHostCreationFailed(Exception e) {
							
						}
						
						@Override
						public void onHostCreated(HubNodeHost hnh) {
							
						}
					});
					break;
				case DisconnectFromHubNode:
					// As with CloseHost, the callbacks are empty and the disconnect result is not
					// reported.
					adapter.disconnectFromHubNode(new HyveNetworking.ConnectionEstablishListener() {
						@Override
						public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
							
						}
						
						@Override
						public void onConnectionLost(HubConnection removed) {
							
						}
						
						@Override
						public void onConnectionFailed(String message, String targetNodeInfo) {
							
						}
					});
					break;
					
				case Quit:
					adapter.closeApplicationGraceFully();
					break;
				case RequestFrameRate:
					float fr = adapter.getFrameRate();
					// The frame rate is sent back as decimal text under the same command code, for
					// example 60.0f becomes "60.0".
					SimpleCommandWithStringArgumentMessage frm = SimpleCommandWithStringArgumentMessage.createWith(CommandCode.RequestFrameRate, String.valueOf(fr));
					trySend(source, frm);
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
					// send clear sky signal for client
					trySend(source, SimpleCommandWithStringArgumentMessage.createWith(CommandCode.ClearSky, "none"));
					break;	
				case Immersive:
					// Immersive maps to the SPHERICAL app mode and NonImmersive below maps to
					// FRUSTUM.
					adapter.setAppMode(HisSphericalRendererApplication.AppMode.SPHERICAL);
					break;
				case NonImmersive:
					adapter.setAppMode(HisSphericalRendererApplication.AppMode.FRUSTUM);
					break;
				case HideRingMask:
					adapter.setRingMaskVisibility(false);
					break;
				case ShowRingMask:
					adapter.setRingMaskVisibility(true);
					break;
				
					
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
					adapter.setupAutoExportTimer(true);
					break;
				case DisbleAutoExportTimer:
					adapter.setupAutoExportTimer(false);
					break;
					
					
				case EnableSketchLog:
					adapter.setupSketchLog(true);
					break;
				case DisbleSketchLog:
					adapter.setupSketchLog(false);
					break;
				case EnableInertiaNavigation:
					adapter.setInertiaNavigationEnabled(true);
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
					
					
				case DisableFullscreen:
					adapter.setFullscreen(false);
					// send fullscreen signal for client
					trySend(source, SimpleCommandMessage.createWith(CommandCode.DisableFullscreen));
					break;
					
					
				}

			}
		}

		@Override
		public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection sender) {
			// Only prints the command string; no adapter action is taken for this callback.
			System.out.println("SimpleCommandMessage received" + message.getCommandString());

		}

	}

	/**
	 * Accept loop run on its own thread; it ends when accept throws or the pool rejects a
	 * connection, and always cleans up in finally.
	 */
	class AppCtrlSessionFactory implements Runnable {
		private final ServerSocket serverSocket;
		private final ExecutorService pool;

		public AppCtrlSessionFactory(ExecutorService pool, ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
			this.pool = pool;
		}

		@Override
		public void run() { // run the service
			try {
				while (true) {
					// Blocks until a client connects; once the socket is closed, accept throws a
					// SocketException, which the IOException catch below handles.
					Socket clientSocket = serverSocket.accept();
					// Each connection gets its own listener instance so its callbacks carry that
					// connection as the source.
					AppCtrlClientConnectionListener appCtrlClientConnectionListener = new MyAppCtrlClientConnectionListener();
					AppCtrlTCPSocketConnection conn = 
							new AppCtrlTCPSocketConnection(serverSocket, 
									clientSocket,
									appCtrlClientConnectionListener, 
									new AppCtrl_MessageTranslator());
					try {
						// The connection runs as a pool task; if the pool is already shut down,
						// the new socket is closed and the loop ends.
						pool.execute(conn);
					} catch (RejectedExecutionException re) {
						clientSocket.close();
						break;
					}
				}
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "--- Interrupt NetworkService-run");
			} finally {
				logger.log(Level.INFO, "--- Ende NetworkService(pool.shutdown)");
				// Runs on every exit path, so after the loop ends the pool and socket are shut and
				// accepting again needs another start.
				pool.shutdown();
		        try {
					pool.awaitTermination(2, TimeUnit.SECONDS);
			        if (!serverSocket.isClosed()) {
			            logger.log(Level.INFO, "--- Ende NetworkService:ServerSocket close");
			            serverSocket.close();
			        }
				} catch (IOException e) { logger.log(Level.SEVERE, "IOException while closing pool: "+e.getMessage());
				} catch (InterruptedException ei) { logger.log(Level.SEVERE, "InterruptedException while closing pool: " +ei.getMessage());}
				
			}
		}
	}

}
