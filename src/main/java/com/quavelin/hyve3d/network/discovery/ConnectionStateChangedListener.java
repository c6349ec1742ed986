/*
 * Callback without arguments that NetworkServiceDiscoverer.OnConnectionStateChanged calls on each
 * registered listener.
 */
package com.quavelin.hyve3d.network.discovery;

public interface ConnectionStateChangedListener
{
	public void connectionStateChanged();
}
