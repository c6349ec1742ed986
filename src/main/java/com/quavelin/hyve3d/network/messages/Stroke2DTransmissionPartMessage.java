package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.utils.Interpolation;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A message used to transmit a part of a 2D Stroke.
 * Might be the beginning, the middle or the end of a stroke.
 * 
 * A stroke can be stored in multiple parts, depending on the way
 * the stroke was drawn. A stroke can be:
 * 
 * > long (e.g. a circle): split up into minimum 2 parts
 * > short (e.g. a slash): can be transfered in one part. 
 * 
 * Most of the time a stroke drawn while dragging the pen on a surface has a startpoint
 * and an endpoint. All points in between can be added to a message while a the stroke
 * is drawn. When a point is added, the current state of the stroke does not have to be known.
 * 
 * @see Stroke2D
 *
 */
@Serializable
public class Stroke2DTransmissionPartMessage extends AbstractHisMessage {

	/**
	 * Filled into every slot by the constructors that take no pressure array.
	 */
	private static final short defaultPressure=-1;
	
	/**
	 * points and pressures must have equal length; toString and createStroke2D index both up to
	 * points.length.
	 */
	private Vector2f points[];  //the points that have to be added to this stroke in this message
	private short pressures[]; //pressures corresponding to points
	private SubType type;
	private StrokeId strokeId; //the identifier of the stroke
	private StrokeInk ink;
	
	public Stroke2DTransmissionPartMessage() {
		
	}
	
	/**
	 * The type of the transmission part. Strokes can be transmitted in different parts.
	 * A stroke might be transmitted complete in one message or in parts.
	 *
	 */
	public enum SubType {
		/**
		 * The hex literals are 0, 1, 17 and 16. They match the subType codes listed in
		 * StrokeInkMessage.
		 */
		COMPLETE((short)0x00000000), 
		BEGIN((short)0x00000001),  //includes an ink object and thereby starts a stroke on receiving side
		ADD((short)0x00000011), 
		END((short)0x00000010);
		
		private short code;
		
		SubType(short c) {
			this.code=c;
		}
		
		public short getCode() {
			return code;
		}
		
		/**
		 * An unknown code yields BEGIN, not an error.
		 */
		public static SubType getFromShort(short s) {
			if (s==BEGIN.code) return BEGIN;
			if (s==ADD.code) return ADD;
			if (s==END.code) return END;
			if (s==COMPLETE.code) return COMPLETE;
			return BEGIN;
		}
		
	}
	
	public Vector2f[] getPoints() {
		return points;
	}
	
	/**
	 * Throws on an empty points array.
	 */
	public Vector2f getFirstPoint() {
		return points[0];
	}
	
	public Vector2f getLastPoint() {
		return points[points.length-1];
	}
	
	public short[] getPressures() {
		return pressures;
	}
	
	public void setPressures(short [] p) {
		pressures=p;
	}
	
	public SubType getType() {
		return type;
	}
	
	/**
	 * Wraps one point in a one-element array with default pressure; ink stays null.
	 */
	public Stroke2DTransmissionPartMessage(StrokeId id, Vector2f point, SubType type) {		
		this(id, new Vector2f[] { point} , type);
	}
	
	public Stroke2DTransmissionPartMessage(StrokeId id, Vector2f [] points, SubType type) {
		
		short[] pressures=new short[points.length];
		for (int i=0;i<points.length;i++) {
			pressures[i]=defaultPressure;
		}
		this.strokeId=id;
		this.points=points;
		this.pressures=pressures;
		this.type=type;
	}
	
	/**
	 * Pressures are not checked against the point count.
	 */
	public Stroke2DTransmissionPartMessage(StrokeId id, Vector2f[] points, short[] pressures, SubType type) {
		this.strokeId=id;
		this.points=points;
		this.pressures=pressures;
		this.type=type;
	}

	public Stroke2DTransmissionPartMessage(StrokeId sid, Vector2f[] points,short[] pressures, 
			SubType subType, StrokeInk ink) {
		this.strokeId=sid;
		this.points=points;
		this.type=subType;
		this.ink=ink;
		this.pressures=pressures;
	}
	
	public Stroke2DTransmissionPartMessage(StrokeId sid, Vector2f[] points, 
			SubType subType, StrokeInk ink) {
		this.strokeId=sid;
		this.points=points;
		this.type=subType;
		this.ink=ink;
		this.pressures=new short[points.length];
		for (int i=0;i<points.length;i++) pressures[i]=defaultPressure;
	}

	/**
	 * Locale.ENGLISH keeps '.' as the decimal separator. Throws if type is null or pressures is
	 * shorter than points.
	 */
	public String toString() {
		String sss = "";
		for (int i = 0; i < points.length; i++) {
			Vector2f p = points[i];
			short pressure = pressures[i];
			sss += String.format(Locale.ENGLISH, " (%.4f, %.4f - %d)", p.x, p.y,
					pressure) + " ";
		}

		String s = Stroke2DTransmissionPartMessage.class.getSimpleName()
				+ " " + type.toString() + " " + sss;

		return s;
	}
	
	public StrokeId getStrokeId() {
		return strokeId;
	}

	public StrokeInk getInk() {
		return ink;
	}
	

	/**
	 * creates a test message with a group of one.
	 * @param testStrokeNumber number of the test stroke
	 * @return the test message
	 */
	public static Stroke2DTransmissionPartMessage createCompleteStrokeTestMessage(int testStrokeNumber) {
		return createCompleteStrokeTestMessage(testStrokeNumber,0,1);
	}
	
