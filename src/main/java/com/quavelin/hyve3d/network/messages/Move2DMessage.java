/*
 * Describes one step of a 2D movement gesture: a vector, a Type saying whether it is absolute,
 * relative or made with one to five fingers, and a State marking begin, move or end. Each enum
 * maps to a small numeric code and back, and a code it does not know falls back to a default
 * instead of failing.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Move2DMessage extends AbstractHisMessage {

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
		s += String.format(" %s %s", type.toString(), vector.toString());
		return s;
	}
	
	public enum State {
		BEGIN((byte)0),
		MOVE((byte)1),
		END((byte)2)
		;

		private final byte code;
		State(byte c) {this.code = c;}
		public byte getCode(){ return code; }
		/**
		 * A byte outside 0 to 2 maps to BEGIN; for example getFromByte((byte)7) returns BEGIN.
		 */
		public static State getFromByte(byte s){
			if (BEGIN.code == s) {
				return BEGIN;
			} else if (MOVE.code == s) {
				return MOVE;
			} else if (END.code == s) {
				return END;
			}
			return BEGIN;
		}
	};

	public enum Type {
		ABSOLUTE((short)0),
		RELATIVE((short)-1),
		ONE_FINGER((short)1),
		TWO_FINGER((short)2),
		THREE_FINGER((short)3),
		FOUR_FINGER((short)4),
		FIVE_FINGER((short)5)		
		;

		private final short code;
		Type(short c) {this.code = c;}
		public short getCode(){ return code; }
		/**
		 * Codes are 0 for ABSOLUTE, -1 for RELATIVE and the finger count for the rest; any other
		 * value, such as 9, falls back to ONE_FINGER.
		 */
		public static Type getFromShort(short s){
			if (ABSOLUTE.code == s) {
				return ABSOLUTE;
			} else if (RELATIVE.code == s) {
				return RELATIVE;
			} else if (ONE_FINGER.code == s) {
				return ONE_FINGER;
			} else if (TWO_FINGER.code == s) {
				return TWO_FINGER;
			} else if (THREE_FINGER.code == s) {
				return THREE_FINGER;
			} else if (FOUR_FINGER.code == s) {
				return FOUR_FINGER;
			} else if (FIVE_FINGER.code == s) {
				return FIVE_FINGER;				
			}
			return ONE_FINGER;
		}
	};
	
	/**
	 * These defaults mean the no-arg constructor gives a ONE_FINGER, BEGIN message whose vector is
	 * still null.
	 */
	private Type type = Type.ONE_FINGER;
	private Vector2f vector;
	private State state = State.BEGIN;
	
	public Move2DMessage(){		
	}
	
	public Move2DMessage(Type subType, Vector2f v, State state){
		this.state = state;
		setType(subType);
		setVector(v);
	}
	
	public State getState(){
		return state;
	}
	
	public Vector2f getVector(){
		return vector;
	}
	public void setVector(Vector2f vector) {
		this.vector = vector;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	
}
