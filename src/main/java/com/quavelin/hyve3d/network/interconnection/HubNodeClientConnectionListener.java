/*
 * Callback contract for a client's transport connection: three lifecycle notifications for a
 * MessageTransportConnection, a generic hook for any AbstractHisMessage, and one overloaded
 * onMessageReceived per concrete message type. Implementers handle each message kind in its own
 * method, and callers pick the handler through the argument's type.
 */
package com.quavelin.hyve3d.network.interconnection;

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

public interface HubNodeClientConnectionListener {

   void onConnectionEstablished(MessageTransportConnection c);

   void onConnectionLost(MessageTransportConnection c);

   void onConnectionClosed(MessageTransportConnection c);

   /**
    * Takes a message by its base type. The overloads below are chosen at compile time from the
    * argument's declared type, so a reference typed as AbstractHisMessage reaches this method.
    */
   void onAbstractMessageReceived(AbstractHisMessage message);

   void onMessageReceived(Matrix3fMessage m);

   void onMessageReceived(TransformMessage transformMessage);

   void onMessageReceived(SatelliteSessionSetupMessage sessionSetupMessage);

   void onMessageReceived(TouchEventMessage m);

   void onMessageReceived(PositionChangeVectorMessage m);

   void onMessageReceived(Stroke2DTransmissionPartMessage m);

   void onMessageReceived(Move2DMessage m);

   void onMessageReceived(Move3DMessage m);

   void onMessageReceived(FrameRectDefinitionMessage frameRectDefinitionMessage);

   void onMessageReceived(ZoomMessage m);

   void onMessageReceived(StrokeInkMessage m);

   void onMessageReceived(Pointing2DTransmissionPartMessage m);

   void onMessageReceived(CommandMessage m);

   void onMessageReceived(PinchPointsMessage m);

}