	/**
	 * The id is duplicated; the point objects are shared with this message. Throws if strokeId is
	 * null.
	 */
	public Stroke2D createStroke2D() {
		Stroke2D s=new Stroke2D();
		s.setStrokeId(getStrokeId().duplicate());
		s.setInk(getInk());
		List<Vector2f> pointList=new ArrayList<Vector2f>();
		for (Vector2f p : points) {
			pointList.add(p);
		}
		s.addPoints(pointList);
		s.addPressures(pressures);
		return s;
	}
	
	/**
	 * creates a test message.
	 * @param testStrokeNumber number of the test stroke
	 * @param numInGroup 
	 * @param groupsize 
	 */
	public static Stroke2DTransmissionPartMessage createCompleteStrokeTestMessage(int testStrokeNumber, int numInGroup, int groupsize) {
		// The fixed UUID gives the same stroke id on every call. The four points trace three sides
		// of a rectangle, left open.
		if (testStrokeNumber==1) {
			StrokeId sid = new StrokeId(UUID.fromString("b43a8095-f09e-4414-86ff-5107f4a7f5d9"));
			Vector2f [] points = new Vector2f[4];
			points[0]=new Vector2f(0.2f,0.2f);
			points[1]=new Vector2f(0.2f,0.5f);
			points[2]=new Vector2f(0.7f,0.5f);
			points[3]=new Vector2f(0.7f,0.2f);

			StrokeInk ink=new StrokeInk();
			ink.setThickness(2f);
			Stroke2DTransmissionPartMessage m1 = new Stroke2DTransmissionPartMessage(sid, points,SubType.COMPLETE,ink);
			System.out.println(m1.toString());
			return m1;
		} 
		// 64 points on a circle of radius 0.5 around the origin, so coordinates go negative. The
		// last angle is 63/64 of a turn, leaving the circle unclosed.
		if (testStrokeNumber==2) {
			StrokeId sid = new StrokeId(UUID.fromString("c5d237ab-1bae-4f3d-aa7f-fb310e53a27e"));
			short numpoints=64;
			Vector2f [] points = new Vector2f[numpoints];
			double a=0;
			double b=0;
			double r=0.5f;
			for (int p=0;p<numpoints;p++) {
				double t = (float)Math.PI*2*p/numpoints;
				float x=(float) (a + r * Math.cos(t));
				float y=(float) (b + r * Math.sin(t));
				points[p]=new Vector2f(x,y);
			}
			StrokeInk ink=new StrokeInk();
			ink.setThickness(5f);
			ColorRGBA c = ColorRGBA.Pink.clone();
			c.a=0.5f;
			ink.setColor(c);
			Stroke2DTransmissionPartMessage m1 = new Stroke2DTransmissionPartMessage(sid, points,SubType.COMPLETE,ink);
			System.out.println(m1.toString());
			return m1;
		}
		
		// Two opposite points form a diameter, rotated by 2π·(numInGroup % groupsize)/groupsize.
		// Example: groupsize 4, numInGroup 1 gives a quarter turn. groupsize 0 throws
		// ArithmeticException.
		if (testStrokeNumber==3) {
			StrokeId sid = new StrokeId(UUID.randomUUID());
			
			int primenumber=groupsize;
			float floatprime=primenumber;
			
			short numpoints=2;
			Vector2f [] points = new Vector2f[numpoints];
			double angleshift = (float)Math.PI*2f*(numInGroup%primenumber)/floatprime;
			double a=0;
			double b=0;
			double r=0.5f;
			for (int p=0;p<numpoints;p++) {
				double t = ((float)Math.PI*2f*p/(float)numpoints)+angleshift;
				float x=(float) (a + r * Math.cos(t));
				float y=(float) (b + r * Math.sin(t));
				points[p]=new Vector2f(x,y);
			}
			StrokeInk ink=new StrokeInk();
			ink.setThickness(2.5f);
			ColorRGBA c = ColorRGBA.Green.clone();
			c.a=0.5f;
			ink.setColor(c);
			Stroke2DTransmissionPartMessage m1 = new Stroke2DTransmissionPartMessage(sid, points,SubType.COMPLETE,ink);
			System.out.println(m1.toString());
			return m1;
		}

		if (testStrokeNumber==4) {
			StrokeId sid = new StrokeId(UUID.randomUUID());
			int numpoints=groupsize;
			Vector2f [] points = new Vector2f[numpoints];
			double a=0;
			double b=0;
			double r=0.5f;
			// Integer division. Example: groupsize 410 gives 9. groupsize 41 to 81 gives 0, which is
			// raised to 1. Below 41 it gives -1, and 82 to 122 gives 1; in these
			// cases p%primenumber is always 0.
			int primenumber=(numpoints/41)-1;
			if (primenumber==0) primenumber=1;
			float floatprime=(float)primenumber;
			for (int p=0;p<numpoints;p++) {
				double t = ((float)Math.PI*2f*p/(float)numpoints);
				r=0.5f;
				r+=Interpolation.inttrf(p%primenumber,0, floatprime,-0.1f,0.7f); 
				float x=(float) (a + r * Math.cos(t));
				float y=(float) (b + r * Math.sin(t));
				points[p]=new Vector2f(x,y);
			}
			StrokeInk ink=new StrokeInk();
			ink.setThickness(3f);
			ColorRGBA c = ColorRGBA.Cyan.clone();
			c.a=0.5f;
			ink.setColor(c);
			Stroke2DTransmissionPartMessage m1 = new Stroke2DTransmissionPartMessage(sid, points,SubType.COMPLETE,ink);
			System.out.println(m1.toString());
			return m1;
		}
		
		// Any other number falls back to test stroke 1.
		return createCompleteStrokeTestMessage(1);
	}


	
}
