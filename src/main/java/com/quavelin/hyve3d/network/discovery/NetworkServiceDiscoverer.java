/*
 * Drives client-side discovery. discover() cancels any running search, then starts a
 * DiscoveryClientThread for the service id with this object as its callback. When that thread
 * ends, discoveryFinished() checks under the lock that it is still the current thread, and only
 * then forwards the collected services to the caller's listener. stop() sets the thread field to
 * null, so the stopped thread's final report is still forwarded. Connection listeners are a
 * separate list notified by OnConnectionStateChanged.
 */
package com.quavelin.hyve3d.network.discovery;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controls and manages the lifetime of the DiscoveryClientThread                           
 *
 */
public class NetworkServiceDiscoverer implements NetworkServiceDiscovererListener
{
	
	public static final String TAG = NetworkServiceDiscoverer.class.getName();
	
	private NetworkServiceDiscovererListener callback = null;
	private DiscoveryClientThread thread = null;
	private boolean threadIsRunning = false;
	private Object lock = new Object();
	public ArrayList<ConnectionStateChangedListener> connectionListeners = new ArrayList<ConnectionStateChangedListener>();
	
	public NetworkServiceDiscoverer()
	{
		
	}
	
	public void discover(String serviceId, NetworkServiceDiscovererListener callback)
	{
		// stop pending discoveries
		this.stop();
		
		synchronized (this.lock)
		{
			this.callback = callback;
			this.threadIsRunning = true;
			
			// The port where the servers listen.
			this.thread = new DiscoveryClientThread("224.168.100.2", 
													NetworkServiceManager.multicastPort, 
													serviceId, 
													this);

			this.thread.start();
		}
	}
	
	public void addConnectionListener(ConnectionStateChangedListener listener)
	{
		this.connectionListeners.add(listener);
	}
	
	public void removeConnectionListener(ConnectionStateChangedListener listener)
	{
		this.connectionListeners.remove(listener);
	}
	
	protected void OnConnectionStateChanged()
	{
		if(null != this.connectionListeners)
		{
			for(ConnectionStateChangedListener listener : this.connectionListeners)
			{
				// Each listener is isolated: an exception is logged and the remaining listeners
				// are still called.
				try
				{
					listener.connectionStateChanged();
				}
				catch(Exception e)
				{
					Logger.getLogger(TAG).log(Level.SEVERE,e.getMessage());
				}
					
			}
		}
	}
	
	public boolean isRunning()
	{
		// True only while a current thread exists, is alive and has not yet reported finishing.
		return null != this.thread &&
			   this.thread.isAlive() &&
			   this.threadIsRunning;
	}
	
	public void stop()
	{
		synchronized (this.lock)
		{
			if(null != this.thread)
			{
				this.thread.interrupt();
				this.thread = null;
			}
			this.threadIsRunning = false;
		}
	}
	
	@Override
	public void discoveryFinished(ArrayList<ServerEntry> availableServices)
	{
		NetworkServiceDiscovererListener currentCallback;
		synchronized (this.lock)
		{
			if(null != this.thread && Thread.currentThread() != this.thread)
			{
				// a previous discovery finished after a newer one was started
				return;
			}
			this.threadIsRunning = false;
			currentCallback = this.callback;
		}

		// The listener runs outside the lock, on the finishing discovery thread itself.
		if(null != currentCallback)
		{
			currentCallback.discoveryFinished(availableServices);
		}
	}
}
