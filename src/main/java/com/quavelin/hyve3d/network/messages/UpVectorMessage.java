/*
 * Wraps a Vector3f as a distinct up-vector message type; storage and printing are inherited
 * unchanged.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class UpVectorMessage extends Vector3fMessage {

	public UpVectorMessage(Vector3f upVector) {

		super(upVector);
	}

	public UpVectorMessage() {
		super();
	}
	
	
}
