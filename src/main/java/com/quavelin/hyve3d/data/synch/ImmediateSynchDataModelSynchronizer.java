/*
 * Bridges one SynchronizableDataModel and one SynchConnection in both directions. The constructor
 * registers this object with each of them, model changes are sent as messages at once with no
 * batching, and received messages are dispatched by type to the model's FromSynchronizer methods.
 * Full synchronization takes two steps. First, a RequestSynchCompleteMessage is answered only by a
 * leading model, which sends all its entities. Then a SynchCompleteMessage replaces the receiver's
 * entities with that set.
 */
package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.data.synch.messages.DataAddMessage;
import com.quavelin.hyve3d.data.synch.messages.DataRemoveMessage;
import com.quavelin.hyve3d.data.synch.messages.IndexedPropertyChangeMessage;
import com.quavelin.hyve3d.data.synch.messages.PropertyChangeMessage;
import com.quavelin.hyve3d.data.synch.messages.RequestSynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchMessage;
import com.quavelin.hyve3d.data.valueobjects.Transformation;

import java.util.Collection;

/**
 * Send each message as it comes
 */
public class ImmediateSynchDataModelSynchronizer implements Synchronizer {

	private SynchronizableDataModel observingModel;

	private SynchConnection connection;

	/**
	 * Both registrations happen here, so the model reports to this object and the connection
	 * delivers to it as soon as construction ends.
	 */
	public ImmediateSynchDataModelSynchronizer(SynchronizableDataModel model, SynchConnection c) {
		observingModel = model;
		observingModel.setSynchronizer(this);

		connection = c;
		connection.setLocalSynchronizer(this);
	}

	@Override
	public void onDataAdded(DataModelKey key, HyveData data) {
		connection.send(new DataAddMessage(key, data));
	}

	@Override
	public void onDataRemoved(DataModelKey key, HyveData data) {
		// Only the key travels; the removed data itself isn't sent.
		connection.send(new DataRemoveMessage(key));
	}

	@Override
	public void receiveSynchMessage(SynchConnection connection, SynchMessage m) {
		if (m instanceof PropertyChangeMessage) {
			PropertyChangeMessage pcm = (PropertyChangeMessage) m;
			String propertyName = pcm.getPropertyName();
			Object newValue;
			// A value that can't be read back is dropped, not applied as null.
			try {
				newValue = pcm.getNewValue();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}

			// Indexed changes go to the indexed model call together with their index; every other
			// property change is applied by name alone.
			if (pcm instanceof IndexedPropertyChangeMessage) {
				int index = ((IndexedPropertyChangeMessage) pcm).getIndex();
				observingModel.indexedPropertyChangeFromSynchronizer(propertyName, newValue, index);
			} else {
				observingModel.propertyChangeFromSynchronizer(propertyName, newValue);
			}
		} else if (m instanceof DataAddMessage) {
			DataAddMessage dam = (DataAddMessage) m;
			// A ConcurrentAddException or an entity that can't be read back is printed and that
			// entity is skipped; processing of messages goes on.
			try {
				observingModel.dataAddFromSynchronizer(dam.getData());
			} catch (ConcurrentAddException | IllegalStateException e) {
				e.printStackTrace();
			}
		} else if (m instanceof DataRemoveMessage) {
			DataRemoveMessage drm = (DataRemoveMessage) m;
			observingModel.dataRemoveFromSynchronizer(drm.getKey());
		} else if (m instanceof SynchCompleteMessage) {
			SynchCompleteMessage scm = (SynchCompleteMessage) m;

			// transfer all data
			// at first delete all recognized data
			for (HyveData d : observingModel.getEntities()) {
				// Existing entities are removed first so that the model ends up holding only the
				// leader's set.
				observingModel.dataRemoveFromSynchronizer(d.getKey());
			}

			// add the received data
			for (HyveData d : scm.getAllEntities()) {
				// A ConcurrentAddException skips that entity, and the remaining entities are still
				// added.
				try {
					observingModel.dataAddFromSynchronizer(d);
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
		} else if (m instanceof RequestSynchCompleteMessage) {
			// Followers ignore the request; the reply names the requester's source node as its
			// target.
			if (observingModel.isLeading()) {
				sendSynchCompleteMessage(((RequestSynchCompleteMessage) m).getSourceNode());
			}
		}
	}

	private void sendSynchCompleteMessage(String targetNode) {
		Collection<HyveData> alldata = observingModel.getEntities();
		connection.send(new SynchCompleteMessage(targetNode, alldata));
	}

	@Override
	public void onPropertyChange(String propertyname, Object newValue) {
		PropertyChangeMessage pcm = new PropertyChangeMessage(propertyname, newValue);

		// Only Transformation values are flagged with setFast; other values go out as plain
		// property change messages.
		if (newValue != null && newValue instanceof Transformation) {
			pcm.setFast();
		}
		connection.send(pcm);
	}

	@Override
	public void onIndexedPropertyChange(String propertyname, Object newValue, int index) {
		IndexedPropertyChangeMessage msg = new IndexedPropertyChangeMessage(propertyname, newValue,
				index);
		connection.send(msg);
	}

	@Override
	public boolean isDataModelFollowing() {
		// Reported as the inverse of the model's isLeading.
		return !observingModel.isLeading();
	}
}
