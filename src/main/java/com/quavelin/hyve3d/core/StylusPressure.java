/*
 * Stores stylus pressure as a short from 0 to 32767, with -1 meaning no pressure. It converts to
 * and from a normalized float, and equality and hashing use only that short.
 */
package com.quavelin.hyve3d.core;

import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.List;

@Serializable
public class StylusPressure implements java.io.Serializable {
	
	private static final long serialVersionUID = -7652130915901844912L;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Consistent with equals: equal pressures have the same value and so the same hash.
		result = prime * result + value;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StylusPressure other = (StylusPressure) obj;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public String toString() {
		String v = "";
		if(value == -1){
			v = "NoPressure";
		} else if(value == maxpressure){
			v = "MaximumPressure";
		}	
		else{
			v =  String.valueOf(getNormalizedValue()); 
		}
		return "StylusPressure [value=" + v + "]";
	}

	/**
	 * Used when converting from a float, while getNormalizedValue divides by the literal 32767.
	 */
	public static short maxpressure = 32767;
	
	public static final StylusPressure NoPressure = new StylusPressure();
	
	private short value = -1;
	
	public StylusPressure(short s){
		this.value = s;
	}
	
	public StylusPressure(){
		
	}

	public StylusPressure(float normalizedPressure){
		// Truncates toward zero, for example 1.0 -> 32767, 0.5 -> 16383 and 0.25 -> 8191.
		this.value = (short) (normalizedPressure * maxpressure);
	}

	public float getNormalizedValue() {
		// No pressure reads as 0, the same as a zero reading.
		if(value == -1){
			return 0;
		}
		// For example, 16383 / 32767 gives about 0.49998, so a round trip from 0.5 comes back
		// slightly lower.
		return value /  32767f;
	}

	
	public static List<StylusPressure> createPressures(short[] pressures){
		List<StylusPressure> plist = new ArrayList<StylusPressure>();
		for(short p : pressures){
			plist.add(new StylusPressure(p));
		}
		return plist;
	}
	
	public static List<StylusPressure> createPressures(List<Float> pressures){
		List<StylusPressure> ps = new ArrayList<StylusPressure>(pressures.size());
		for(Float normalizedPressure : pressures){
			ps.add(new StylusPressure(normalizedPressure));
		}
		return ps;
	}
	
	
}
