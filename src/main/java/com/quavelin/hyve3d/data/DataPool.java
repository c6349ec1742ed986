/*
 * Keeps HyveData objects in one pool, indexed by their DataModelKey, by their UUID when they have
 * one, and by each full property key, and links their bean property changes to a Synchronizer.
 * Local adds and removes first update the maps and notify DataModelObservers, then report to the
 * synchronizer. The FromSynchronizer methods update the same maps, or call property setters by
 * reflection, without reporting back. The pool listens to every added object and forwards its
 * change events to the synchronizer, except the change it is applying at that moment for the
 * synchronizer, which currentChangedProperty records so that the echo does not loop.
 */
package com.quavelin.hyve3d.data;

import com.quavelin.hyve3d.data.synch.SynchronizableDataModel;
import com.quavelin.hyve3d.data.synch.Synchronizer;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DataPool implements SynchronizableDataModel, DataPoolAccess, PropertyChangeListener {

	/**
	 * Full property key to the object owning that property, filled by add for every bean property
	 * except "class" and used to find the target of a synchronizer change.
	 */
	private Map<String, Object> propertyMap = new HashMap<String, Object>();
	/**
	 * UUID string to data, holding only entries whose getId is non-null.
	 */
	private Map<String, HyveData> dataIdMap = new HashMap<String, HyveData>();
	private Map<DataModelKey, HyveData> dataModelMap = new HashMap<DataModelKey, HyveData>();
	/**
	 * Descriptor for the same full property keys as propertyMap; add and remove change both maps
	 * together.
	 */
	private Map<String, PropertyDescriptor> dataPropertyMap = new HashMap<String, PropertyDescriptor>();
	private Set<DataModelObserver> observer = new HashSet<DataModelObserver>();
	/**
	 * Change now being applied for the synchronizer, checked by propertyChange so the setter's own
	 * event is not sent back.
	 */
	private ChangedPropertyInfo currentChangedProperty = new ChangedPropertyInfo();

	private Synchronizer synchronizer;
	/**
	 * Starts as leading; setFollowing turns it off and nothing here turns it back on.
	 */
	private boolean isLeading = true;

	/**
	 * This store the last changed property to prevent from running into loops if
	 * the change was set from the synchronizer
	 *
	 */
	private class ChangedPropertyInfo {
		private String propertyName;
		private Object propertyValue;
		// -2 mean no index
		private int index;
		
		/**
		 * Leaves index unchanged, so the index check in the three-argument isEqualTo sees whatever
		 * index was stored last.
		 */
		public void set(String propertyName, Object newValue){
			this.propertyName = propertyName;
			this.propertyValue = newValue;
		}
		
		/**
		 * A null stored name means no change is in progress. A null stored value matches only a
		 * null value with the same name; otherwise name and value must both be equal, so a stored
		 * ("a", 5) matches an event ("a", 5) but not ("a", 6).
		 */
		public boolean isEqualTo(String propertyName, Object value) {
			if (this.propertyName == null) {
				return false;
			}
			if (this.propertyValue == null && value == null) {
				return this.propertyName.equals(propertyName);
			} else if (this.propertyValue == null) {
				return false;
			} else {
				return this.propertyName.equals(propertyName) && this.propertyValue.equals(value);
			}
		}
		
		/**
		 * Index is compared first; before the first setChangedFinished it is still the int default
		 * 0.
		 */
		public boolean isEqualTo(String propertyname, Object value, int index) {
			if(this.index != index){
				return false;
			}
			return isEqualTo(propertyname, value);
		}

		public void set(String propertyName, Object newValue, int index) {
			this.index = index;
			set(propertyName, newValue);
		}

		/**
		 * Runs after each setter call so that later local changes with the same name and value are
		 * forwarded again; -2 marks no index.
		 */
		public void setChangedFinished() {
			propertyName = null;
			propertyValue = null;
			index = -2;
		}
		
	}

	public DataPool() {

	}

	@Override
	public void setSynchronizer(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	public void addObserver(DataModelObserver observer) {
		this.observer.add(observer);
	}

	public void removeObserver(DataModelObserver observer) {
		this.observer.remove(observer);
	}

	/**
	 * Returns all data in the datapool that are instances of the given class.
	 * 
	 * @param c
	 *            class type
	 * @return All DataModel of that type in the datapool
	 */
	@SuppressWarnings("unchecked")
	protected <T extends HyveData> Set<T> getAll(Class<T> c) {
		// Scans every entry, and isInstance also accepts subclasses of c.
		Set<T> result = new HashSet<T>();
		for (HyveData d : dataModelMap.values()) {
			if (c.isInstance(d)) {
				T r = (T) d;
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Because in alot of places we are only working with IDs this method allows
	 * for data having an id to be retrieved via their idense. For Entitys there
	 * is no CastException happening. Unknown uids give no Exceptions. Instead
	 * this method returns an empty set instead of a set of one element.
	 * 
	 * @param ids
	 *            Set of identifying Ids
	 * @return entities for the IDs
	 */
	public Set<HyveData> getWithIDs(Set<UUID> ids) {
		// Null ids are skipped and unknown ids add nothing, so the result can be smaller than ids.
		Set<HyveData> result = new HashSet<HyveData>();
		for (UUID id : ids) {
			if (id != null) {
				HyveData d = getWithID(id.toString(), HyveData.class);
				if (d != null) {
					result.add(d);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T extends HyveData> T getWithID(String id, Class<T> c) {
		HyveData d = findById(id);
		// Returns null both for an unknown id, since isInstance(null) is false, and for an entry
		// of another type.
		if (!c.isInstance(d)) {
			return null;
		}
		T r = (T) d;
		return r;
	}

	private HyveData findById(String id) {
		return dataIdMap.get(id);
	}

	private void add(DataModelKey key, HyveData data) throws ConcurrentAddException {
		// A duplicate key is rejected before any map changes, so the pool stays as it was.
		if (dataModelMap.containsKey(key)) {
			ConcurrentAddException cae = new ConcurrentAddException(
					"The data with key " + key + " is already in the Datapool.");
			throw cae;
		}
		dataModelMap.put(key, data);
		UUID id = data.getId();
		if (id != null) {
			dataIdMap.put(id.toString(), data);
		}
		// Observers run before the property maps are filled and before the listener is attached,
		// so changes they fire here are not forwarded.
		for (DataModelObserver o : observer) {
			o.onDataAdded(key, data);
		}
		PropertyDescriptor[] pds = HyveData.getPropertyDescriptors(data.getClass());
		for (PropertyDescriptor pd : pds) {
			String propertykey = key.getFullPropertyKeyAsString(pd.getName());
			propertyMap.put(propertykey, data);
			dataPropertyMap.put(propertykey, pd);
		}
		// Attached last; from now on each change event of the data reaches propertyChange.
		data.addPropertyChangeListener(this);

	}

	@Override
	public void add(HyveData data) throws ConcurrentAddException {
		// The synchronizer hears of the add only if the local add succeeded; a
		// ConcurrentAddException skips it.
		add(data.getKey(), data);
		if (synchronizer != null) {
			synchronizer.onDataAdded(data.getKey(), data);
		}
	}

	@Override
	public void dataAddFromSynchronizer(HyveData data) throws ConcurrentAddException {
		// No synchronizer call, so an add that came from the synchronizer is not sent back to it.
		add(data.getKey(), data);
	}

	/**
	 * The Synchonizer calls this if something needs to be removed from the
	 * datapool
	 * 
	 * @param key
	 */
	@Override
	public void dataRemoveFromSynchronizer(DataModelKey key) {
		// Removes locally only; unlike remove(HyveData) it never calls the synchronizer.
		remove(key);
	}

	/**
	 * The synchronizer calls this if an indexed property changed in his
	 * datapool.
	 * 
	 * @param propertyName
	 * @param newValue
	 * @param index
	 */
	@SuppressWarnings("rawtypes")
	public void indexedPropertyChangeFromSynchronizer(String propertyName, Object newValue, int index) {
		// Keys not registered by add are ignored.
		Object o = propertyMap.get(propertyName);
		if (o != null) {
			IndexedPropertyDescriptor pd = (IndexedPropertyDescriptor) dataPropertyMap.get(propertyName);
			// Recorded before the setter runs so that the IndexedPropertyChangeEvent the setter
			// fires, with the same name, value and index, is not forwarded again.
			currentChangedProperty.set(propertyName, newValue, index);
			try {
				Method wm = pd.getIndexedWriteMethod();
				// Properties without an indexed setter are skipped without an error.
				if (wm != null) {
					wm.invoke(o, index, newValue);
				}
			} catch (IllegalArgumentException e) {
				// Reflection failures are only printed, and the marker below is still cleared.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			currentChangedProperty.setChangedFinished();
		}
	}

	/**
	 * The Synchronizer calls this method if the need to change one of its
	 * properties
	 * 
	 * @param propertyName
	 * @param newValue
	 */
	public void propertyChangeFromSynchronizer(String propertyName, Object newValue) {
		Object o = propertyMap.get(propertyName);
		if (o != null) {
			PropertyDescriptor pd = dataPropertyMap.get(propertyName);
			// Same guard as the indexed case: mark, invoke the setter, then clear.
			currentChangedProperty.set(propertyName, newValue);
			try {
				Method wm = pd.getWriteMethod();
				if (wm != null) {
					wm.invoke(o, newValue);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			currentChangedProperty.setChangedFinished();
		}
	}

	public void remove(DataModelKey key) {
		// A key not in the pool returns here with no observer calls.
		HyveData data = dataModelMap.remove(key);
		if (data == null) {
			return;
		}
		UUID id = data.getId();
		if (id != null) {
			dataIdMap.remove(id.toString());
		}
		if (data != null) {
			for (DataModelObserver o : observer) {
				o.onDataRemoved(key, data);
			}
		}
		try {
			// Uses the same "class" filter as HyveData.getPropertyDescriptors, so exactly the keys
			// registered in add are removed.
			BeanInfo info = Introspector.getBeanInfo(data.getClass());
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (!pd.getName().equals("class")) {
					String propertykey = key.getFullPropertyKeyAsString(pd.getName());
					propertyMap.remove(propertykey);
					dataPropertyMap.remove(propertykey);
				}
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		// Detached last, so changes fired during observer callbacks above still arrive at
		// propertyChange.
		data.removePropertyChangeListener(this);
	}

	public void remove(HyveData data) {
		// The synchronizer is notified after the local removal, whether or not the key was in the
		// pool.
		remove(data.getKey());
		if (synchronizer != null) {
			synchronizer.onDataRemoved(data.getKey(), data);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Without a synchronizer, events are dropped and not stored for later.
		if (synchronizer == null) {
			return;
		}
		String propertyname = pce.getPropertyName();
		Object n = pce.getNewValue();
		if (pce instanceof IndexedPropertyChangeEvent) {
			IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
			int index = ipce.getIndex();
			// Skips the event if it matches the change being applied for the synchronizer.
			if (!currentChangedProperty.isEqualTo(propertyname, n, index)) {
				synchronizer.onIndexedPropertyChange(propertyname, n, index);
			}
		} else {
			if (!currentChangedProperty.isEqualTo(propertyname, n)) {
				synchronizer.onPropertyChange(propertyname, n);
			}
		}
	}

	@Override
	public void setFollowing() {
		isLeading = false;
	}

	@Override
	public boolean isLeading() {
		return isLeading;
	}

	public Collection<HyveData> getEntities() {
		// A copy is taken, so later adds or removes do not change the returned collection.
		return Collections.unmodifiableCollection(new HashSet<HyveData>(dataModelMap.values()));
	}

}
