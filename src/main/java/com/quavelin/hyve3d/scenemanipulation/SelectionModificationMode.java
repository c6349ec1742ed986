/*
 * Chooses whether a selection gesture adds hit elements or removes them.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.jme3.network.serializing.Serializable;

@Serializable
public enum SelectionModificationMode {
    ADDSTROKE,
    REMOVESTROKE;
    
}
