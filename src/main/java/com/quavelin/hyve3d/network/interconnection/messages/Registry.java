/*
 * Collects the classes sent through the jME network layer and hands them to MessageRegistry in
 * batches, and each batch ends with MessageRegistry.registerMessageTypes(). registerMessageTypes
 * queues the session, data-synchronization, domain-object and undo/redo types and flushes them. It
 * then runs registerMessageTypesIncopatibleToServer274 for the satellite and controller types,
 * which flushes on its own, and finally queues and flushes the app-control types.
 * registerMessageTypes_old instead registers a similar set straight with jME's Serializer. It
 * pairs UUID with the nested UUIDSerialzer, which writes a UUID as its fixed-width text and maps
 * null to the sentinel nullUUID.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.HisSceneStorage;
import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.applicationcontrol.ApplicationControlSessionSetupMessage;
import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.StylusPressure;
import com.quavelin.hyve3d.core.commands.CommandMoveDrawingAreaOfSatelliteToBookmark;
import com.quavelin.hyve3d.core.commands.CommandPairSatelliteWithHydraController;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandClearSatellite2dCanvas;
import com.quavelin.hyve3d.core.commands.CommandSetBackgroundImage;
import com.quavelin.hyve3d.core.commands.CommandSetFrameColor;
import com.quavelin.hyve3d.core.commands.UndoRedoStepsCommand;
import com.quavelin.hyve3d.core.commands.CommandSetStrokeStyle;
import com.quavelin.hyve3d.core.commands.JoinSessionOnHostCommand;
import com.quavelin.hyve3d.core.commands.SessionCommand;
import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.core.commands.SimpleStringCommand;
import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.domainobjects.AmbientLight;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.DirectionalLight;
import com.quavelin.hyve3d.data.domainobjects.Light;
import com.quavelin.hyve3d.data.domainobjects.Scene;
import com.quavelin.hyve3d.data.domainobjects.Selection;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.data.synch.messages.DataAddMessage;
import com.quavelin.hyve3d.data.synch.messages.DataRemoveMessage;
import com.quavelin.hyve3d.data.synch.messages.IndexedPropertyChangeMessage;
import com.quavelin.hyve3d.data.synch.messages.NewDataModelSessionSynchMessage;
import com.quavelin.hyve3d.data.synch.messages.PropertyChangeMessage;
import com.quavelin.hyve3d.data.synch.messages.RequestSynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchMessage;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.hyve.undoredo.CopyCommand;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformerState;
import com.quavelin.hyve3d.hyve.undoredo.EraseCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.StrokeCreationCommand;
import com.quavelin.hyve3d.hyve.undoredo.TransformerState;
import com.quavelin.hyve3d.network.MessageRegistry;
import com.quavelin.hyve3d.network.interconnection.HisSceneMemento;
import com.quavelin.hyve3d.network.interconnection.IdeationSpaceMemento;
import com.quavelin.hyve3d.network.interconnection.SessionState;
import com.quavelin.hyve3d.network.interconnection.StrokeMemento;
import com.quavelin.hyve3d.network.messages.CameraMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.DrawAreaTransformStateMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PositionChangeVectorMessage;
import com.quavelin.hyve3d.network.messages.PositionMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.network.messages.UpVectorMessage;
import com.quavelin.hyve3d.network.messages.Vector3fMessage;
import com.quavelin.hyve3d.network.messages.controlling.AllValuesUpdateMessage;
import com.quavelin.hyve3d.network.messages.controlling.BoolValueMessage;
import com.quavelin.hyve3d.network.messages.controlling.FloatValueMessage;
import com.quavelin.hyve3d.network.messages.controlling.HisControllerMessage;
import com.quavelin.hyve3d.network.messages.controlling.LoadOrSaveHisSceneMessage;
import com.quavelin.hyve3d.network.messages.controlling.QuaternionValueMessage;
import com.quavelin.hyve3d.network.messages.controlling.SatelliteObserverMessage;
import com.quavelin.hyve3d.network.messages.controlling.SatelliteRotationMessage;
import com.quavelin.hyve3d.network.messages.controlling.StringValueMessage;
import com.quavelin.hyve3d.network.messages.controlling.Vector3fValueMessage;
import com.quavelin.hyve3d.satellitecenter.SessionID;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.quavelin.hyveclient.SimpleAppControl.AppControlWelcomeMessage;
import com.quavelin.hyveclient.SimpleAppControl.FileMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleColorRGBAMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatAndBooleanArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithIntegerArgumentsMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringAndBooleanArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringAndIntegerArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleWelcomeMessage;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Holds only static methods and the nested serializer, and keeps no state of its own. What has
 * been registered is held by MessageRegistry or jME's Serializer.
 */
