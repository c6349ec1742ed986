/*
 * Abstract serializable base for pool entries, holding the DataModelKey that places an instance in
 * a DataPool. Subclasses report changes through fireChange and fireIndexedChange with plain
 * property names. These are turned into full keys by key.getFullPropertyKeyAsString, the same keys
 * DataPool registers and sends to its synchronizer. Change support is created lazily and not
 * serialized.
 */
package com.quavelin.hyve3d.data;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Basic type for all DataModel entities. The key field identifies each
 * DataModel Instance within a Datapool, which allows to create instances of
 * the same type with different keys.
 * 
 */
public abstract class HyveData implements Serializable {

	private static final long serialVersionUID = 7867583730412722139L;

	/**
	 * Fired if this data instance is updated
	 */
	private transient PropertyChangeSupport changes;

	/**
	 * Created on first use because the field is transient: it is null after deserialization and is
	 * never set in a constructor.
	 */
	private PropertyChangeSupport propertyChangeSupport() {
		if (changes == null) {
			changes = new PropertyChangeSupport(this);
		}
		return changes;
	}

	/**
	 * This key is used in the datapool to identify this instance
	 */
	private DataModelKey key;

	private HyveData() {

	}

	/**
	 * The private no-argument constructor is reachable only through this(), so every subclass must
	 * supply a key here.
	 */
	protected HyveData(DataModelKey key) {
		this();
		this.key = key;
	}

	protected void setKey(DataModelKey key) {
		DataModelKey oldValue = this.key;
		this.key = key;
		// Fired under a fixed name that is not built from the key, unlike the fire methods below.
		propertyChangeSupport().firePropertyChange("datamodel-instance-key", oldValue, this.key);
	}

	public DataModelKey getKey() {
		return this.key;
	}

	/**
	 * Returns the UUID of this instance, can be null
	 * 
	 * @return
	 */
	public UUID getId() {
		// Base default; subclasses with an identity override it, and null keeps the instance out
		// of DataPool's id index.
		return null;
	}

	protected void fireIndexedChange(String propertyName, int index, Object oldValue, Object newValue) {
		// The name is turned into a full key, so key must be non-null whenever a change is fired.
		propertyChangeSupport().fireIndexedPropertyChange(key.getFullPropertyKeyAsString(propertyName), index, oldValue,
				newValue);
	}

	protected void fireChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport().firePropertyChange(key.getFullPropertyKeyAsString(propertyName), oldValue, newValue);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// Listeners for a single property also register under the full key, so callers pass the
		// plain name.
		propertyChangeSupport().addPropertyChangeListener(key.getFullPropertyKeyAsString(propertyName), listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport().removePropertyChangeListener(key.getFullPropertyKeyAsString(propertyName), listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport().removePropertyChangeListener(listener);
	}

	public static PropertyDescriptor[] getPropertyDescriptors(Class<? extends HyveData> c) {
		try {
			ArrayList<PropertyDescriptor> resultList = new ArrayList<PropertyDescriptor>();
			BeanInfo info = Introspector.getBeanInfo(c);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				// Drops the "class" property inherited from Object.getClass.
				if (!pd.getName().equals("class")) {
					resultList.add(pd);
				}
			}
			PropertyDescriptor[] result = new PropertyDescriptor[resultList.size()];
			return resultList.toArray(result);
		} catch (IntrospectionException e1) {
			e1.printStackTrace();
			// On an introspection failure the error is printed and an empty array is returned, so
			// DataPool registers no properties for that type.
			return new PropertyDescriptor[0];
		}
	}
}
