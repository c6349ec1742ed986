package com.quavelin.hyve3d.data.synch.messages;

import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;
import com.jme3.network.serializing.Serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Eine Art Message die tatsächlich eine Meta-Message ist<br>
 * Diese Meta-Message dient dem chunking (Zerlegung) großer Daten.<br>
 */
@Serializable
public class ChunkedSynchMessage extends SessionSynchMessage{

	/**
	 * id shared by all chunks of one split message
	 */
	public UUID messageid;	
	/**
	 * total number of chunks
	 */
	public int numchunks;	
	/**
	 * the id of the chunk
	 */
	public int chunkid;
	/**
	 * the chunk data
	 */
	public byte[] data;
	/**
	 * total size of the big message
	 */
	public int totalsize;
	
	/**
	 * Splittreshold to split larger messages
	 */
	public static transient int splitThreshold = 30000;
	
	private static transient int maxChunkSize = 31761;
	
	
	public ChunkedSynchMessage(){
		
	}

	public ChunkedSynchMessage(UUID sessionid, UUID messageid, int numchunks, int chunkid, byte[] data, int totalsize){
		super(sessionid);
		this.messageid = messageid;		
		this.numchunks = numchunks;
		this.chunkid = chunkid;
		this.data = data;
		this.totalsize = totalsize;
	}
	
	/**
	 * Zerlegt eine serialisierte Message in Teilstücke von höchstens maxChunkSize Bytes.
	 * 
	 * @param bigMessage
	 * @param sessionId 
	 * @return die Teilstücke in Reihenfolge
	 */
	public static ChunkedSynchMessage[] split(SynchMessage bigMessage, UUID sessionId){
		byte [] data = serializeToBytes(bigMessage);
		int totalsize = data.length;

		int modulo = totalsize % maxChunkSize;
		int smallChunk = (modulo==0)?0:1;
		int numEqualChunks = totalsize / maxChunkSize;
		
		/*
		 * Es entstehen numEqualChunks gleich große Chunks und optional ein kleiner Rest-Chunk mit dem Modulo
		 */
		
		int numTotalChunks = numEqualChunks +smallChunk;
		
		
		ChunkedSynchMessage[] chunks = new ChunkedSynchMessage[numEqualChunks+smallChunk];		
		UUID mid = UUID.randomUUID();
		
		int c = 0;
		for(c = 0; c<numEqualChunks; c++){
			int startIndexInclusive = c*maxChunkSize;
			int endIndexExclusive = startIndexInclusive+maxChunkSize;			
			byte[] chunk = ArrayUtils.subarray(data, startIndexInclusive, endIndexExclusive);			
			chunks[c] = new ChunkedSynchMessage(sessionId, mid,numTotalChunks, c, chunk, totalsize);		
		}
		
		if(smallChunk==1){
			int startIndexInclusive = c*maxChunkSize;
			int endIndexExclusive = startIndexInclusive+modulo;			
			byte[] chunk = ArrayUtils.subarray(data, startIndexInclusive, endIndexExclusive);			
			chunks[c] = new ChunkedSynchMessage(sessionId, mid,numTotalChunks, c, chunk, totalsize);		
		}
		
		
		return chunks;
	}
	
	/**
	 * Setzt die Teilstücke wieder zur ursprünglichen Message zusammen.
	 * 
	 * @param chunks
	 * @return Synchmessage
	 * @throws IllegalArgumentException 
	 * @throws Exception
	 */
	public static SynchMessage join( ChunkedSynchMessage[] chunks) throws IllegalArgumentException, Exception{
	
		if(chunks==null){
			throw new IllegalArgumentException("chunk array must not be null");
		}
		if(chunks.length==0){
			throw new IllegalArgumentException("at least one chunk must be in the array");
		}
		
		ChunkedSynchMessage first = chunks[0];
		
		int numchunks = first.numchunks;
		int totalsize = first.totalsize;
		UUID mid = first.messageid;
		
		if(chunks.length!=numchunks){
			throw new IllegalArgumentException("chunks are missing");
		}
		
		
		byte[] data = new byte[totalsize];
		for(int c= 0; c<numchunks; c++){			
			if(chunks[c]==null){
				throw new Exception("Missing chunk at position "+c+" of the chunks array!");
			}
			if(!mid.equals(chunks[c].messageid)){
				throw new Exception("Found a chunk with a wrong message-uuid!");
			}
			if(chunks[c].chunkid != c){
				throw new Exception("Chunk order mismatch!");
			}
			System.arraycopy(chunks[c].data, 0, data, c*maxChunkSize, chunks[c].data.length);			
		}
		
		
		SynchMessage m = deserialize(data);
		
		return m;
	}
	
	
	private static byte[] serializeToBytes(SynchMessage m) {
		 ByteArrayOutputStream buffer = new ByteArrayOutputStream();		  
		 try {
			ObjectOutput output = new ObjectOutputStream(buffer);			
			output.writeObject(m);		
		} catch (IOException e) {
			throw new IllegalStateException("message could not be serialized", e);
		}
		return buffer.toByteArray();
		
	}
	
	private static SynchMessage deserialize(byte[] ser){
		try {
			ByteArrayInputStream buffer = new ByteArrayInputStream(ser);
			
			ObjectInputStream input = new ObjectInputStream(buffer);
			input.setObjectInputFilter(SynchMessage.DATA_CLASSES);
			
			SynchMessage m =(SynchMessage) input.readObject();				
			return m;
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		}
		throw new IllegalArgumentException("joined chunks could not be deserialized");
	}
	
	
	
	
}
