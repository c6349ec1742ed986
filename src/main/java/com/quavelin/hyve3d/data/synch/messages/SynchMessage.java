package com.quavelin.hyve3d.data.synch.messages;

import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.List;

@Serializable
public abstract class SynchMessage {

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
