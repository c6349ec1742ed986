/*
 * Holds a string key built from parts joined by "/", and extends it with "#" and a name to address
 * a property. For example, createWithKeyParts("a","b") gives "a/b", and
 * getFullPropertyKeyAsString("c") on that key gives "a/b#c". Equality and hash depend only on that
 * string.
 */
package com.quavelin.hyve3d.data;

import com.jme3.network.serializing.Serializable;

import org.apache.commons.lang3.StringUtils;

@Serializable
public class DataModelKey  implements java.io.Serializable {

	private static final long serialVersionUID = 6817538803469567869L;
	private String keyString;
	private static String separator = "/";
	private static String propertyseparator = "#";
	
	/**
	 * Leaves keyString null. Two such keys are equal, and both hash to 31, from 31*1+0.
	 */
	public DataModelKey(){}
	
	@Override
	public String toString(){
		return "DataModelKey ["+ this.keyString +"]";
	}
	
	private DataModelKey(String keyString){
		this.keyString = keyString;
	}
	
	
	public String getKeyAsString(){
		return this.keyString;
	}
	
	public String getFullPropertyKeyAsString(String propertyName){
		return this.keyString + DataModelKey.propertyseparator + propertyName;
	}
	
	public static DataModelKey createWithKeyParts(String... parts){
		// StringUtils.join writes null elements as empty text, so the parts ("a", null, "b") give
		// "a//b".
		return new DataModelKey(StringUtils.join(parts, DataModelKey.separator));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((keyString == null) ? 0 : keyString.hashCode());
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
		DataModelKey other = (DataModelKey) obj;
		if (keyString == null) {
			if (other.keyString != null)
				return false;
		} else if (!keyString.equals(other.keyString))
			return false;
		return true;
	}
	
}
