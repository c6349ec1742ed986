package com.quavelin.hyve3d.network.discovery;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Controls all discoverable services, controls their port and IP and provides
 * APIs to register them.
 * Instantiates and controls the server listening thread.
 */
public class NetworkServiceManager
{
	public final static String SERVICE_ApplicationControl_SPIDERMONKEY = "HyveApplicationControl_SPIDERMONKEY";
	public final static String SERVICE_HISCLIENT_CONTROLLER_SPIDERMONKEY = "hisclient_ctrl_spidermonkey";
	public final static String SERVICE_SATELLITE_SPIDERMONKEY = "satellite_spidermonkey";
	public final static String SERVICE_SATELLITE_FAB8 = "satellite_fab8";
	public final static String SERVICE_HUBNODE_HOST = "interconnection_hubnode_host";

	/**
	 * One id can map to several entries, one per address it was registered on.
	 */
	Map<String,List<ServerEntry>> serviceList = new HashMap<String,List<ServerEntry>>();
	/**
	 * Holds the next port to hand out for each address, starting at startport.
	 */
	Map<String,Integer> portList = new HashMap<String,Integer>();
	
	public final static int startport = 8910;
	public final static int multicastPort = 6665;
	public final static String multicastAddressGroup = "224.168.100.2";

	private Thread thread = null;
	private static final Logger	logger = Logger.getLogger(NetworkServiceManager.class.getName());
	
	/**
	 * Reserves the next free port of the local host address and registers the
	 * service on all IPv4 addresses with that port.
	 * 
	 * @param id
	 * @return port On which the service can be reached
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	public int registerService(String id) throws UnknownHostException, SocketException
	{		
		// The port is reserved only under the local host address but registered on every interface
		// address.
		String mainAddress = InetAddress.getLocalHost().getHostAddress();
		int port = this.getNextFreePort(mainAddress);
				
		this.registerService(id, port);
		
		
		return port;
	}
	
	/**
	 * Registers a service to all non-loopback IPv4 addresses of the active interfaces on the specified port.
	 * @param id
	 * @param port
	 * @return the given port
	 * @throws IllegalArgumentException
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	public int registerService(String id, int port) throws IllegalArgumentException , UnknownHostException, SocketException
	{	
		InetAddress localhost = null;
		try
		{
			// Only this exact address is skipped, so other 127.x addresses are registered.
			localhost = InetAddress.getByName("127.0.0.1");
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
		}

		Enumeration<NetworkInterface> enumNI = NetworkInterface.getNetworkInterfaces();
		while (enumNI.hasMoreElements())
		{
			NetworkInterface ifc = enumNI.nextElement();
			if (ifc.isUp())
			{
				Enumeration<InetAddress> enumAdds = ifc.getInetAddresses();
				while (enumAdds.hasMoreElements())
				{
					InetAddress address = enumAdds.nextElement();
					if (address.equals(localhost))
					{
						continue;
					}
					// skip IPv6 addresses
					if (address.toString().contains(":"))
					{
						continue;
					}
					registerService(id, address.getHostAddress(), port);
				}
			}
		}
		return port;
	}
	
	public int registerService(String id, String address) throws IllegalArgumentException 
	{		
		int port = this.getNextFreePort(address);
				
		return this.registerService(id, address, port);
	}
	
	/**
	 * Entries only accumulate, so registering the same id, address and port twice stores a
	 * duplicate.
	 */
	public int registerService(String id, String address, int port) throws IllegalArgumentException 
	{		
		List<ServerEntry> entryList = null;
		
		if(this.serviceList.containsKey(id))
		{
			entryList = this.serviceList.get(id);
		}
		else
		{
			entryList = new ArrayList<ServerEntry>();
		}
		
		entryList.add(new ServerEntry(id, address, port));
		
		this.serviceList.put(id, entryList);
		
		logger.info("RegisterSerice : " + String.valueOf(id) + " " + String.valueOf(address) + ":" + String.valueOf(port));
		
		return port;
	}
	
	/**
	 * Returns the stored list itself, or null for an unknown id.
	 */
	public List<ServerEntry> getServiceForId(String id)
	{
		if(this.serviceList.containsKey(id))
		{
			return this.serviceList.get(id);
		}
		
		return null;
	}
	
	/**
	 * Example: the first call for an address returns 8910 and stores 8911, and the next call
	 * returns 8911. Reserved ports are never handed back.
	 */
	private int getNextFreePort(String address)
	{
		int port = startport;
		
		if(this.portList.containsKey(address))
		{
			port = this.portList.get(address).intValue();
		}
		
		// reserve port
		this.portList.put(address, Integer.valueOf((port + 1)));
		
		return port;
	}
	
	public void start()
	{
		// Closing the previous server socket first lets the new thread bind the same port.
		this.stop();
		
		// start datagram service
		this.thread = new DiscoveryServerThread(this, multicastAddressGroup, multicastPort);
		this.thread.start();
	}
	
	public void stop()
	{
		if(null != this.thread )
		{
			this.thread.interrupt();
			this.thread = null;
		}
	}

	/**
	 * Removes the entries registered for the id on that port, on every address.
	 */
	public void unRegisterService(String id, int port) {
		List<ServerEntry> entryList = this.serviceList.get(id);
		if (entryList != null) {
			entryList.removeIf(entry -> entry.getPort() == port);
		}
	}
}
