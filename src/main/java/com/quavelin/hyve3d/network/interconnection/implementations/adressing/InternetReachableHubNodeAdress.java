package com.quavelin.hyve3d.network.interconnection.implementations.adressing;

import com.jme3.network.serializing.Serializable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Address of a hub node that is reached over IP: host address and port of its host.
 * The fields are public and are filled directly by the hub node hosts.
 */
@Serializable
public class InternetReachableHubNodeAdress extends HubNodeAddress {

	private static final Logger logger = Logger.getLogger(InternetReachableHubNodeAdress.class.getName());

	public InetAddress adress;
	public int port;

	/**
	 * The host name given to the constructor when it could not be resolved; adress is null then.
	 */
	private String unresolvedHost;

	/**
	 * adress stays null and port 0 until they are assigned.
	 */
	public InternetReachableHubNodeAdress() {
	}

	/**
	 * Resolves host (a name or a literal IP address) right away. If it cannot be resolved the
	 * failure is logged and adress stays null, so the connection attempt made with this address
	 * fails and reports to its listener.
	 */
	public InternetReachableHubNodeAdress(String host, int port) {
		this.port = port;
		try {
			this.adress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			logger.log(Level.SEVERE, "cannot resolve host " + host, e);
			this.unresolvedHost = host;
		}
	}

	/**
	 * Equal when address and port are equal, so one host is listed only once in a HubConnector
	 * and a HubNode does not connect twice to it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InternetReachableHubNodeAdress)) {
			return false;
		}
		InternetReachableHubNodeAdress other = (InternetReachableHubNodeAdress) obj;
		return port == other.port && Objects.equals(adress, other.adress)
				&& Objects.equals(unresolvedHost, other.unresolvedHost);
	}

	@Override
	public int hashCode() {
		return Objects.hash(adress, port, unresolvedHost);
	}

	/**
	 * For example "myhost/192.168.1.5:8674".
	 */
	@Override
	public String describe() {
		String host = (adress != null) ? adress.toString() : String.valueOf(unresolvedHost);
		return host + ":" + port;
	}

	@Override
	public String toString() {
		return "InternetReachableHubNodeAdress " + describe();
	}
}
