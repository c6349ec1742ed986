/*
 * Property change that also records a position index, for a change to one element of an indexed
 * property; the value handling is inherited.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.jme3.network.serializing.Serializable;

@Serializable
public class IndexedPropertyChangeMessage extends PropertyChangeMessage implements java.io.Serializable{

	private static final long serialVersionUID = 6581410386689522371L;

	
	private int index;
	
	
	@Override
	public String toString() {
		String s = "";
		try {
			Object nv = getNewValue();			
			// getNewValue may deserialize and throw, and the catch then falls back to the parent's
			// text plus the error message.
			s = "IndexedPropertyChangeMessage [index="+index+" propertyname="+getPropertyName()+", newValue="+(nv!=null?nv.toString():"null")+ "]" ;
			
		} catch (Exception e) {
			s = super.toString()+"\n"+e.getMessage();
		}
		return s;
	}

	public IndexedPropertyChangeMessage(){
		
	}
	
	public IndexedPropertyChangeMessage(String propertyname, Object o, int index){
		super(propertyname, o);
		this.index = index;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	
	
	
}
