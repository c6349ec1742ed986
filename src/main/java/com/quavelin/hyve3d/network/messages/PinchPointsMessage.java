/*
 * Carries the start and current positions of two touches plus a Type and a Phase, and OrbitMessage
 * derives its angle and distances from these four points. The positions are public fields that
 * callers set directly, and every constructor starts them at (0,0).
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import java.util.Locale;

@Serializable
public class PinchPointsMessage extends AbstractHisMessage {

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
		// Locale.ENGLISH keeps the decimal point a dot; there is no space before "type", so the
		// output reads like "PinchPointsMessage@1a2btype FOURPOINTS_AND_PHASE ...".
		s += String.format("type %s phase %s p1(%s) p2(%s) p3(%s) p4(%s)",
				type.toString(), phase.toString(),
				String.format(Locale.ENGLISH, " %.4f, %.4f ", initiatingTouch1Position.x, initiatingTouch1Position.y),
				String.format(Locale.ENGLISH, " %.4f, %.4f ", initiatingTouch2Position.x, initiatingTouch2Position.y),
				String.format(Locale.ENGLISH, " %.4f, %.4f ", currentTouch1Position.x, currentTouch1Position.y),
				String.format(Locale.ENGLISH, " %.4f, %.4f ", currentTouch2Position.x, currentTouch2Position.y));
		return s;
	}
	
	public enum Type {
		FOURPOINTS_AND_PHASE	((byte)1);

		private final byte code;
		Type(byte c) {this.code = c;}
		public byte getCode() {return code;}
		/**
		 * Only one type exists, so every byte, known or not, yields FOURPOINTS_AND_PHASE.
		 */
		public static Type getFromByte(byte s){
			if (FOURPOINTS_AND_PHASE.code == s) {
				return FOURPOINTS_AND_PHASE;
			}
			return FOURPOINTS_AND_PHASE;
		}
	};
	/**
	 * These codes mirror OrbitMessage.Phase, which OrbitMessage relies on when it converts by
	 * code.
	 */
	public enum Phase {
		INTERACTION_BEGIN 		((byte)0),
		INTERACTION_ONGOING 	((byte)1),
		INTERACTION_END 		((byte)2),
		INTERACTION_RESTART		((byte)3)
		;

		private final byte code;
		Phase(byte c) {this.code = c;}
		public byte getCode(){ return code; }
		/**
		 * An unknown code such as (byte)9 maps to INTERACTION_ONGOING.
		 */
		public static Phase getFromByte(byte s){
			if (INTERACTION_ONGOING.code == s) {
				return INTERACTION_ONGOING;
			} else if (INTERACTION_BEGIN.code == s) {
				return INTERACTION_BEGIN;
			} else if (INTERACTION_END.code == s) {
				return INTERACTION_END;
			} else if (INTERACTION_RESTART.code == s) {
				return INTERACTION_RESTART;
			}
			return INTERACTION_ONGOING;
		}
	};
	
	private Type type = Type.FOURPOINTS_AND_PHASE;
	/**
	 * The phase stays INTERACTION_BEGIN until setPhase is called.
	 */
	private Phase phase = Phase.INTERACTION_BEGIN;
	
	public Vector2f initiatingTouch1Position;
	public Vector2f initiatingTouch2Position;
	public Vector2f currentTouch1Position;
	public Vector2f currentTouch2Position;
	
	public PinchPointsMessage() {
		// The no-arg constructor delegates so that the four position vectors are allocated by
		// every constructor.
		this(Type.FOURPOINTS_AND_PHASE);
	}

	public PinchPointsMessage(Type subType){
		setType(subType);
		initiatingTouch1Position = new Vector2f();
		initiatingTouch2Position = new Vector2f();
		currentTouch1Position =new Vector2f();
		currentTouch2Position =new Vector2f();
	}
	
	public Type getType() {
		return type;
	}
	
	public Phase getPhase(){
		return this.phase;
	}	
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public void setPhase(Phase phase){
		this.phase = phase;
	}
	
}
