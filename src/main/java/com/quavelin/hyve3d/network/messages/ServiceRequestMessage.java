package com.quavelin.hyve3d.network.messages;

/**
 * Broadcast by a discovery client to ask for the services registered under an id. Sent as JSON
 * by flexjson, so it is a bean with a no-arg constructor and a setter.
 */
public class ServiceRequestMessage {
	private String id;

	public ServiceRequestMessage() {}

	public ServiceRequestMessage(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
