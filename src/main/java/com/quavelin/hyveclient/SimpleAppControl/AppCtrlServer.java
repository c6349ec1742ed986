/*
 * Control-link server contract: attach an AppControlServerMessageAdapter, start, and send jME
 * messages to one client or to all.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.Message;

public interface AppCtrlServer {
	public void connectAdapter(AppControlServerMessageAdapter menuApp);
	public void send(Message m);
	public void sendToAllClients(AbstractMessage msg);
	public void start();
	
}
