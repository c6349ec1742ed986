package com.quavelin.hyve3d.scenemanipulation;

/**
 * A brailer shaped as a rectangle of the given width and height, centred on its position and
 * lying in the plane of its rotation. {@link BrailedVolume} extends its volume with one such
 * rectangle per significant pose.
 */
public class RectangleBrailer extends Brailer {

	private float width;
	private float height;

	public RectangleBrailer() {
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