public class Registry {
	/**
	 * Runs three queue-then-flush rounds in a fixed order: the types down to the first flush, the
	 * satellite round inside registerMessageTypesIncopatibleToServer274, and then the app-control
	 * round. The order of the lines decides the order in which classes reach MessageRegistry, so
	 * keep it identical on every end that runs this method.
	 */
	public static void registerMessageTypes() {
		// UUID is queued here without the UUIDSerialzer pairing that registerMessageTypes_old
		// uses. Messages queued below, such as StrokeMessage and SessionStateSynchRequestMessage,
		// carry UUID fields.
		MessageRegistry.addClassForLaterRegistration(UUID.class);
		MessageRegistry.addClassForLaterRegistration(MoveData.class);
		// FrameRect, DrawingAreaTransformation, Stroke3DPoint and StylusPressure are queued again
		// in registerMessageTypesIncopatibleToServer274, as is TextMessage, so each reaches
		// MessageRegistry twice when this method runs.
		MessageRegistry.addClassForLaterRegistration(FrameRect.class);
		MessageRegistry.addClassForLaterRegistration(SessionState.class);
		MessageRegistry.addClassForLaterRegistration(HisSceneMemento.class);
		MessageRegistry.addClassForLaterRegistration(IdeationSpaceMemento.class);
		MessageRegistry.addClassForLaterRegistration(DrawingAreaStateMemento.class);
		MessageRegistry.addClassForLaterRegistration(DrawingAreaTransformation.class);
		MessageRegistry.addClassForLaterRegistration(StrokeMemento.class);
		MessageRegistry.addClassForLaterRegistration(StrokeInk.class);
		MessageRegistry.addClassForLaterRegistration(Stroke3DPoint.class);
		MessageRegistry.addClassForLaterRegistration(StylusPressure.class);

		// These are the hub and node interconnection messages. StaticSceneElementStateMessage and
		// StrokeMessage extend SessionSynchMessage, which is queued alongside them.
		MessageRegistry.addClassForLaterRegistration(TextMessage.class);
		MessageRegistry.addClassForLaterRegistration(HubNodeHandshakeMessage.class);
		MessageRegistry.addClassForLaterRegistration(NewNodeInHubMessage.class);
		MessageRegistry.addClassForLaterRegistration(NewSessionInNodeMessage.class);
		MessageRegistry.addClassForLaterRegistration(SessionStateSynchRequestMessage.class);
		MessageRegistry.addClassForLaterRegistration(SessionSynchMessage.class);
		MessageRegistry.addClassForLaterRegistration(IdeationSpaceMessage.class);
		MessageRegistry.addClassForLaterRegistration(DrawingAreaMessage.class);
		MessageRegistry.addClassForLaterRegistration(StrokeMessage.class);
		MessageRegistry.addClassForLaterRegistration(StaticSceneElementStateMessage.class);
		// The state class is queued as well as its message because StaticSceneElementStateMessage
		// carries it in its public state field.
		MessageRegistry.addClassForLaterRegistration(StaticSceneElementState.class);
		MessageRegistry.addClassForLaterRegistration(NavigationLeaderMessage.class);
		MessageRegistry.addClassForLaterRegistration(KeepAliveMessage.class);

		// The data-model synchronization messages share one block with DataModelKey and the domain
		// and undo/redo types below, so the whole group is flushed together by the first
		// MessageRegistry.registerMessageTypes() call.
		MessageRegistry.addClassForLaterRegistration(DataAddMessage.class);
		MessageRegistry.addClassForLaterRegistration(DataRemoveMessage.class);
		MessageRegistry.addClassForLaterRegistration(IndexedPropertyChangeMessage.class);
		MessageRegistry.addClassForLaterRegistration(NewDataModelSessionSynchMessage.class);
		MessageRegistry.addClassForLaterRegistration(PropertyChangeMessage.class);
		MessageRegistry.addClassForLaterRegistration(RequestSynchCompleteMessage.class);
		MessageRegistry.addClassForLaterRegistration(SynchCompleteMessage.class);
		MessageRegistry.addClassForLaterRegistration(SynchMessage.class);
		MessageRegistry.addClassForLaterRegistration(ChunkedSynchMessage.class);

		MessageRegistry.addClassForLaterRegistration(DataModelKey.class);

		MessageRegistry.addClassForLaterRegistration(Scene.class);
		MessageRegistry.addClassForLaterRegistration(Space.class);
		MessageRegistry.addClassForLaterRegistration(Stroke.class);
		MessageRegistry.addClassForLaterRegistration(BackGround.class);
		MessageRegistry.addClassForLaterRegistration(Selection.class);
		MessageRegistry.addClassForLaterRegistration(Light.class);
		MessageRegistry.addClassForLaterRegistration(AmbientLight.class);
		MessageRegistry.addClassForLaterRegistration(DirectionalLight.class);

		// These are the undo/redo history and the command and transformer-state types it is built
		// from.
		MessageRegistry.addClassForLaterRegistration(CommandHistory.class);
		MessageRegistry.addClassForLaterRegistration(StrokeCreationCommand.class);
		MessageRegistry.addClassForLaterRegistration(EraseCommand.class);
		MessageRegistry.addClassForLaterRegistration(CopyCommand.class);
		MessageRegistry.addClassForLaterRegistration(SelectionTransformationCommand.class);
		MessageRegistry.addClassForLaterRegistration(SelectionCommand.class);
		MessageRegistry.addClassForLaterRegistration(TransformerState.class);
		MessageRegistry.addClassForLaterRegistration(DrawingAreaTransformerState.class);

		MessageRegistry.addClassForLaterRegistration(SessionInfo.class);

		// First flush: everything queued since the start of this method is handed over before the
		// satellite round starts queuing its own classes.
		MessageRegistry.registerMessageTypes();
		// The satellite, command and controller messages that the satellite servers carry.
		registerMessageTypesIncopatibleToServer274();

		// The app-control messages between HyveClientControlUI (SimpleAppCtrlClient) and
		// HyveClientApplication (SimpleAppCtrlServer); both ends call this method.
		MessageRegistry.addClassForLaterRegistration(SimpleWelcomeMessage.class);
		// SimpleWelcomeMessage above and the classes down to SimpleColorRGBAMessage are queued
		// only after the satellite round has flushed, so they reach MessageRegistry as a separate
		// batch.
		MessageRegistry.addClassForLaterRegistration(AppControlWelcomeMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithIntegerArgumentsMessage.class);
		MessageRegistry.addClassForLaterRegistration(FileMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithFloatArgumentMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithFloatAndBooleanArgumentMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithStringArgumentMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithStringAndBooleanArgumentMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleCommandWithStringAndIntegerArgumentMessage.class);
		MessageRegistry.addClassForLaterRegistration(SimpleColorRGBAMessage.class);
		// Closes the app-control batch the same way each earlier batch is closed, so no class
		// queued in this method comes after the last registerMessageTypes() call.
		MessageRegistry.registerMessageTypes();
	}

