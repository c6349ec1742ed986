/*
 * Runs a 3D scene holding a RotationCheckPlane and turns each rotation sent by a connected
 * satellite into that plane's orientation. simpleInitApp registers message types, starts the
 * network service manager and a satellite server, and then builds the plane. For each new session,
 * Obs creates a minimal Satellite that answers mode requests, logs commands and forwards
 * TransformMessage quaternions. These arrive on network threads and reach the scene through
 * enqueue on the render thread. stop shuts down the server and the service manager after the
 * engine stops.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.SatelliteObserver;
import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.TransformationOptions;
import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandChangeModeRequest;
import com.quavelin.hyve3d.core.commands.DrawAreaTransformOptionsCommand;
import com.quavelin.hyve3d.core.commands.SimpleStringCommand;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.StrokeCreationAdapter;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.quavelin.hyve3d.satellitecenter.SatelliteSessionObserver;
import com.jme3.app.SimpleApplication;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RotationCheckApp extends SimpleApplication {

	private NetworkServiceManager networkServiceManager;
	private SatelliteServer satelliteServer;
	private RotationCheckPlane plane;

	@Override
	public void simpleInitApp() {
		Registry.registerMessageTypes();
		networkServiceManager = new NetworkServiceManager();
		networkServiceManager.start();

		satelliteServer = new SatelliteServer(networkServiceManager);
		// The observer is registered before listening starts, so it is told about every session
		// opened once the server serves connections.
		satelliteServer.registerSessionObserver(new Obs());
		satelliteServer.startListenForConnectionsAndServe();
		
		// The plane is read only inside tasks enqueued by setRotation, which run on the render
		// thread.
		plane = new RotationCheckPlane(getAssetManager(), rootNode);
	}

	/**
	 * Holds just the most recent session and satellite; a new connection overwrites both fields.
	 */
	private class Obs implements SatelliteSessionObserver {

		private SatelliteSession session;
		private Satellite sat;

		@Override
		public void onSatelliteSessionClosed(SatelliteSession session) {

		}

		@Override
		public void onSessionSetup(SatelliteSession session, SatelliteSessionSetupMessage setupMessage) {
			Logger.getAnonymousLogger().info(setupMessage.toString());
			// Depends on onNewSatelliteSession having already set sat. Switching to drawing-area
			// transformation mode sends a CommandChangeMode back to the device over its session.
			sat.setCurrentMode(CommandChangeMode.SatelliteMode.DrawingAreaTransformation);
		}

		@Override
		public void onNewSatelliteSession(SatelliteSession session) {
			this.session = session;
			// Most methods here are empty or return null or false. Only setCurrentMode,
			// sendMessage, processMessage(CommandMessage) and processMessage(TransformMessage) do
			// any work.
			sat = new Satellite() {

				@Override
				public void setTrackingInfos(Boolean isTrackingEnabled, String trackingIdentifier) {

				}

				@Override
				public void setTemporaryFrameColor(ColorRGBA c) {

				}

				@Override
				public void setStrokeCreationAdapter(StrokeCreationAdapter sketcher) {

				}

				@Override
				public void setRotationSource(TransformMessage.Source rotationSource) {

				}

				@Override
				public void setRegularFrameColor(ColorRGBA color) {

				}

				@Override
				public void setName(String satelliteName) {

				}

				@Override
				public void setFrame(FrameRect r) {

				}

				@Override
				public void setCurrentMode(CommandChangeMode.SatelliteMode newMode) {
					// The mode is not stored, so getCurrentMode still returns null; it is only
					// wrapped in a CommandMessage and sent to the device.
					Command answercmd = new CommandChangeMode(newMode);
					CommandMessage message = new CommandMessage(answercmd);
					sendMessage(message);

				}

				@Override
				public void sendUndoRedoStepsCommand(int undosteps, int redosteps) {

				}

				@Override
				public void sendMessage(AbstractHisMessage message) {
					// This session is the method parameter captured when the satellite was
					// created. Each satellite therefore replies on its own session, even after
					// Obs.session has moved on to a newer one.
					session.sendMessage(message);

				}

				@Override
				public void registerObserver(SatelliteObserver observer) {

				}

				@Override
				public void onSessionOpened(SatelliteSession session) {

				}

				@Override
				public void onSessionClosed(SatelliteSession session) {

				}

				@Override
				public void onDrawingAreaDisconnect() {

				}

				@Override
				public void onDrawingAreaConnect() {

				}

				@Override
				public void manageFreshStroke(Stroke2D stroke2d) {

				}

				@Override
				public Satellite.SatelliteState getCurrentState() {
					return null;
				}

				@Override
				public CommandChangeMode.SatelliteMode getCurrentMode() {
					return null;
				}

				@Override
				public void clearSatelliteCanvasAndShowStrokes(List<Stroke2D> strokes) {

				}

				@Override
				public TransformationOptions getTransformOptions() {
					return null;
				}

				@Override
				public SatelliteSession getSession() throws NullPointerException {
					return null;
				}

				@Override
				public String getSatelliteId() {
					return null;
				}

				@Override
				public Quaternion getRotation() {
					return null;
				}

				@Override
				public ColorRGBA getRegularFrameColor() {
					return null;
				}

				@Override
				public Vector3f getPosition() {
					return null;
				}

				@Override
				public String getName() {
					return null;
				}

				@Override
				public FrameRect getFrame() {
					return null;
				}

				@Override
				public Transformation getTransformation() {
					return null;
				}

				@Override
				public boolean shouldReceiveProjectedStrokes() {
					return false;
				}

				@Override
				public void processMessage(FrameRectDefinitionMessage message) {

				}

				@Override
				public void processMessage(StrokeInkMessage message) {

				}

				@Override
				public void processMessage(Stroke2DTransmissionPartMessage message) {

				}

				@Override
				public void processMessage(Pointing2DTransmissionPartMessage message) {

				}

				@Override
				public void processMessage(PinchPointsMessage message) {

				}

				@Override
				public void processMessage(CommandMessage message) {
					Logger logger = Logger.getAnonymousLogger();
					logger.info(message.toString());
					Command cmd = message.getCommand();
					// A command without a name is logged as severe and dropped before the switch
					// is reached.
					if (null == cmd.getCommandName()) {
						logger.log(Level.SEVERE, "Command is EMPTY");
						return;
					}
					switch (cmd.getCommandName()) {
					case changeModeRequest:
						CommandChangeModeRequest changeModeRequest = (CommandChangeModeRequest) cmd;
						// Requests for any of the five listed modes are echoed back through
						// setCurrentMode as confirmation; any other mode is dropped with no reply.
						switch (changeModeRequest.getMode()) {
						case Navigation:
						case SelectionTransformation:
						case Editing:
						case IpadCalibration:
						case DrawingAreaTransformation:
							CommandChangeMode.SatelliteMode newMode = changeModeRequest.getMode();
							setCurrentMode(newMode);
							break;
						default:
							return;
						}
						break;
					case drawAreaTransformOptions:
						DrawAreaTransformOptionsCommand daTrfOptionsCommand = (DrawAreaTransformOptionsCommand) cmd;
						// Transform options and string commands are only logged; they change no
						// state.
						logger.info(daTrfOptionsCommand.getOptions().toString());
						break;
					case simpleString:
						SimpleStringCommand stringCmd = (SimpleStringCommand) cmd;
						logger.info(stringCmd.getCommandString());
						break;
					default:
						logger.severe("Unkown Command" + cmd.getCommandName());
						break;
					}

				}

				@Override
				public void processMessage(Move2DMessage message) {

				}

				@Override
				public void processMessage(Move3DMessage message) {

				}

				@Override
				public void processMessage(SatelliteSession satelliteSession, AbstractHisMessage message) {
				}

				@Override
				public void processMessage(TransformMessage m) {
					// The corrected quaternion from the message is used, not a raw value.
					Quaternion q = m.getCorrectedQuaternion();
					setRotation(q);
				}

				@Override
				public void processMessage(ZoomMessage message) {

				}
			};
			session.setSessionHandlingSatelliteInstanceOnServer(sat);
		}

		protected void setRotation(final Quaternion q) {
			// enqueue moves the change onto the render thread, where scene nodes are modified; the
			// Callable's null result is never read.
			RotationCheckApp.this.enqueue(new Callable<Object>(){

				@Override
				public Object call()
						throws Exception {
					// Cloning keeps the node from sharing the quaternion object held by the
					// message handler.
					plane.getRootNode().setLocalRotation(q.clone());
					return null;
				}
				
			});
		}

	}

	public static void main(String[] args) {
		// Raises two library loggers to SEVERE so that only their errors appear.
		Logger.getLogger("de.lessvoid").setLevel(Level.SEVERE);
		Logger.getLogger("com.jme3").setLevel(Level.SEVERE);
		RotationCheckApp n = new RotationCheckApp();
		// start launches the engine, which then calls simpleInitApp on its own thread.
		n.start();
	} 
	
	public void stop(){
		// The engine stops first, then the satellite server, and last the network service manager
		// that the server was built on.
		super.stop();
		satelliteServer.shutdown();
		networkServiceManager.stop();
	}

}
