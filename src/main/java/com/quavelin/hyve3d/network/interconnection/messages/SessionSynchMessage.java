package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Base of the messages that keep one session in step between hub nodes. The session id tells the
 * receiving HubNode which session connection the message belongs to.
 */
@Serializable
public class SessionSynchMessage extends AbstractHisMessage {

	/**
	 * Written with the message, so the receiver can route it to its session.
	 */
	private UUID sessionId;

	/**
	 * Used by the serializer, which creates the message first and fills its fields afterwards.
	 * The session id stays null here.
	 */
	public SessionSynchMessage() {
		super();
	}

	public SessionSynchMessage(UUID sessionId) {
		super();
		this.sessionId = sessionId;
	}

	public UUID getSessionId() {
		return sessionId;
	}
}