	/**
	 * Queues the satellite, input, command and controller types and flushes them itself. It can
	 * therefore run standalone, or between the first batch and the app-control batch as
	 * registerMessageTypes runs it. The classes it shares with registerMessageTypes are queued
	 * again each time it runs.
	 */
	public static void registerMessageTypesIncopatibleToServer274() {
		MessageRegistry.addClassForLaterRegistration(TextMessage.class);
		MessageRegistry.addClassForLaterRegistration(UpVectorMessage.class);
		MessageRegistry.addClassForLaterRegistration(PositionMessage.class);
		MessageRegistry.addClassForLaterRegistration(Matrix3fMessage.class);
		MessageRegistry.addClassForLaterRegistration(PositionChangeVectorMessage.class);

		MessageRegistry.addClassForLaterRegistration(Vector3fMessage.class);
		MessageRegistry.addClassForLaterRegistration(CameraMessage.class);
		MessageRegistry.addClassForLaterRegistration(TouchEventMessage.class);
		MessageRegistry.addClassForLaterRegistration(SpaceMouseMessage.class);
		MessageRegistry.addClassForLaterRegistration(SatelliteSessionSetupMessage.class);
		MessageRegistry.addClassForLaterRegistration(Stroke2DTransmissionPartMessage.class);
		MessageRegistry.addClassForLaterRegistration(StrokeInkMessage.class);
		MessageRegistry.addClassForLaterRegistration(StrokeId.class);
		MessageRegistry.addClassForLaterRegistration(Stroke3DPoint.class);
		MessageRegistry.addClassForLaterRegistration(StylusPressure.class);
		MessageRegistry.addClassForLaterRegistration(SessionID.class);

		MessageRegistry.addClassForLaterRegistration(FrameRect.class);
		MessageRegistry.addClassForLaterRegistration(Move2DMessage.class);
		MessageRegistry.addClassForLaterRegistration(Move3DMessage.class);
		MessageRegistry.addClassForLaterRegistration(DrawAreaTransformStateMessage.class);
		MessageRegistry.addClassForLaterRegistration(DrawingAreaTransformation.class);
		MessageRegistry.addClassForLaterRegistration(CommandMessage.class);
		MessageRegistry.addClassForLaterRegistration(CommandMoveDrawingAreaOfSatelliteToBookmark.class);
		MessageRegistry.addClassForLaterRegistration(CommandPairSatelliteWithHydraController.class);
		MessageRegistry.addClassForLaterRegistration(SetSatelliteSelectionModeCommand.class);
		MessageRegistry.addClassForLaterRegistration(CommandSetStrokeStyle.class);
		MessageRegistry.addClassForLaterRegistration(SessionCommand.class);
		MessageRegistry.addClassForLaterRegistration(JoinSessionOnHostCommand.class);
		MessageRegistry.addClassForLaterRegistration(SimpleStringCommand.class);

		MessageRegistry.addClassForLaterRegistration(HisControllerMessage.class);
		MessageRegistry.addClassForLaterRegistration(BoolValueMessage.class);
		MessageRegistry.addClassForLaterRegistration(StringValueMessage.class);
		MessageRegistry.addClassForLaterRegistration(FloatValueMessage.class);
		MessageRegistry.addClassForLaterRegistration(QuaternionValueMessage.class);
		MessageRegistry.addClassForLaterRegistration(Vector3fValueMessage.class);
		MessageRegistry.addClassForLaterRegistration(AllValuesUpdateMessage.class);
		MessageRegistry.addClassForLaterRegistration(SatelliteObserverMessage.class);
		MessageRegistry.addClassForLaterRegistration(SatelliteRotationMessage.class);
		MessageRegistry.addClassForLaterRegistration(LoadOrSaveHisSceneMessage.class);
		MessageRegistry.addClassForLaterRegistration(HisSceneStorage.class);
		MessageRegistry.addClassForLaterRegistration(LocalFileScene.class);

		// What a satellite session sends to its satellite (IpadSatellite).
		MessageRegistry.addClassForLaterRegistration(FrameRectDefinitionMessage.class);
		MessageRegistry.addClassForLaterRegistration(CommandChangeMode.class);
		MessageRegistry.addClassForLaterRegistration(CommandSetFrameColor.class);
		MessageRegistry.addClassForLaterRegistration(CommandClearSatellite2dCanvas.class);
		MessageRegistry.addClassForLaterRegistration(UndoRedoStepsCommand.class);
		MessageRegistry.addClassForLaterRegistration(CommandSetBackgroundImage.class);

		// Flushes this method's batch, including the classes queued after the IpadSatellite
		// comment, before control returns to the caller.
		MessageRegistry.registerMessageTypes();
	}

