/*
 * Holds an answer to a service request: an id string paired with a list of ServerEntry items,
 * which starts out empty.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.network.discovery.ServerEntry;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestAnswerMessage {
	private String id;
	private List<ServerEntry> services=new ArrayList<ServerEntry>(); 

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public ServiceRequestAnswerMessage() {}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show through getServices.
	 */
	public ServiceRequestAnswerMessage(String id, List<ServerEntry> services) {
		this.id=id;
		this.services=services;
	}

	public List<ServerEntry> getServices() {
		return services;
	}

	public void setServices(List<ServerEntry> services) {
		this.services = services;
	}
	
}
