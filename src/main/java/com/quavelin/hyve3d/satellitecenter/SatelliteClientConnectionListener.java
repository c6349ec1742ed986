/*
 * Callback contract for one satellite connection. The transport reports when the connection is
 * established, lost or closed, and hands each received message to the overload for its type.
 * SatelliteSession implements it: it forwards most message types to its Satellite, and it turns
 * touch events and Matrix3f rotations into stroke and transform messages before forwarding them.
 */
package com.quavelin.hyve3d.satellitecenter;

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

public interface SatelliteClientConnectionListener {
	
	void onConnectionEstablished(MessageTransportConnection conn);
	/**
	 * Loss and closing are separate callbacks. SatelliteSession passes them to the server as
	 * onSessionLost and onSessionClosed respectively.
	 */
	void onConnectionLost(MessageTransportConnection conn);
	void onConnectionClosed(MessageTransportConnection conn);
	/**
	 * Receives a message as its base type. SatelliteSession hands such messages to its registered
	 * SessionMessageProcessors instead of to the satellite.
	 */
	void onAbstractMessageReceived(AbstractHisMessage message);
	void onMessageReceived(Matrix3fMessage m1);
	void onMessageReceived(TransformMessage m1);
	void onMessageReceived(SatelliteSessionSetupMessage m1);
	void onMessageReceived(TouchEventMessage m1);
	void onMessageReceived(PositionChangeVectorMessage m1);
	void onMessageReceived(Stroke2DTransmissionPartMessage message);
        void onMessageReceived(Move2DMessage message);
        void onMessageReceived(Move3DMessage message);
	void onMessageReceived(FrameRectDefinitionMessage message);
	void onMessageReceived(ZoomMessage message);
        void onMessageReceived(StrokeInkMessage message);
        void onMessageReceived(Pointing2DTransmissionPartMessage message);
        void onMessageReceived(CommandMessage message);
        void onMessageReceived(PinchPointsMessage message);
}
