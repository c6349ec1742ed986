/*
 * Minimal jME network client that connects to the fixed control address and port and can send a
 * test setup message.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.jme3.network.Network;
import com.jme3.network.NetworkClient;

import java.io.IOException;

public class FAB8BasedApplicationControlClient {
	private final NetworkClient client;
	
	public FAB8BasedApplicationControlClient(ApplicationControlClient applicationControlClient) {
		this.client = Network.createClient();
	}
	
	public void connect() throws IOException{	
		
		// The same port number serves as both the TCP port and the remote UDP port.
		this.client.connectToServer(ApplicationControlServer.defaultAddress, ApplicationControlServer.defaultPort, ApplicationControlServer.defaultPort);
	}
	
	public void sendTest(){
		ApplicationControlSessionSetupMessage m = new ApplicationControlSessionSetupMessage();
		m.setString("foo", "bar");
		this.client.send(m);
	}
}
