package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;

import java.util.Collection;

/**
 * The model needs to implement this interface so that the synchronizers can use it.
 */
public interface SynchronizableDataModel {

	/**
	 * Sets the {@link Synchronizer} to the model to relay observed internal changes.
	 */
	public void setSynchronizer(Synchronizer s);

	/**
	 * Adds an entity received from another model. A ConcurrentAddException is logged by the
	 * synchronizer, and the entity is then skipped.
	 */
	public void dataAddFromSynchronizer(HyveData dataentity) throws ConcurrentAddException;

	/**
	 * Removal goes by key alone, because remove messages carry only the key.
	 */
	public void dataRemoveFromSynchronizer(DataModelKey key);

	/**
	 * Implements the synchronized actions to changing the underlying model based on an externally
	 * (over network) received indexed property change.
	 */
	public void indexedPropertyChangeFromSynchronizer(String propertyName, Object newValue, int index);

	/**
	 * Implements the synchronized actions to changing the underlying model based on an externally
	 * (over network) received property change.
	 */
	public void propertyChangeFromSynchronizer(String propertyName, Object newValue);

	/**
	 * Collects all recognized {@link HyveData} entities.
	 */
	public Collection<HyveData> getEntities();

	/**
	 * Whether this model is leading; a leading model sends its contained values to following
	 * models when they request a complete synchronization.
	 */
	public boolean isLeading();

	/**
	 * Set data model to be a following one
	 */
	public void setFollowing();
}
