/*
 * Request from a node, identified by its id string, asking for a full SynchCompleteMessage; the id
 * is stored as given and read back through getSourceNode.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.jme3.network.serializing.Serializable;

/**
 * Fordert eine SynchCompleteMessage für den anfragenden Knoten an
 */
@Serializable
public class RequestSynchCompleteMessage extends SynchMessage{

	private String nodeid;
	
	
	public RequestSynchCompleteMessage(){
		
	}
	
	public RequestSynchCompleteMessage(String nodeid){
		this.nodeid = nodeid;
	}	
	
	public String getSourceNode(){
		return nodeid;
	}

	@Override
	public String toString() {
		// nodeid and getSourceNode print the same value.
		return "RequestSynchCompleteMessage [nodeid="+nodeid+", getSourceNode()="+getSourceNode()+", isReliable()="+isReliable()+", getTargetNodes()="+getTargetNodes()+"]";
	}
	
	
}
