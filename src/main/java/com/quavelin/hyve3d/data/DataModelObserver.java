package com.quavelin.hyve3d.data;

/**
 * This interface serves as the central event handling mechanism between clients and the Data model.
 * There is an singular event dispatcher (the data model in this case) which dispatches events to client listeners. 
 */
public interface DataModelObserver {
	
	/**
	 * This event notifies that something was added
	 */
	public void onDataAdded(DataModelKey key, HyveData added);
	
	/**
	 * This event notifies that something was removed
	 */
	public void onDataRemoved(DataModelKey key, HyveData removed);

}
