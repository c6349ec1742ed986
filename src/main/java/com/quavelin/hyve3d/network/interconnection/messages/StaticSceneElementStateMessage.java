/*
 * Session synchronization message that wraps one StaticSceneElementState for the session whose id
 * is passed on to SessionSynchMessage.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class StaticSceneElementStateMessage extends SessionSynchMessage {
	public StaticSceneElementState state;

	public StaticSceneElementStateMessage() {
		super();
	}

	public StaticSceneElementStateMessage(UUID sessionId, StaticSceneElementState state) {
		super(sessionId);
		this.state = state;
	}
}
