package com.quavelin.hyve3d.network.discovery;

import com.quavelin.hyve3d.network.messages.ServiceRequestAnswerMessage;

import flexjson.JSONDeserializer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Thread that listens to an open socket. If a package comes in, it is handled as ServiceRequestAnswerMessage
 */
class DiscoveryClientHandleIncomingMessagesThread extends Thread
{

	private DatagramSocket receiveSocket = null;
	private int timeout = 4000;
	private byte[] inBuf = new byte[1024];
	private static final Logger logger = Logger.getLogger(DiscoveryClientHandleIncomingMessagesThread.class.getName());
	private DiscoveryClientThread discoveryThread = null;

	DiscoveryClientHandleIncomingMessagesThread(DiscoveryClientThread discoveryThread, DatagramSocket receiveSocket)
	{
		this.receiveSocket = receiveSocket;
		this.discoveryThread = discoveryThread;
	}

	@Override
	public void run()
	{
		try
		{
			// The timeout is what ends this thread: 4000 ms without any answer stops the loop,
			// which lets the client thread's join() return.
			receiveSocket.setSoTimeout(this.timeout);
			boolean loop = true;

			// keep receiving until no answer arrives within the timeout or the socket is closed
			while (loop)
			{
				DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);

				try
				{
					receiveSocket.receive(inPacket);// wait for server answer
					// Only the first getLength() bytes belong to this packet, because the buffer
					// is reused across packets.
					String msg = new String(inBuf, 0,inPacket.getLength());

					logger.info(msg);

					// The services and their entries are bound to fixed classes, so a class named in
					// the packet is never created.
					ServiceRequestAnswerMessage answer = (ServiceRequestAnswerMessage) new JSONDeserializer().use("services", ArrayList.class).use("services.values", ServerEntry.class).deserialize(msg,ServiceRequestAnswerMessage.class);

					discoveryThread.addServices(answer.getServices());
				}
				catch (SocketTimeoutException e)
				{
					loop = false;
				}
				catch (RuntimeException e)
				{
					// a malformed or truncated answer is skipped; keep listening for others
					logger.warning("Ignoring unreadable service answer: " + e);
				}
				catch (IOException e)
				{
					// Closing the socket from DiscoveryClientThread.interrupt() makes receive()
					// throw, which also ends the loop.
					loop = false;
				}

			}
		}
		catch (SocketException e1)
		{
			e1.printStackTrace();
		}
	}
}
