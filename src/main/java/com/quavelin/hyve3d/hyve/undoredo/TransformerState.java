/*
 * Empty serializable base type; commands hold before and after values of it, and
 * DrawingAreaTransformerState extends it with fields.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

@Serializable
public class TransformerState implements java.io.Serializable {

	private static final long serialVersionUID = 4878647665288186095L;

	public TransformerState() {
	}

}
