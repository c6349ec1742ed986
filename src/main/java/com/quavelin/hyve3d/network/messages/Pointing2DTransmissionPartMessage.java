/*
 * Sends part of a 2D pointing stroke as an array of points tagged BEGIN, ADD or END; pressure
 * starts at 10, and no method in this class changes it.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import java.util.Locale;

@Serializable
public class Pointing2DTransmissionPartMessage extends AbstractHisMessage {

	private Vector2f[] points;
	public Pointing2DTransmissionPartMessage(){
	}
	
	public static enum SubType {
		BEGIN((short)1),
		ADD((short)17),
		END((short)16);

		private short code;
		SubType(short c){
			code = c;
		}
		public short getCode(){
			return code;
		}
		/**
		 * Codes are 1, 17 and 16, and any other value maps to BEGIN.
		 */
		public static SubType getFromShort(short s){
			if (s==BEGIN.code){
				return BEGIN;
			}else if (s==ADD.code){
				return ADD;
			}else if (s==END.code){
				return END;
			}
			return BEGIN;
		}
	};
	
	private float pressure = 10;	
	private SubType type;
	
	public Vector2f[] getPoints(){
		return this.points;
	}
	/**
	 * The points array must not be empty; an empty array throws ArrayIndexOutOfBoundsException
	 * here.
	 */
	public Vector2f getFirstPoint(){
		return this.points[0];
	}
	public SubType getType(){
		return this.type;
	}
	
	/**
	 * Wraps the single point in a one-element array, so getFirstPoint returns that point.
	 */
	public Pointing2DTransmissionPartMessage(Vector2f point, SubType type){
		this(new Vector2f[]{point}, type);		
	}
	
	public Pointing2DTransmissionPartMessage(Vector2f[] points, SubType type){
		// Stores the caller's array itself, so later changes to that array show in the message.
		this.points = points;
		this.type = type;
	}
	
	
	
	@Override
	public String toString() {
		String sss = "";
		for (Vector2f p:points){
			sss += String.format(Locale.ENGLISH, " (%.4f, %.4f)", p.x, p.y) + " ";
		} 
		String s = Pointing2DTransmissionPartMessage.class.getSimpleName() + " " + type.toString() + " " +String.format(Locale.ENGLISH, " pressure %.6f ", pressure) + sss;
		return s;
	}
	
}