	/**
	 * Registers a fixed set directly with jME's Serializer, and each call takes effect at once
	 * with no queue or flush. jME numbers registered classes in registration order, so a peer
	 * using this method must register the same classes in the same order as the peer it talks to.
	 * ApplicationControlSessionSetupMessage is registered only here, and the satellite, controller
	 * and app-control types are not registered here.
	 */
	public static void registerMessageTypes_old() {
		Serializer.registerClass(ApplicationControlSessionSetupMessage.class);
		// With UUIDSerialzer attached, UUID fields are written as fixed-width text, and a null
		// UUID reads back as null.
		Serializer.registerClass(UUID.class, new UUIDSerialzer());
		Serializer.registerClass(MoveData.class);

		Serializer.registerClass(FrameRect.class);
		Serializer.registerClass(SessionState.class);
		Serializer.registerClass(HisSceneMemento.class);
		Serializer.registerClass(IdeationSpaceMemento.class);
		Serializer.registerClass(DrawingAreaStateMemento.class);
		Serializer.registerClass(DrawingAreaTransformation.class);

		Serializer.registerClass(StrokeMemento.class);
		Serializer.registerClass(StrokeInk.class);
		Serializer.registerClass(Stroke3DPoint.class);
		Serializer.registerClass(StylusPressure.class);

		Serializer.registerClass(TextMessage.class);
		Serializer.registerClass(HubNodeHandshakeMessage.class);
		Serializer.registerClass(NewNodeInHubMessage.class);
		Serializer.registerClass(NewSessionInNodeMessage.class);
		Serializer.registerClass(SessionStateSynchRequestMessage.class);
		Serializer.registerClass(SessionSynchMessage.class);
		Serializer.registerClass(IdeationSpaceMessage.class);
		Serializer.registerClass(DrawingAreaMessage.class);
		Serializer.registerClass(StrokeMessage.class);
		Serializer.registerClass(StaticSceneElementStateMessage.class);
		Serializer.registerClass(StaticSceneElementState.class);
		Serializer.registerClass(NavigationLeaderMessage.class);
		Serializer.registerClass(KeepAliveMessage.class);

		Serializer.registerClass(DataAddMessage.class);
		Serializer.registerClass(DataRemoveMessage.class);
		Serializer.registerClass(IndexedPropertyChangeMessage.class);
		Serializer.registerClass(NewDataModelSessionSynchMessage.class);
		Serializer.registerClass(PropertyChangeMessage.class);
		Serializer.registerClass(RequestSynchCompleteMessage.class);
		Serializer.registerClass(SynchCompleteMessage.class);
		Serializer.registerClass(SynchMessage.class);
		Serializer.registerClass(ChunkedSynchMessage.class);

		Serializer.registerClass(DataModelKey.class);

		Serializer.registerClass(Scene.class);
		Serializer.registerClass(Space.class);
		Serializer.registerClass(Stroke.class);
		Serializer.registerClass(BackGround.class);
		Serializer.registerClass(Selection.class);
		Serializer.registerClass(Light.class);
		Serializer.registerClass(AmbientLight.class);
		Serializer.registerClass(DirectionalLight.class);

		Serializer.registerClass(CommandHistory.class);
		Serializer.registerClass(StrokeCreationCommand.class);
		Serializer.registerClass(EraseCommand.class);
		Serializer.registerClass(CopyCommand.class);
		Serializer.registerClass(SelectionTransformationCommand.class);
		Serializer.registerClass(SelectionCommand.class);
		Serializer.registerClass(TransformerState.class);
		Serializer.registerClass(DrawingAreaTransformerState.class);

		Serializer.registerClass(SessionInfo.class);
	}

