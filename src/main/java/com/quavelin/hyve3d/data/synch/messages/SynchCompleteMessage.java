/*
 * Bundles every given entity for one target node as separately Java-serialized byte arrays. The
 * constructor records the target and serializes each entity; getAllEntities reverses this through
 * DATA_CLASSES, and getSize sums the array lengths. An entity that fails either step is printed
 * and dropped rather than failing the whole message.
 */
package com.quavelin.hyve3d.data.synch.messages;

import com.quavelin.hyve3d.data.HyveData;
import com.jme3.network.serializing.Serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Enthält alle Daten in serialisierter Form für einen Zielknoten
 */
@Serializable
public class SynchCompleteMessage extends SynchMessage implements java.io.Serializable{

	private static final long serialVersionUID = 8971813571064123402L;
	
	/**
	 * Byte arrays hash by identity, so each serialized entity stays its own element even when two
	 * have equal bytes.
	 */
	private Set<byte[]> data = new HashSet<byte[]>();


	@Override
	public int getSize(){
		// Example: three entities of 100, 250 and 50 bytes give 400.
		int s = 0;
		for(byte [] d : data){
			s+= d.length;
		}
		return s;
	}
	
	
	public SynchCompleteMessage(){
		
	}
	
	@Override
	public String toString() {
		return "SynchCompleteMessage [data=" + data + ", getSize()="+getSize()+", isReliable()="+isReliable()+", getTargetNodes()=" + getTargetNodes() + "]";
	}


	/**
	 * Serialisiert alle Daten für den angegebenen Zielknoten
	 * @param targetNode
	 * @param alldata
	 */
	public SynchCompleteMessage(String targetNode, Collection<HyveData> alldata){
		addTargetNode(targetNode);
		for(HyveData d : alldata){		  
			byte[] b = serializeToBytes(d);
			// A null from serializeToBytes marks a failed entity, which is left out.
			if(b != null){
				data.add(b);
			}
		}
	}
	
	private byte[] serializeToBytes(HyveData d) {
		 ByteArrayOutputStream buffer = new ByteArrayOutputStream();		  
		 try {
			ObjectOutput output = new ObjectOutputStream(buffer);			
			output.writeObject(d);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return buffer.toByteArray();
		
	}

	/**
	 * Deserialisiert alle enthaltenen Daten
	 * @return alle Entitäten
	 */
	public Collection<HyveData> getAllEntities() {
		Set<HyveData> r = new HashSet<HyveData>();		
		for(byte[] ser : data){
			HyveData d = deserialize(ser);
			if(d != null){
				r.add(d);
			}
		}		
		return r;
	}
	
	private HyveData deserialize(byte[] ser){
		try {
			ByteArrayInputStream buffer = new ByteArrayInputStream(ser);
			
			ObjectInputStream input = new ObjectInputStream(buffer);
			input.setObjectInputFilter(DATA_CLASSES);
			
			HyveData data = (HyveData) input.readObject();	
			
			return data;
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		}
		// Reached only after a printed failure; getAllEntities skips the null.
		return null;
	}
	
	
	
	
}
