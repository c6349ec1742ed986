/*
 * Runs a HubNode's networking: hosting it on a port, connecting it to a remote hub, and starting
 * session synchronization over it. createHost builds a host of the class chosen by the
 * communication style, attaches it to the node, starts it and advertises it under
 * "interconnection_hubnode_host". If advertising fails, it undoes these steps through discardHost.
 * setCommunicationStyle is refused while a host exists, so it must come before createHost or after
 * closeHost. Both session methods pair a Session with a CleverSessionSynchConnection through a
 * SessionSynchronizer, then connect that connection to the node.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.synch.CleverSessionSynchConnection;
import com.quavelin.hyve3d.data.synch.SessionSynchConnection;
import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.InterconnectivityDataModel;
import com.quavelin.hyve3d.network.interconnection.SessionRepository;
import com.quavelin.hyve3d.network.interconnection.implementations.FAB8HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.SessionSynchronizer;
import com.quavelin.hyve3d.network.interconnection.implementations.SpiderMonkeyHubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Can create hostadresses on ports
 */
public class HubNodeNetworkingController  implements HyveNetworking
{
	/**
	 * Inner exception thrown by setCommunicationStyle when a host already exists.
	 */
	public class HyveNetworkingException extends Exception  
	{
		public HyveNetworkingException(String message)
		{super(message);}
	};
	
	public void setCommunicationStyle(HubCommunicationStyle style) throws HyveNetworkingException {
		if(this.hnh != null)
			throw new HyveNetworkingException("Can't set HubCommunicationStyle because hubnodehost already created! Call setCommunicationStyle() before createHost() !");
		conStyle = style;
	}

	public enum HubCommunicationStyle
	{
		SPIDERMONKEY,
		FAB8
	}
	/**
	 * Defaults to a tracer that does nothing; the four-argument constructor replaces it, and it is
	 * passed to each host and node connection this class starts.
	 */
	private SynchronizationProgressTracer tracer = new SynchronizationProgressTracer.NoActionProgressTracer();
	/**
	 * The active host, or null when there is none; while it is set, setCommunicationStyle throws.
	 */
	private HubNodeHost hnh;
	@Override
	public boolean createHost(int port, HostingEstablishListener hostingListener) 
	{
		// Both cases run the same steps and differ only in the host class they build.
		switch(conStyle){
		case FAB8:
			try{ 
				hnh = new FAB8HubNodeHost(node,port,tracer);
				node.setHost(hnh);
				hnh.start();
			}
			catch(Exception e){
				// Construction or start failed, so the listener is told and false returned; no
				// service has been registered yet at this point.
				hostingListener.onHostCreationFailed(e);
				return false;
			}
			try {
				// The port is advertised only after the host has started; any registration failure
				// tears the host down through discardHost before reporting to the listener.
				networkServiceManager.registerService("interconnection_hubnode_host", port);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			} catch (SocketException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			}
			hostingListener.onHostCreated(hnh);
			return true;
		case SPIDERMONKEY:
			try{ 
				hnh = new SpiderMonkeyHubNodeHost(node,port,tracer);
				node.setHost(hnh);
				hnh.start();
			}
			catch(Exception e){
				hostingListener.onHostCreationFailed(e);
				return false;
			}
			try {
				// Same registration and rollback as in the FAB8 case.
				networkServiceManager.registerService("interconnection_hubnode_host", port);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			} catch (SocketException e) {
				e.printStackTrace();
				discardHost();
				hostingListener.onHostCreationFailed(e);
				return false;
			}
			hostingListener.onHostCreated(hnh);
			return true;
		}
		
		return false;
	}

	@Override
	public void closeHost(HostingEstablishListener hostingListener) 
	{
		// Unregisters using the host's port before hnh is cleared, then detaches the host from the
		// node before stopping it.
		networkServiceManager.unRegisterService("interconnection_hubnode_host",hnh.getPort());
		node.setHost(null);
		hnh.stop();
		hostingListener.onHostShutdown();
		// Clearing hnh lets setCommunicationStyle and createHost succeed again.
		hnh = null;
	}

	/**
	 * Undoes a started host without unregistering, as it is only called when registration failed,
	 * and without notifying the listener, which the callers do themselves.
	 */
	private void discardHost()
	{
		node.setHost(null);
		hnh.stop();
		hnh = null;
	}

	private HubNode node;
	private SessionRepository sessionRepo;
	private NetworkServiceManager networkServiceManager;
	private HubCommunicationStyle conStyle;
	public HubNodeNetworkingController(HubNode n, SessionRepository sessionRepo,NetworkServiceManager networkServiceManager) 
	{
		this.node = n;
		this.networkServiceManager = networkServiceManager;
		this.sessionRepo = sessionRepo;
	}
	public HubNodeNetworkingController(HubNode n, SessionRepository sessionRepo,NetworkServiceManager networkServiceManager, SynchronizationProgressTracer tracer) 
	{
		this(n,sessionRepo,networkServiceManager);
		this.tracer = tracer;
	}
	@Override
	public void disconnectFromHubNode(ConnectionEstablishListener l) 
	{
		node.disConnect(l);
	}

	@Override
	public void asynchConnectToHubNode(String host, int port,ConnectionEstablishListener l) 
	{
		InternetReachableHubNodeAdress address = new InternetReachableHubNodeAdress(host, port);
		try {
			// connectTo has told the listener of a failure before it throws, so it is only printed here.
			node.connectTo(address,tracer,l);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HubNode getHubNode() {
		return node;
	}

	@Override
	public InterconnectivityDataModel getInterConnectivityDataModel() 
	{
		return node.getInterConnectivityDataModel();
	}

	@Override
	public void shareSession(UUID sessionId, boolean mustBeConnected) 
	{
		HubNode node = getHubNode();
		// A disconnected node only blocks sharing when mustBeConnected is true; otherwise sharing
		// goes ahead.
		if(!node.isConnectedToHub() && mustBeConnected){
			HyveApplication.showWarmingMessageInUI("Session sharing is not possible because Hubnode is not connected !");
			return;
		}
		else{
			Session session = sessionRepo.getSession(sessionId);
			
			SessionSynchConnection synchConn = new CleverSessionSynchConnection(session.getInfo());
			
			// The synchronizer is built before connectToEndPoint is called, and the instance is
			// not kept here.
			new SessionSynchronizer(session,synchConn);
			synchConn.connectToEndPoint(node);
		}
		
	}

	@Override
	public void synchWithRemoteSession(UUID selectedSessionId) throws Exception {
		
		// A null id is reported in the UI rather than thrown.
		if(selectedSessionId == null){
			HyveApplication.showWarmingMessageInUI("no Session selected! ");
			return;
		}
		HubNode node = getHubNode();
		
		if(node.isConnectedToHub())
		{	try{
				// A new local session is created under the remote id and set to following, then
				// wired to a connection the same way shareSession does.
				Session session = sessionRepo.createNewSession(selectedSessionId);
				session.setFollowing();
				
				SessionSynchConnection synchConn = new CleverSessionSynchConnection(session.getInfo());
				
				new SessionSynchronizer(session,synchConn);
				synchConn.connectToEndPoint(node);
			}
			catch(SessionRepository.SessionAlreadyInRepositoryException e){
			 throw e;
			}
			catch(Exception e){				
				throw e;
			}
		}
		else{
			// Unlike shareSession, a disconnected node is reported here by throwing rather than by
			// a UI warning.
			throw new Exception("Session sharing is not possible because Hubnode is not connected !");
		}
		
	}

	
}
