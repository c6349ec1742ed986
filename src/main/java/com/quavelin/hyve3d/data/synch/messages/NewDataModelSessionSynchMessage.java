/*
 * Session-level envelope around one SynchMessage: the session id goes to SessionSynchMessage, and
 * the inner message is kept as given and returned unchanged by getInnerMessage.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Umhüllt eine SynchMessage zusammen mit einer Session-Id
 * 
 * @see SessionSynchMessage
 */
@Serializable
public class NewDataModelSessionSynchMessage extends SessionSynchMessage{

	
	private SynchMessage innerMessage;
	
	
	/**
	 * No-argument constructor for the serializer; it leaves innerMessage null.
	 */
	public NewDataModelSessionSynchMessage(){
		
	}
	
	public NewDataModelSessionSynchMessage(UUID sid, SynchMessage m){
		super(sid);
		innerMessage = m;
	}
	
	
	
	public SynchMessage getInnerMessage() {
		return innerMessage;
	}
	
	
	
}
