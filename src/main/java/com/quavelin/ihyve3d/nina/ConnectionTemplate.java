/*
 * Holds a named server entry with host and port, and formats itself for lists as "title
 * (host:port)". The setters are private, so the values are fixed once the constructor runs. equals
 * is not overridden, so two entries with equal fields still compare as different objects. A few
 * shared constants provide preset entries.
 */
package com.quavelin.ihyve3d.nina;

public class ConnectionTemplate {

	private int port;
	private String host;
	private String title;
	
	@Override
	public String toString() {
		// A title Lab with host h and port 8779 gives "Lab (h:8779)".
		return title + " (" + host + ":" + port + ")";
	}
	
	public ConnectionTemplate(String title, String hostname, int port) {
		setTitle(title);
		setHost(hostname);
		setPort(port);
	}

	
	public int getPort() {
		return port;
	}

	private void setPort(int port) {
		this.port = port;
	}

	public String getTitle() {
		return title;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public String getHost() {
		return host;
	}

	private void setHost(String host) {
		this.host = host;
	}

	/**
	 * Shared preset instances; list lookups find them only by identity.
	 */
	public static final ConnectionTemplate MontrealServer 		= new ConnectionTemplate("Montreal Server"				,"203.0.113.10"	, 8779);
	public static final ConnectionTemplate MontrealA 			= new ConnectionTemplate("Montreal Hyve-3D A"			,"1.2.3.4"			, 8779);
	public static final ConnectionTemplate MontrealB 			= new ConnectionTemplate("Montreal Hyve-3D B"			,"1.2.3.4"			, 8779);
	public static final ConnectionTemplate WellingtonA 		= new ConnectionTemplate("Wellington Hyve-3D A"			,"1.2.3.4"			, 8779);
	public static final ConnectionTemplate WellingtonB 			= new ConnectionTemplate("Wellington Hyve-3D B (iMac, nonimmersive)"	,"1.2.3.4", 8779);
}
