/*
 * Sends one UDP answer to a client that asked for a service id. The entries the
 * NetworkServiceManager holds for that id are wrapped in a ServiceRequestAnswerMessage, serialized
 * to JSON and sent back to the client's address and port. The answer goes out through the server's
 * own listening socket, which DiscoveryServerThread creates and owns, so its source port is the
 * port the client sent to. If that socket has been closed before the send, only a log line
 * results.
 */
package com.quavelin.hyve3d.network.discovery;

import com.quavelin.hyve3d.network.messages.ServiceRequestAnswerMessage;
import com.quavelin.hyve3d.network.messages.ServiceRequestMessage;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.logging.Logger;

/**
 * 
 * Is spawned when a datapackage with a ServiceRequestMessage arrives.
 */
class DiscoveryServerHandleClientRequestThread extends Thread {

	private DatagramSocket socket = null;
	private NetworkServiceManager networkManager;
	private InetAddress clientAddress;
	private int port;
	private static final Logger logger = Logger
			.getLogger(DiscoveryServerHandleClientRequestThread.class.getName());
	private ServiceRequestMessage request;

	DiscoveryServerHandleClientRequestThread(DatagramSocket socket,
											 NetworkServiceManager networkManager,
											 InetAddress clientAddress,
											 int port,
											 ServiceRequestMessage request)
	{
		this.socket = socket;
		this.networkManager = networkManager;
		this.clientAddress = clientAddress;
		this.port = port;
		this.request = request;
	}

	/**
	 * answers the request with all registered services for its id, if there are any
	 */
	@Override
	public void run() {

		// Null when nothing was registered under the id. An existing but empty list, which is left
		// behind once unRegisterService removes every entry, also sends nothing.
		List<ServerEntry> services = networkManager.getServiceForId(this.request.getId());
		
		if(null != services && services.size()>0)
		{
			try {
				logger.info("HandleClientRequest start");
	
				ServiceRequestAnswerMessage answer = new ServiceRequestAnswerMessage(this.request.getId(), services);
				
				JSONSerializer serializer = new JSONSerializer();
	
				// include("services") makes flexjson write the list field, which its default
				// shallow serialization leaves out; class names and each entry's id are left out
				// of the JSON.
				String msg = serializer.include("services").exclude("*.class").exclude("services.id").serialize(answer);
	
				logger.info("send Client Message = " + msg);
				logger.info(String.format("send Client Message to "+ clientAddress.toString() +" %d", this.port));
	
				byte buf[] = new byte[1024];
				// The packet length is the byte length of the JSON in the platform default
				// encoding. The client reads into a 1024-byte buffer, so a longer answer reaches
				// it cut short and is skipped as unreadable.
				buf = msg.getBytes();
	
				// send answer to the requesting client
				DatagramPacket datagramPacket = new DatagramPacket(buf,
						buf.length, clientAddress, this.port);
	
				// If the server closed the socket in the meantime, the IOException is only logged
				// and the answer is lost.
				socket.send(datagramPacket);
	
			} catch (IOException ex) {
				logger.info(ex.getMessage());
			} finally {
				logger.info("HandleClientRequest stopped");
			}
		}
	}

}
