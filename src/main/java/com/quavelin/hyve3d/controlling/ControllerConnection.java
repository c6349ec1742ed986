/*
 * Declares a controller link: establish() reports success as a boolean, two send overloads carry
 * command or controller messages, and registered listeners receive incoming messages.
 */
package com.quavelin.hyve3d.controlling;

import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.controlling.HisControllerMessage;

public interface ControllerConnection {
	boolean establish();
	void send(CommandMessage cmdMsg);
	void send(HisControllerMessage hctrlMsg);
	void addMessageListener(HisControllerMessageFromServerReceiver msgListener);
}
