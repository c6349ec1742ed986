package com.quavelin.hyve3d.network.discovery;

/**
 * One registered service: the id it was registered under and the address and port it is reached
 * at. Travels as a flexjson bean inside ServiceRequestAnswerMessage, so it keeps a no-arg
 * constructor and a setter for every property.
 */
public class ServerEntry {
	private String id;
	private String address;
	private int port;

	/**
	 * Used by the JSON deserializer, which fills the properties through the setters.
	 */
	public ServerEntry() {}

	public ServerEntry(String id, String address, int port) {
		this.id = id;
		this.address = address;
		this.port = port;
	}

	/**
	 * Null in entries read from a ServiceRequestAnswerMessage, since the answer leaves the id of
	 * its entries out.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
