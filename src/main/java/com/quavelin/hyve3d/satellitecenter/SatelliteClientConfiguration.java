/*
 * Holds one satellite's id, name, paired controller index and frame color as an observable bean.
 * Each setter stores the new value and then calls fireChange with the property name and the old
 * and new values, so listeners such as SatelliteClientConfigurationSet can react. equals and
 * hashCode compare all four fields and treat null as a value of its own, so two configurations are
 * equal only when every field matches. Because getRegularFrameColor may fill in a missing color,
 * calling it can change the hash of a configuration whose color was null.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.config.SimpleBeanSupport;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.ColorRGBA;

public class SatelliteClientConfiguration extends SimpleBeanSupport {
	
	private String satelliteId;
	private String satelliteName;
	private Integer controllerIndex;
	private ColorRGBA regularFrameColor;
        
        @Override
        public int hashCode() {
            // Uses the usual factor-31 combination, and a null field adds 0. With all four fields
            // null the result goes 1, 31, 961, 29791 and ends at 923521.
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((controllerIndex == null) ? 0 : controllerIndex
                            .hashCode());
            result = prime
                    * result
                    + ((regularFrameColor == null) ? 0 : regularFrameColor
                            .hashCode());
            result = prime
                    * result
                    + ((satelliteId == null) ? 0 : satelliteId.hashCode());
            result = prime
                    * result
                    + ((satelliteName == null) ? 0 : satelliteName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Compares exact classes rather than using instanceof, so an instance of a subclass
            // never equals a plain configuration.
            if (getClass() != obj.getClass())
                return false;
            SatelliteClientConfiguration other = (SatelliteClientConfiguration) obj;
            if (controllerIndex == null) {
                if (other.controllerIndex != null)
                    return false;
            } else if (!controllerIndex.equals(other.controllerIndex))
                return false;
            if (regularFrameColor == null) {
                if (other.regularFrameColor != null)
                    return false;
            } else if (!regularFrameColor.equals(other.regularFrameColor))
                return false;
            if (satelliteId == null) {
                if (other.satelliteId != null)
                    return false;
            } else if (!satelliteId.equals(other.satelliteId))
                return false;
            if (satelliteName == null) {
                if (other.satelliteName != null)
                    return false;
            } else if (!satelliteName.equals(other.satelliteName))
                return false;
            return true;
        }

	public SatelliteClientConfiguration() {
            verbose = true;
	}
        
        public String getSatelliteName() {		
            return satelliteName;
	}
        
        public void setSatelliteName(String satelliteName) {
            String old = this.satelliteName;
            this.satelliteName = satelliteName;
            fireChange("satelliteName", old, this.satelliteName);
	}
	
	public String getSatelliteId() {
            return satelliteId;
	}
	
	public void setSatelliteId(String satelliteId) {
            String old = this.satelliteId;
            this.satelliteId = satelliteId;
            fireChange("satelliteId", old, this.satelliteId);
	}
	
	public void setPairedHydraControllerIndex(Integer index) {
		Integer old = this.controllerIndex;
		this.controllerIndex = index;
		// The event name follows the getter and setter, not the field controllerIndex, so
		// listeners must match on "pairedHydraControllerIndex".
		fireChange("pairedHydraControllerIndex", old, this.controllerIndex);
	}
	
	public Integer getPairedHydraControllerIndex() {
		return this.controllerIndex;
	}
	
	public ColorRGBA getRegularFrameColor() {
		// A missing color is made on the first read and then kept: a random color is made opaque
		// (alpha 1) and passed through ensureNotDarkerThan with 0.6, and later reads return that
		// same object. The field is set directly, so no change event fires for the generated
		// color.
		if (regularFrameColor == null) {
			regularFrameColor = ColorRGBA.randomColor();
			regularFrameColor.a = 1;
			regularFrameColor = MathUtils.ensureNotDarkerThan(0.6f, regularFrameColor);
		}
		
		return this.regularFrameColor;	
	}
	
	public void setRegularFrameColor(ColorRGBA color) {
		ColorRGBA old = regularFrameColor;
		this.regularFrameColor = color;
		fireChange("regularFrameColor", old, this.regularFrameColor);
	
	}
}
