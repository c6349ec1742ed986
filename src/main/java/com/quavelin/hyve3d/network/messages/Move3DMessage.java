/*
 * Sends a 3D movement vector tagged with a Type that names the kind of source device. Type
 * converts to and from the short codes 1 to 3, and the field default equals the fallback of
 * getFromShort, so an unset type and an unknown code read the same.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Move3DMessage extends AbstractHisMessage {

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
		s += String.format(" %s %s", type.toString(), vector.toString());
		return s;
	}

	public enum Type {
		TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER			((short)1),
		TYPE_RELATIVE_HYDRA_BASED 								((short)2),
		TYPE_RELATIVE_LEAPMOTION_BASED 							((short)3)
		;

		private final short code;
		Type(short c) {this.code = c;}
		public short getCode(){ return code; }
		/**
		 * Any code outside 1 to 3, including 0 or a negative value, returns the
		 * accelerometer-based absolute type.
		 */
		public static Type getFromShort(short s){
			if (TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER.code == s) {
				return TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER;
			} else if (TYPE_RELATIVE_HYDRA_BASED.code == s) {
				return TYPE_RELATIVE_HYDRA_BASED;
			} else if (TYPE_RELATIVE_LEAPMOTION_BASED.code == s) {
				return TYPE_RELATIVE_LEAPMOTION_BASED;
			}
			return TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER;
		}
	};
	
	private Type type = Type.TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER;
	private Vector3f vector;
	
	public Move3DMessage(){		
	}
	
	public Move3DMessage(Type subType, Vector3f v){
		setType(subType);
		setVector(v);
	}
	
	public Vector3f getVector(){
		return vector;
	}
	public void setVector(Vector3f vector) {
		this.vector = vector;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	
}
