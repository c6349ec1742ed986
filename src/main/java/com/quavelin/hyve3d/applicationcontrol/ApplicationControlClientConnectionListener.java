/*
 * Callbacks a transport connection makes into its owner: established, lost and closed connection
 * events, plus received messages, both generic ones and session setup messages.
 * ApplicationControlSession implements it.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;

public interface ApplicationControlClientConnectionListener {


	public void onConnectionEstablished(MessageTransportConnection connection);
	public void onConnectionLost(MessageTransportConnection conn);
	public void onConnectionClosed(MessageTransportConnection conn);
	public void onAbstractMessageReceived(AbstractHisMessage message);
	void onMessageReceived(ApplicationControlSessionSetupMessage satelliteMessage);

	
	
}
