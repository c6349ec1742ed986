/*
 * Carries one data entity, addressed by the key inherited from the removal message, as
 * Java-serialized bytes so it travels as a plain byte array. The constructor serializes the entity
 * at once, and getData turns the bytes back into a HyveData through the shared DATA_CLASSES
 * filter. An optional cache, off by default, would keep the object itself and skip that round
 * trip.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.jme3.network.serializing.Serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

@Serializable
public class DataAddMessage extends DataRemoveMessage implements java.io.Serializable{

	private static final long serialVersionUID = -1031247286721812589L;

	private byte[] bytedata;
	
	@Override
	public String toString() {
		return "DataAddMessage [key=" + getKey() + ", bytedata.length="
				+ bytedata.length + "]";
	}

	/**
	 * Originalinstanz, nur gesetzt wenn useCachedInstance aktiv ist
	 */
	private transient HyveData cachedData = null;
	
	/**
	 * Static and false here, so cachedData stays null and each getData call deserializes a fresh
	 * instance.
	 */
	private static transient boolean useCachedInstance = false;
	
	
	
	@Override
	public int getSize(){
		// Reports only the serialized payload length, not the key.
		return bytedata.length;
	}
	
	public DataAddMessage(){
		
	}
	
	public DataAddMessage(DataModelKey key, HyveData data){
		super(key);		
		
		if(useCachedInstance){
			cachedData = data;
		}
		
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();		  
		 try {
			ObjectOutput output = new ObjectOutputStream(buffer);			
			output.writeObject(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		bytedata = buffer.toByteArray();
	}
	
	
	public HyveData getData(){
		HyveData data = cachedData;
		if(useCachedInstance && data !=null){
			//anstelle der Deserialisierung wird direkt das zwischengespeicherte Objekt zurück gegeben.
			return data;
		}
		ByteArrayInputStream buffer = new ByteArrayInputStream(bytedata);
		try {
			ObjectInputStream input = new ObjectInputStream(buffer);
			// Limits readable classes to the data model, jME math and JDK types; any other class
			// aborts the read with an IOException, which is rethrown wrapped below.
			input.setObjectInputFilter(DATA_CLASSES);
			data = (HyveData) input.readObject();
			if(useCachedInstance){				
				cachedData = data;				
			}
		} catch (IOException e) {	
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {	
			throw new IllegalStateException(e);
		}
		return data;

	}
	

	
}
