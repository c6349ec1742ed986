/*
 * Asks to save or load a scene, carrying the action and the scene storage. Neither constructor
 * sets a value type, so getValueType returns null for this message.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.HisSceneStorage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class LoadOrSaveHisSceneMessage extends HisControllerMessage {
	
	public enum Action {
		SAVE,
		LOAD
	}
	
	private Action action;
	private HisSceneStorage storage;
	
	public LoadOrSaveHisSceneMessage()
	{}
	
	public LoadOrSaveHisSceneMessage(Action action, HisSceneStorage storage) {
		this.action = action;
		this.storage = storage;
	}
	
	public HisSceneStorage getStorage() {
		return storage;
	}
	
	public Action getAction() {
		return action;
	}

}
