/*
 * Keeps configurations keyed by satellite id and passes their changes on to its ChangeListeners.
 * put stores an entry, subscribes the set to that configuration's property events and notifies
 * every listener. Later property events from a stored configuration arrive in propertyChange,
 * which notifies the listeners again and reports the configuration's current id.
 */
package com.quavelin.hyve3d.satellitecenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SatelliteClientConfigurationSet implements PropertyChangeListener {
	
	public interface ChangeListener {
            public void hasChanged(SatelliteClientConfigurationSet configurationSet, String satelliteId, SatelliteClientConfiguration configuration); 		
	}
	
	private Set<ChangeListener> listener = new HashSet<ChangeListener>();
	private Map<String, SatelliteClientConfiguration> confs = new HashMap<String, SatelliteClientConfiguration>();
	
	public SatelliteClientConfigurationSet(Set<SatelliteClientConfiguration> configs) {
		for ( SatelliteClientConfiguration c : configs ) {
			// Each configuration is keyed by its own id at construction. Of two with the same id,
			// only the one the given Set iterates last is kept, and no listener exists yet to be
			// told.
			put(c.getSatelliteId(), c);
		}
	}

	public SatelliteClientConfiguration get(String satelliteId) {
		return confs.get(satelliteId);
	}
	
	public void put(String satelliteId, SatelliteClientConfiguration satelliteConfig) {
		SatelliteClientConfiguration previous = confs.put(satelliteId, satelliteConfig);
		// The set subscribes to a configuration unless the same object was already stored
		// under this id; a replaced configuration is unsubscribed.
		if ( previous != null && previous != satelliteConfig ) previous.removePropertyChangeListener(this);
		if ( previous != satelliteConfig ) satelliteConfig.addPropertyChangeListener(this);
		// Listeners are told on every put, including when the same object is stored again under
		// the same id.
		for ( ChangeListener l : listener ) {
			l.hasChanged(this, satelliteId, satelliteConfig);
		}
	}
	
	public void addChangeListener(ChangeListener l) {
		listener.add(l);
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if ( pce.getSource() instanceof SatelliteClientConfiguration ) {
			SatelliteClientConfiguration conf = (SatelliteClientConfiguration)pce.getSource();			
			// containsValue scans the values using equals. The id passed on is the one the
			// configuration holds now, which differs from its map key after setSatelliteId.
			if ( confs.containsValue(conf) ) {
				String satelliteId = conf.getSatelliteId();
				for ( ChangeListener l : listener ) {
					l.hasChanged(this, satelliteId, conf);
				}
			}
		}
	}	
}
