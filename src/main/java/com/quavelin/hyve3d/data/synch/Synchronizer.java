package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.synch.messages.SynchMessage;

/**
 * Generic interface for a synchronizer of a {@link SynchronizableDataModel}.
 */
public interface Synchronizer extends DataModelObserver {

	/**
	 * Only the new value is passed on; the old value is not.
	 */
	public void onPropertyChange(String propertyname, Object newValue);

	/**
	 * The index identifies the element of an indexed property, such as a stroke point's key.
	 */
	public void onIndexedPropertyChange(String propertyname, Object newValue, int index);

	/**
	 * Model is in following mode when isLeading() returns false From the perspective of the
	 * synchronizer this model is a target while the synchronizer can be a source
	 */
	public boolean isDataModelFollowing();

	/**
	 * called for messages that have been received
	 */
	public void receiveSynchMessage(SynchConnection c, SynchMessage m);
}
