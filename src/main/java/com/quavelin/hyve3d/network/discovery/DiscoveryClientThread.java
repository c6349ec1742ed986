package com.quavelin.hyve3d.network.discovery;

import com.quavelin.hyve3d.network.messages.ServiceRequestMessage;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Sends a ServiceRequestMessage via broadcast
 *
 */
public class DiscoveryClientThread extends Thread
{
	private DatagramSocket		socket = null;
	private DatagramPacket		outPacket = null;
	private byte[] 				outBuf = new byte[1024];
	private static final Logger	logger = Logger.getLogger(DiscoveryClientThread.class.getName());
	private ArrayList<ServerEntry>	availableServices = new ArrayList<ServerEntry>();
	private int 					multicastPort = 0;
	private String 					multicastAddressGroup = "";
	private String					serviceId = "";
	/**
	 * Always called from run()'s finally block, so it fires after success, errors and interrupts
	 * alike.
	 */
	private NetworkServiceDiscovererListener callback = null;
	
	public DiscoveryClientThread(String multicastAddressGroup,
							   int port, String serviceId, NetworkServiceDiscovererListener callback)
	{
		this.multicastAddressGroup = multicastAddressGroup;
		multicastPort 	= port;
		this.serviceId 	= serviceId;
		this.callback   = callback;
	}
	
	@Override
	public void interrupt()
	{
		// Closing the socket is what unblocks the receiving thread, because a thread interrupt
		// alone does not end a blocked DatagramSocket.receive().
		if (null != socket)
		{
			socket.close();
			socket = null;
		}

		super.interrupt();
	}
	
   /**
    * creates a datagram socket and broadcasts the given request.
    * all answers that arrive until no answer came for 4 seconds are added to availableServices
    */
	@Override
	public void run()
	{
		Thread thread = null;
		try
		{
			this.availableServices.clear();
			logger.info("DiscoveryClientThread start at " + InetAddress.getLocalHost().getHostAddress());
		    
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			
			// The receiver shares this socket, because servers reply to the source port of the
			// request.
			thread = new DiscoveryClientHandleIncomingMessagesThread(this, socket);
			thread.start();
			
			// Construct data to send as broadcast
			ServiceRequestMessage request = new ServiceRequestMessage(this.serviceId);
			
			JSONSerializer serializer = new JSONSerializer();

			String msg = serializer.exclude("*.class").serialize(request);
			
			this.outBuf = msg.getBytes();
			
			// The limited broadcast address reaches only the local subnet, and sending to it needs
			// setBroadcast(true) above. The setting hyve.discovery.address sends it elsewhere.
			InetAddress address = InetAddress.getByName(System.getProperty("hyve.discovery.address", "255.255.255.255"));
				
			// Construct the packet
			outPacket = new DatagramPacket(this.outBuf, this.outBuf.length, address, this.multicastPort);
			
			// Send request

			if (null != socket)
			{
				socket.send(outPacket);
			}
			
			// Blocks until the receiver sees 4 s of silence or the socket is closed.
			thread.join();
			thread = null;
			
		}
		catch (IOException ioe)
		{
			logger.info(ioe.getMessage());
		}
		catch (ThreadDeath td)
		{
			logger.info(td.getMessage());
		} catch (InterruptedException e) {

		}
		finally
		{
			if (null != socket)
			{
				socket.close();
				socket = null;
			}
			if (null != thread)
			{
				thread.interrupt();
				thread = null;
			}

			if (null != callback)
			{
				// The list holds every answer that arrived before the end, and it is empty if none
				// did.
				callback.discoveryFinished(this.availableServices);
			}
			
			logger.info("DiscoveryClientThread stopped");
		}
	}

	/**
	 * Called from the receiving thread while run() waits in join().
	 */
	public void addServices(List<ServerEntry> services)
	{
		this.availableServices.addAll(services);
	}
}
