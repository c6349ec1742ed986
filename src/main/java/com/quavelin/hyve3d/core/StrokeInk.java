/*
 * Describes how a stroke is drawn: color, thickness, pressure factor and one of three rendering
 * styles. Factories and createCopyOf build inks; the getters and setters share the stored objects
 * and do not copy them.
 */
package com.quavelin.hyve3d.core;

import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

@Serializable
public class StrokeInk {	
	/**
	 * Stroke3DJmeVisualization attaches a different rendering for each of these three values.
	 */
	public enum StrokeStyle{
		TriangleStrokeTube,
		Line,
		RectangleStrokeTube
	}
	
	/**
	 * A new ink is yellow, 2 thick, with pressure factor 3 and the TriangleStrokeTube style,
	 * unless a factory overrides these.
	 */
	private ColorRGBA color = ColorRGBA.Yellow;
	private float thickness = 2;
	private float pressureFactor = 3f;
	private StrokeStyle style = StrokeStyle.TriangleStrokeTube;
	
	public static StrokeInk createCopyOf(StrokeInk original){
		StrokeInk copy = new StrokeInk();
		copy.thickness = original.getThickness();
		// The color is cloned, so changing the copy's color object leaves the original alone.
		copy.color = original.getColor().clone();
		copy.style = original.getStyle();
		copy.pressureFactor = original.getPressureFactor();
		return copy;
	}
	
	public StrokeStyle getStyle() {
		return style;
	}
	
	@Override
	public StrokeInk clone(){
		return createCopyOf(this);
	}
	
	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}
	

	public ColorRGBA getColor() {
		// Returns the stored object, so changing it in place changes this ink.
		return color;
	}

	public void setColor(ColorRGBA color) {
		this.color = color;
	}

	public static StrokeInk createDefaultProjectionInk() {
		StrokeInk i = new StrokeInk();
		// The shared LightGray constant is cloned before the alpha is set to 0.6, so that constant
		// stays unchanged.
		i.color = ColorRGBA.LightGray.clone();
		i.color.a = 0.6f;
		i.thickness = 5f;
		return i;
	}

	public static StrokeInk createWithThicknessAndColor(float thickness, ColorRGBA color, StrokeStyle style) {
		StrokeInk i = new StrokeInk();
		// The caller's color is cloned. The pressure factor keeps its default of 3.
		i.color = color.clone();
		i.thickness = thickness;
		i.style = style;
		return i;
	}

	public static StrokeInk createWithThicknessAndColor(float thickness, ColorRGBA color) {
		StrokeInk i = new StrokeInk();
		i.color = color.clone();
		i.thickness = thickness;
		i.style = StrokeStyle.TriangleStrokeTube;
		return i;
	}

	public void setStyle(StrokeStyle style) {
		this.style = style;
	}

	public float getPressureFactor() {
		return pressureFactor;
	}

	public void setPressureFactor(float pressureFactor) {
		this.pressureFactor = pressureFactor;
	}

	
}