	/**
	 * Encodes a UUID as its canonical text with no length prefix. UUID.toString always yields 36
	 * characters, so the reader takes a fixed-size block. For example, writing null puts the 36
	 * characters of nullUUID into the buffer, and reading them returns null.
	 */
	public static final class UUIDSerialzer extends Serializer {
		/**
		 * Sentinel that represents null on the wire: writeObject emits it for a null object, and
		 * readObject turns it back into null.
		 */
		private static UUID nullUUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
		/**
		 * Reads exactly 36 bytes, so each character must have taken one byte when it was written.
		 * Fewer remaining bytes throw BufferUnderflowException, and text that is not a UUID makes
		 * UUID.fromString throw IllegalArgumentException. The class argument is never consulted,
		 * and the result is an unchecked cast to T.
		 */
		public <T> T readObject(ByteBuffer data, Class<T> c) throws IOException {
			byte[] uuid = new byte[36];
			data.get(uuid);

			// new String decodes with the platform default charset, the same one getBytes() uses
			// in writeObject.
			UUID result = UUID.fromString(new String(uuid));

			// Undoes the substitution made in writeObject; every other value is returned as the
			// parsed UUID.
			if (result.equals(nullUUID)) {
				return null;
			} else return (T) result;
		}

		/**
		 * Writes the 36 characters of the text form with no terminator. A buffer with less room
		 * throws BufferOverflowException, and an object that is not a UUID fails at the cast with
		 * ClassCastException.
		 */
		public void writeObject(ByteBuffer buffer, Object object) throws IOException {
			// Writing nullUUID in place of null keeps every entry the same width, which readObject
			// relies on when it reads a 36-byte block.
			UUID uuid = (null == object) ? nullUUID : (UUID) object;
			buffer.put(uuid.toString().getBytes());
		}
	}
}
