/*
 * Synch message that names, by its DataModelKey, the entity to remove; DataAddMessage extends it
 * to reuse the key.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.quavelin.hyve3d.data.DataModelKey;
import com.jme3.network.serializing.Serializable;

@Serializable
public class DataRemoveMessage extends SynchMessage{

	private DataModelKey key;
	
	
	public DataRemoveMessage(){
		
	}
	
	/**
	 * Stores the key unchecked; null is not rejected.
	 */
	public DataRemoveMessage(DataModelKey key){
		super();
		this.key = key;
	}
	
	public DataModelKey getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "DataRemoveMessage [key=" + key + ", isReliable()="
				+ isReliable() + ", hashCode()=" + hashCode() + "]";
	}	
	
	
	
}
