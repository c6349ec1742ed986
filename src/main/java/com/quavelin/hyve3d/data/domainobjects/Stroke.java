/*
 * Holds a drawn stroke as points keyed by consecutive integer indices in a TreeMap, plus color,
 * style, base thickness, selection flags and the transformation kept by Node. Each setter reports
 * the old and new value through fireChange or fireIndexedChange, and appending a point goes
 * through setPoint, so it is reported as an indexed "point" change. Scene positions come from
 * applying the transformation's scale, then its rotation, then its position to each stored point.
 * Copies get a fresh id, a copied transformation and a new map holding the same point objects.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Model for a stroke with position, tangents and pressure values.
 */
@Serializable
public class Stroke extends Node implements CopyAble {

	private static final long serialVersionUID = 1710361484008405595L;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode())
				+ " [id=" + id + "]";
	}

	private UUID id;
	private ColorRGBA color;
	private Ink.Style style;
	/**
	 * Keys are expected to run from 0 to size-1 with no gaps, since addStrokePoint derives both
	 * the next key and the previous point from the size.
	 */
	private TreeMap<Integer, StrokePoint> points;
	private float thickness;
	private boolean isSelected = false;
	private boolean isSelectable = true;

	/**
	 * Builds the key from "Stroke" alone and leaves the id, the ink values, the transformation and
	 * the point map unset.
	 */
	public Stroke() {
		super(DataModelKey.createWithKeyParts("Stroke"));
	}

	public Stroke(UUID id, Ink ink, Transformation trf) {
		super(DataModelKey.createWithKeyParts("Stroke", id.toString()));
		this.id = id;
		this.color = ink.getColor();
		this.style = ink.getStyle();
		this.transformation = trf;
		points = new TreeMap<Integer, StrokePoint>();
		this.thickness = ink.getBaseThickness();
	}

	public ColorRGBA getColor() {
		return color;
	}

	public void setColor(ColorRGBA color) {
		ColorRGBA oldValue = this.color;
		this.color = color;
		fireChange("color", oldValue, this.color);
	}

	public Ink.Style getStyle() {
		return style;
	}

	public void setStyle(Ink.Style style) {
		Ink.Style oldValue = this.style;
		this.style = style;
		fireChange("style", oldValue, this.style);
	}

	/**
	 * Fires "selected" only on an actual change, while setIsSelectable and the color and style
	 * setters fire even when the value stays the same.
	 */
	public void setSelected(boolean b) {
		boolean old = isSelected;
		if (old != b) {
			this.isSelected = b;
			this.fireChange("selected", old, this.isSelected);
		}
	}

	public boolean getSelected() {
		return isSelected;
	}

	public void setIsSelectable(boolean isSelectable) {
		boolean old = this.isSelectable;
		this.isSelectable = isSelectable;
		fireChange("isSelectable", old, this.isSelectable);
	}

	public boolean getIsSelectable() {
		return isSelectable;
	}

	@Override
	public UUID getId() {
		return id;
	}

	public StrokePoint getPoint(int propertyIndex) {
		return points.get(propertyIndex);
	}

	public void setPoint(int index, StrokePoint point) {
		StrokePoint old = points.get(index);
		points.put(index, point);
		fireIndexedChange("point", index, old, point);
	}

	/**
	 * Appends the {@link StrokePoint} to the end of the points list and also sets its tangent if it
	 * is not the first point of the spline.
	 */
	public void addStrokePoint(StrokePoint p) {
		// Example: with points at keys 0 and 1, the new point takes key 2 and its tangent is the
		// normalized difference from point 1; a first point gets no tangent here.
		int nextIndex = points.values().size();
		if (nextIndex > 0) {
			Vector3f tangent = p.getPoint3d().subtract(points.get(nextIndex - 1).getPoint3d())
					.normalizeLocal();
			p.setTangent(tangent);
			// The first point has no predecessor, so when the second point arrives point 0 takes
			// the same tangent; for example, (0,0,0) followed by (3,4,0) gives both points
			// (0.6,0.8,0).
			if (nextIndex == 1) {
				points.get(0).setTangent(tangent);
			}
		}

		setPoint(nextIndex, p);
	}

	public int getNumberOfPoints() {
		return points.values().size();
	}

	public ArrayList<StrokePoint> getAllPoints() {
		return new ArrayList<StrokePoint>(points.values());
	}

	public float getBaseThickness() {
		return thickness;
	}

	public List<Stroke3DPoint> getPointsInSceneCoordinates() {
		List<Stroke3DPoint> result = new ArrayList<Stroke3DPoint>(getNumberOfPoints());
		Transformation st = getTransformation();
		int i = 0;
		for (StrokePoint p : getAllPoints()) {
			Stroke3DPoint p3d = new Stroke3DPoint();
			p3d.orientation = st.getRotation();
			p3d.pressure = p.getPressure();
			// The point is cloned so that multLocal doesn't alter the stored point. Example: the
			// point (1,0,0) with scale 2, identity rotation and position (0,5,0) ends at (2,5,0).
			Vector3f pos2d3d = p.getPoint3d().clone();
			pos2d3d.multLocal(st.getScale());
			pos2d3d = st.getRotation().mult(pos2d3d).add(st.getPosition());
			p3d.position = pos2d3d;
			// Counts in ascending key order, because the values of a TreeMap iterate that way.
			p3d.indexInStroke = i++;

			result.add(p3d);
		}

		return result;
	}

	public Vector3f calculateSceneCoordinates(StrokePoint p) {
		Vector3f pos2d3d = Vector3f.NAN;
		Transformation st = getTransformation();
		pos2d3d = p.getPoint3d().clone();

		pos2d3d.multLocal(st.getScale());
		pos2d3d = st.getRotation().mult(pos2d3d).add(st.getPosition());

		return pos2d3d;
	}

	@Override
	public HyveData createCopy() {
		UUID id = UUID.randomUUID();
		return createCopy(id);
	}

	@Override
	public HyveData createCopy(UUID idForCopy) {
		Ink ink = new Ink(getColor(), getStyle(), getBaseThickness());
		Transformation trf = getTransformation().copy();
		Stroke copy = new Stroke(idForCopy, ink, trf);
		// The new map copies the key-to-point entries but not the StrokePoint objects, so both
		// strokes hold the same points; the selection flags start at their defaults.
		copy.points = new TreeMap<Integer, StrokePoint>(points);
		return copy;
	}
}
