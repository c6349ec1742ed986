/*
 * Runs the server side of discovery: it binds a UDP socket to the given port and loops, reading
 * each datagram as a JSON ServiceRequestMessage. For each request that parses, a short-lived
 * thread waits one second and then starts a DiscoveryServerHandleClientRequestThread, which
 * answers through this same socket. interrupt() closes the socket, so the blocked receive throws
 * and the loop ends through the IOException handler.
 */
package com.quavelin.hyve3d.network.discovery;

import com.quavelin.hyve3d.network.messages.ServiceRequestMessage;

import flexjson.JSONDeserializer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * listens for incoming ServiceRequestMessages and answers them.
 * 
 */
public class DiscoveryServerThread extends Thread
{

	/**
	 * Shared with every handler thread spawned for a request. interrupt() sets it to null, and the
	 * loop checks for that before each receive.
	 */
	private DatagramSocket socket = null;
	private DatagramPacket inPacket = null;
	/**
	 * Only the first 1024 bytes of a request are read.
	 */
	private byte[] inBuf = new byte[1024];
	
	private static final Logger	logger = Logger.getLogger(DiscoveryServerThread.class.getName());
	/**
	 * Both defaults are replaced by the constructor arguments; NetworkServiceManager.start passes
	 * port 6665.
	 */
	private int multicastPort = 6666;
	private String multicastAddressGroup = "224.168.100.2";
	private NetworkServiceManager networkManager = null;
	
	public DiscoveryServerThread(NetworkServiceManager networkManager, String multicastAddressGroup, int port)
	{
		this.multicastAddressGroup = multicastAddressGroup;
		multicastPort 	= port;
		this.networkManager = networkManager;
		
		// The identity hash added to the class name mostly lets log lines from several instances
		// be told apart.
		setName(DiscoveryServerThread.class.getSimpleName() + " " + String.valueOf(hashCode()));
	}

	@Override
	public void interrupt()
	{
		// Closing the socket is what wakes a thread blocked in DatagramSocket.receive, since that
		// call does not respond to super.interrupt() alone.
		if (null != socket)
		{
			socket.close();
			socket = null;
		}

		super.interrupt();
	}
	
   /**
    * starts a datagram server that listens for service requests on the given port.
    */
	@Override
	public void run()
	{
		try
		{
			logger.info("DiscoveryServerThread start");

			// Binds on all local addresses at the port, so broadcasts that DiscoveryClientThread
			// sends to that port arrive here.
			socket = new DatagramSocket(this.multicastPort);
			
				while (!isInterrupted())
				{
					inPacket = new DatagramPacket(this.inBuf, this.inBuf.length);
					
					// interrupt() may have nulled the field between rounds; returning still runs
					// the finally block.
					if(null == socket)
					{
						return;
					}
					
					socket.receive(inPacket);// wait for a client request
					
					InetAddress adr = inPacket.getAddress();
					String msg = new String(this.inBuf, 0, inPacket.getLength());
					logger.info("From " + adr + " Msg : " + msg);
					
					// Any exception from parsing or from starting the answer is swallowed, so a
					// bad datagram never stops the receive loop.
					try
					{
						ServiceRequestMessage request = (ServiceRequestMessage) new JSONDeserializer().deserialize(msg, ServiceRequestMessage.class);
						logger.info("ServiceRequest with id " + request.getId());
						if(null != request)
						{
							// The sender's address and port taken from this packet are where the
							// answer is sent.
							final Thread thread = new DiscoveryServerHandleClientRequestThread(socket, 
																						 this.networkManager, 
																						 adr, 
																						 inPacket.getPort(), 
																						 request);
							
							// delay the answer by one second
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										Thread.sleep(1000);
									}
									catch (InterruptedException ie)
									{
										// If the delaying thread is interrupted during its sleep,
										// the answer is never sent.
										return;
									}
									thread.start();
								}
							}.start();
						}
					}
					catch(Exception e)
					{
						// ignore messages that cannot be handled
					}
				}

		}
		catch (IOException ioe)
		{
			logger.info(ioe.getMessage());
		}
		catch (ThreadDeath td)
		{
			logger.info(td.getMessage());
		}
		finally
		{
			if (null != socket)
			{
				socket.close();
				socket = null;
			}
			
			logger.info("DiscoveryServerThread stopped");
		}
	}
}
