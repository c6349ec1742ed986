/*
 * Message holding a hub node id, a session id, and a requestId that each new instance draws at
 * random.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class SessionStateSynchRequestMessage extends AbstractHisMessage {
	public static enum Type {
		SYNCH_REQUEST,
		SYNCH_ANSWER;
	}

	public UUID hubNodeId;
	public UUID requestId = UUID.randomUUID();

	public UUID sessionId;

	@Override
	public String toString() {
		return "SessionStateSynchRequestMessage [hubNodeId=" + hubNodeId + "]";
	}

	/**
	 * The no-argument constructor lets the serializer build an instance; it leaves hubNodeId and
	 * sessionId null.
	 */
	public SessionStateSynchRequestMessage() {
		super();
	}

	public SessionStateSynchRequestMessage(UUID hubNodeId, UUID sessionId) {
		this.hubNodeId = hubNodeId;
		this.sessionId = sessionId;
	}
}
