/*
 * Carries one named property's new value as Java-serialized bytes, with a flag for null values,
 * which are allowed and are not serialized. The constructor serializes at once; getNewValue reads
 * the bytes back through DATA_CLASSES, or returns the cached instance when caching is on.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.jme3.network.serializing.Serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

@Serializable
public class PropertyChangeMessage extends SynchMessage implements java.io.Serializable{

	private static final long serialVersionUID = 1795270170153002928L;
	
	
	private String propertyname;
	
	@Override
	public String toString() {
		String s = "";
		try {
			Object nv = getNewValue();			
			s = "PropertyChangeMessage [propertyname="+propertyname +", getNewValue()="+ String.valueOf(nv!=null?nv:"null")+", isReliable()="+isReliable()+ "]" ;
			
		} catch (Exception e) {
			s = super.toString()+"\n"+e.getMessage();
		}
		return s;
	}

	
	
	/**
	 * On by default: on the sender, getNewValue returns the very object that was passed in, while
	 * a receiver deserializes once and then reuses that result, because the transient cache
	 * arrives empty.
	 */
	private static transient boolean useCachedInstance = true;

	/**
	 * Zwischengespeicherter Wert, erspart die Deserialisierung solange useCachedInstance aktiv ist
	 */
	private transient Object cached;

	
	@Override
	public int getSize() {
		// A null value has no payload, so its size is zero.
		if(isNullValue){
			return 0;
		}else{
			return bytedata.length;
		}
	}

	/**
	 * Special case handling<br>
	 * null-Valued properties in the HyveModels are possible! 
	 */
	private boolean isNullValue = false;
	private byte[] bytedata;
	
	
	public PropertyChangeMessage(){
		
	}
	
	
	public PropertyChangeMessage(String propertyname, Object n){
		this.propertyname = propertyname;
		
		if(n == null){
			isNullValue = true;
			// An empty array rather than null keeps bytedata usable in the null-value case.
			bytedata = new byte[0];
		}else{
		
			if(useCachedInstance){
				cached = n;
			}
			
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();		  
			try {
				ObjectOutput output = new ObjectOutputStream(buffer);			
				output.writeObject(n);
				// Flush so buffered block data reaches the byte buffer before it is copied out.
				output.flush();
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
			bytedata = buffer.toByteArray();
		}
	}

	
	
	public String getPropertyName() {
		return propertyname;
	}

	
	public Object getNewValue() {
		// Checked first so an empty payload is never handed to ObjectInputStream, whose header
		// read would fail.
		if(isNullValue){
			return null;
		}
		Object newValue = cached;
		if(useCachedInstance && newValue !=null){
			//anstelle der Deserialisierung wird direkt das zwischengespeicherte Objekt zurück gegeben.
			return newValue;
		}
		
		ByteArrayInputStream buffer = new ByteArrayInputStream(bytedata);
		try {
			ObjectInputStream input = new ObjectInputStream(buffer);
			input.setObjectInputFilter(DATA_CLASSES);
			newValue = input.readObject();
			if(useCachedInstance){				
					cached = newValue;				
			}
		} catch (IOException e) {	
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {	
			throw new IllegalStateException(e);
		}
		return newValue;
	}
	
	
}
