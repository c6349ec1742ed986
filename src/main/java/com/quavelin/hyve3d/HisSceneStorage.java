package com.quavelin.hyve3d;

import com.jme3.network.serializing.Serializable;

/**
 * Abstract class for any kind of (distributed) scene storages, so we have to
 * define where we can put the "scene".... can be a database connection, an url
 * or a file...
 * 
 * @see LocalFileScene
 * 
 */
@Serializable
public abstract class HisSceneStorage {

}
