package com.quavelin.hyve3d.network.interconnection;

import com.jme3.network.serializing.Serializable;

/**
 * This is how the 3D-Scene is travelling around in the network.
 */
@Serializable
public class HisSceneMemento {
	/**
	 * The whole scene travels as one compressed XML document. toString reports only its byte
	 * length.
	 */
	public byte[] compressedBytesOfHis3dSceneXMLDocument;

	@Override
	public String toString() {
		// Dereferences the array, so a memento whose bytes were never set throws
		// NullPointerException here.
		return "HisSceneMemento [size of compressedBytesOfHis3dSceneXMLDocument="
				+ compressedBytesOfHis3dSceneXMLDocument.length
				+ "]";
	}
}
