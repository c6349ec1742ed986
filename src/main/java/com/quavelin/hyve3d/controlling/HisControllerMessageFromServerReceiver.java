/*
 * Callback that gets one HisControllerMessage received from the server.
 */
package com.quavelin.hyve3d.controlling;

import com.quavelin.hyve3d.network.messages.controlling.HisControllerMessage;

public interface HisControllerMessageFromServerReceiver {
	void onMessageReceivedFromServer(HisControllerMessage message);
}
