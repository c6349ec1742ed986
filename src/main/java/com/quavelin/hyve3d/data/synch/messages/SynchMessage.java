package com.quavelin.hyve3d.data.synch.messages;

import com.jme3.network.serializing.Serializable;

import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.List;

@Serializable
public abstract class SynchMessage {

	/**
	 * The classes that the data messages read back with Java serialization: the data model's own,
	 * jME's math values and the JDK's values and collections. Any other class is refused.
	 */
	static final ObjectInputFilter DATA_CLASSES = ObjectInputFilter.Config
			.createFilter("com.quavelin.hyve3d.**;com.jme3.math.*;java.lang.*;java.util.*;!*");

	private List<String> targetNodes = new ArrayList<String>();
	
	/**
	 * 1 = zuverlässig, 0 = schnell
	 */
	private byte reliable = 1;
	
	public void setFast(){
		reliable = 0;
	}
	
	public void setReliable(){
		reliable = 1;
	}
	
	public boolean isFast(){
		return reliable == 0;
	}
	

	public boolean isReliable(){
		return reliable == 1;
	}
	
	protected void addTargetNode(String id){
		targetNodes.add(id);
	}
	
	public List<String> getTargetNodes(){
		return targetNodes;
	}
	
	
	public int getSize(){
		return 0;
	}
	
	
}
