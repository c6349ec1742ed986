/*
 * Contract for reading and changing the hyve's settings: a name, the ring and ellipse mask
 * properties, two named angles, the chosen rotation sensor, and a map of which cube map faces are
 * enabled.
 */
package com.quavelin.hyve3d.config;

import com.jme3.texture.TextureCubeMap;

import java.util.Map;

public interface ConfigurationAdapter {

    public String getHyveName();

    public void setHyveName(String hyveName);

    public RingMaskProperties getRingMaskProperties();

    public MaskProperties getEllipseMaskProperties();

    public NamedAngle getHydraControllerAttachmentAngle();

    public NamedAngle getNorthHeading();

    public NamedString getUsedRotationSensor();
    
    public Map<TextureCubeMap.Face, Boolean> getEnabledFaces();
    
    public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> enabledFaces);
}
