/*
 * Wraps a UUID that identifies a stroke and converts it to and from a 16-byte form and a string.
 * The no-argument constructor and random() both produce a fresh random id.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.transport.fab8.FAB8_MessageTranslator;
import com.jme3.network.serializing.Serializable;

import java.nio.ByteBuffer;
import java.util.UUID;

@Serializable
public class StrokeId {
	private UUID uuid = null;

	public StrokeId(UUID uuid) {
		this.uuid = uuid;
	}
	
	public StrokeId duplicate(){
		// Builds a new instance from the 16-byte form instead of sharing the UUID object.
		StrokeId d = StrokeId.fromUUIDBytes(getUuidBytes());
		return d;
	}
	
	public StrokeId(){
		uuid = UUID.randomUUID();
	}
	
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public String toString() {
		return super.toString() + " [" + uuid.toString() + "]";
	}
	
	public static StrokeId fromUUIDBytes(byte[] uuidbytes){
		// Null input, or input of any length other than 16, is rejected before the bytes are read.
		if(null == uuidbytes || uuidbytes.length != 16){
			throw new IllegalArgumentException();
		}
		ByteBuffer bb = ByteBuffer.wrap(uuidbytes);
	    // The first eight bytes become the most significant half and the next eight the least
	    // significant half.
	    long first = bb.getLong();
	    long second = bb.getLong();
		return new StrokeId(new UUID(first, second));
	}

	public String getUuidString() {
		return uuid.toString();
	}
	
	public void setUuidBytes(String uuidString) {
		// UUID.fromString throws IllegalArgumentException for a malformed string and leaves the
		// old id in place.
		uuid = UUID.fromString(uuidString);
	}
	
	
	
	public byte[] getUuidBytes() {
		ByteBuffer bb = ByteBuffer.allocate(16);
		// Byte order follows the sending side of the message translator; both halves are written
		// in that order.
		bb.order(FAB8_MessageTranslator.BYTE_ORDER_SENDING);
	    bb.putLong(uuid.getMostSignificantBits());
	    bb.putLong(uuid.getLeastSignificantBits());
		return bb.array();
	}

	public static StrokeId random() {
		return new StrokeId(UUID.randomUUID());
	}

	
}
