/*
 * Serializable description of how a stroke is drawn: its color, its style, a base thickness and a
 * pressure factor. The chained constructors fill in defaults of thickness 1 and pressure factor 2.
 * Only the pressure factor can be changed after construction.
 */
package com.quavelin.hyve3d.data.valueobjects;

import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Ink implements java.io.Serializable {
	private static final long serialVersionUID = -7644059279602010422L;

	public enum Style {
		LINE, // thin lines
		FACE // planar brush strokes
	};

	private ColorRGBA color;
	private Style style;
	private Float baseThickness;
	private Float pressureFactor;

	/**
	 * Leaves every field null.
	 */
	public Ink() {
	};

	public Ink(ColorRGBA color, Style style) {
		this(color, style, 1f);
	}

	public Ink(ColorRGBA color, Style style, Float baseThickness) {
		this(color, style, baseThickness, 2f);
	}

	public Ink(ColorRGBA color, Style style, Float baseThickness, Float pressureFactor) {
		this.color = color;
		this.style = style;
		this.baseThickness = baseThickness;
		this.pressureFactor = pressureFactor;
	}

	/**
	 * Unboxes the stored Float, so a thickness must have been set through a constructor before
	 * this is called.
	 */
	public float getBaseThickness() {
		return this.baseThickness;
	}

	public ColorRGBA getColor() {
		return this.color;
	}

	public Style getStyle() {
		return this.style;
	}

	/**
	 * Unboxes the stored Float, so it needs a pressure factor set by a constructor or the setter.
	 */
	public float getPressureFactor() {
		return this.pressureFactor;
	}

	public void setPressureFactor(Float pressureFactor) {
		this.pressureFactor = pressureFactor;
	}

}
