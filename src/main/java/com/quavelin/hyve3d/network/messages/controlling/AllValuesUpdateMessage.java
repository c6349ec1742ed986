/*
 * Bundles many controller messages into one, tagged as a request or an assignment. It gives its
 * parent a null value type, so only the purpose and the contained set describe it.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;

@Serializable
public class AllValuesUpdateMessage extends HisControllerMessage {

	public enum Purpose {
		REQUEST,
		ASSIGNMENT
	}
	
	/**
	 * A HashSet keeps no order, and messages that are equal are stored once.
	 */
	private Set<HisControllerMessage> messages = new HashSet<>();
	private Purpose purpose;
	
	public AllValuesUpdateMessage(Purpose type) {
		super(null);
		purpose = type;
	}
	
	/**
	 * The no-argument constructor defaults to REQUEST.
	 */
	public AllValuesUpdateMessage() {
		this(Purpose.REQUEST);
	}
	
	public Purpose getPurpose() {
		return purpose;
	}

	public void addMessage(HisControllerMessage m) {
		messages.add(m);
	}
	
	public Set<HisControllerMessage> getMessages() {
		return messages;
	}
	
	public void setAssignmentPurpose() {
		purpose = Purpose.ASSIGNMENT;
	}
}
