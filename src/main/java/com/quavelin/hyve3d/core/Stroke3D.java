package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.network.interconnection.HisStroke;
import com.quavelin.hyve3d.network.interconnection.StrokeMemento;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Line;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A line representation of a sequence of points in 3d space with ink properties
 * defining the line's appearance
 *
 */
public class Stroke3D extends AbstractStroke implements HisStroke{

	private List<Stroke3DDataObserver> dataObserver = new ArrayList<Stroke3DDataObserver>();
	private List<Stroke3DPoint> strokePoints = new ArrayList<Stroke3DPoint>();
	private boolean keepInkInProjection = false;
	private boolean undoAble = true;
	private boolean deleteAble = true;
	private boolean saveAble = true;
	private boolean isRemote = false;
	/**
	 * Starts as the shared Vector3f.ZERO, so the pivot must only ever be replaced, never modified
	 * in place.
	 */
	private Vector3f pivotInSceneSpace = Vector3f.ZERO;
	private Transformation transformation = new Transformation();
	private Quaternion strokeOrientation;
	/**
	 * Stays a NaN box until the first point is added or recalculateBounds runs; an empty stroke
	 * reports NaN bounds.
	 */
	private AABBox bounds = new AABBox(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);

	public Stroke3D(float thickness, ColorRGBA color) {
		this(StrokeInk.createWithThicknessAndColor(thickness, color));
	}

	/** Create a stroke with a non-standard stroke style.
	 * @param aStyle
	 */
	public Stroke3D(Float thickness, ColorRGBA color, StrokeInk.StrokeStyle aStyle) {
		this(StrokeInk.createWithThicknessAndColor(thickness, color, aStyle));
	}

	public Stroke3D(StrokeInk ink) {
		this.setInk(ink);
	}

	/**
	 * A fallback ink is set first and then replaced by the memento's ink. Points are taken without
	 * copying. Bounds are left NaN.
	 */
	public Stroke3D(StrokeMemento strokeMemento) {
		this.id = new StrokeId(strokeMemento.id);
		this.setInk(StrokeInk.createWithThicknessAndColor(1.f, ColorRGBA.Pink));
		this.setInk(strokeMemento.ink);
		this.strokePoints = strokeMemento.strokePoints;
	}

	public void registerDataObserver(Stroke3DDataObserver observer){
		dataObserver.add(observer);
	}

	public void removeDataObserver(Stroke3DDataObserver observer){
		dataObserver.remove(observer);
	}

	/**
	 * @param p
	 *            a 3D-point to add to stroke geometry
	 */
	@Override
	public void addPoint(Stroke3DPoint p) {
		
		//if no orientation was set yet, apply the stroke orientation as soon
		//as it can be calculated from the overall stroke geometry
		if(p.orientation.equals(Quaternion.ZERO)){
			// Once computed, the orientation is cached and reused for all later points. It needs
			// at least three existing points, so the first three keep ZERO until
			// reCalculateOrientation. A null result, meaning collinear points, is retried on the
			// next add.
			if(strokeOrientation != null){
				p.orientation = strokeOrientation;
			}else{
				if(strokePoints.size() > 2){
					Quaternion q = calcBestStrokeOrientation();
					if(q != null){
						p.orientation = q;
						strokeOrientation = q;
					}
				}
			}
		}

		//update boundaries
		if(strokePoints.isEmpty()){
			// The first point replaces the NaN box. Later points only grow it.
			bounds = new AABBox(p.position.x, p.position.y, p.position.z, p.position.x, p.position.y, p.position.z);
		}else{
			bounds.resize(p.position.x, p.position.y, p.position.z);
		}
		strokePoints.add(p);
		if(dataObserver!=null){
			for (Stroke3DDataObserver o : dataObserver) {
				// The index passed to observers is always that of the point just appended.
				o.onPointAdded(this, strokePoints.size()-1);
			}
		}
	}

	private void recalculateBounds(){
		boolean first = true;
		for(Stroke3DPoint p : getPointsInSceneCoordinates()){
			if(first){
				bounds = new AABBox(p.position.x, p.position.y, p.position.z, p.position.x, p.position.y, p.position.z);
				first = false;
			}else{
				bounds.resize(p.position.x, p.position.y, p.position.z);
			}
		}
	}
	
	/**
	 * The x axis points from first to last, z is normal to the plane through the point farthest
	 * from that line, and y completes the frame. Example: first (0,0,0), last (2,0,0), farthest
	 * (1,1,0) gives axes x, y, z, the identity. Returns null when no interior point lies off the
	 * line.
	 */
	private Quaternion calcBestStrokeOrientation() {
		Stroke3DPoint first = strokePoints.get(0);
		Stroke3DPoint last = strokePoints.get(strokePoints.size()-1);

		Line l = new Line(first.position, last.position);
		float d = 0;
		int maxdistanceindex = 0;
		// Endpoints are skipped. With a strict comparison, the first of equally distant points
		// wins.
		for(int i = 1; i < strokePoints.size()-1; ++i) {
			float dist = l.distanceSquared(strokePoints.get(i).position);
			if(dist > d){
				d=dist;
				maxdistanceindex = i;
			}
		}

		if(maxdistanceindex != 0){

			Vector3f middle = strokePoints.get(maxdistanceindex).position;

			Vector3f[] axes = new Vector3f[3];
			axes[0] = last.position.subtract(first.position).normalize();
			axes[2] = axes[0].cross(middle.subtract(first.position)).normalize();
			axes[1] = axes[2].cross(axes[0]).normalize();

			Quaternion q = new Quaternion();
			q=q.fromAxes(axes);
			return q;
		}else{
			return null;
		}
	}
	
	/**
	 * Overwrites every point's orientation, including explicitly set ones. Does nothing when the
	 * points are collinear.
	 */
	public void reCalculateOrientation() {
		Quaternion o = calcBestStrokeOrientation();
		if(o != null){
			strokeOrientation = o;
			for (Stroke3DPoint sp : this.strokePoints) {
				sp.orientation = o;
			}
		}
	}
	/**
	 * To be called if the stroke is finished or no further points will be
	 * added.
	 */
	public void finish() {
		// Iterates over a copy so observers may unregister during the callback. The set also drops
		// duplicate registrations and gives no order.
		Set<Stroke3DDataObserver> observers = new HashSet<Stroke3DDataObserver>(dataObserver);
		if(dataObserver!=null){
			for (Stroke3DDataObserver o : observers) {
				o.onLastPointWasAdded(this);
			}
		}
	}

	/**
	 * @return whether during projection the ink of the stroke should be
	 *         considered
	 */
	public boolean keepInkInProjection() {
		return keepInkInProjection;
	}

	/**
	 * @param keepInkInProjection
	 *            whether during projection the ink of the stroke should be
	 *            considered
	 */
	public void setKeepInkInProjection(boolean keepInkInProjection) {
		this.keepInkInProjection = keepInkInProjection;
	}

	/**
	 * default value is true
	 *
	 * @return whether the stroke is supposed to support its temporary removal from
	 *         the 3d space
	 */
	public boolean isUndoAble() {
		return undoAble;
	}

	/**
	 * default value is true
	 *
	 * @param undoAble
	 *            the stroke is supposed to support its temporary removal from the
	 *            3d space
	 */
	public void setUndoAble(boolean undoAble) {
		this.undoAble = undoAble;
	}

	/**
	 * default value is true
	 *
	 * @return whether this stroke is supposed to be erasable if erasable objects
	 *         are searched
	 */
	public boolean isEraseAble() {
		// The erase flag is stored in deleteAble.
		return deleteAble;
	}

	/**
	 * default value is true
	 *
	 * @param erasingAllowed
	 *            whether this stroke is supposed to be erasable if erasable
	 *            objects are searched
	 */
	public void setEraseAble(boolean erasingAllowed) {
		this.deleteAble = erasingAllowed;
	}

	/**
	 * default value is true
	 *
	 * @return whether the stroke could be saved
	 */
	public boolean isSaveAble() {
		return saveAble;
	}

	/**
	 * default value is true
	 *
	 * @param saveable
	 *            whether the stroke could be saved
	 */
	public void setSaveAble(boolean saveable) {
		this.saveAble = saveable;
	}

	@Override
	public UUID getId() {
		return getStrokeId().getUUID();
	}


	@Override
	public StrokeMemento getMemento() {
		StrokeMemento m = new StrokeMemento();
		m.id = getId();
		List<Stroke3DPoint> strokePointCopys = new ArrayList<Stroke3DPoint>();
		// Points are stored in scene coordinates, so the transformation is baked in. A stroke
		// rebuilt from this memento has an identity transformation.
		for(Stroke3DPoint p : getPointsInSceneCoordinates()){
			strokePointCopys.add(p.copy());
		}
		
		m.strokePoints = strokePointCopys;
		// The memento holds the same ink object, not a clone.
		m.ink = this.ink;
		return m;
	}

	public boolean isRemoteStroke() {
		return isRemote;
	}

	public void setIsRemote(boolean b) {
		this.isRemote  = b;
	}

	@Override
	public void setVisibility(Boolean visibility) {
		setStatus(visibility? StrokeStatus.VISIBLE : StrokeStatus.INVISIBLE);
	}

	@Override
	public int getNumberOfPoints() {
		return strokePoints.size();
	}

	public Stroke3DPoint getStrokePoint(int pointIndex) {
		return strokePoints.get(pointIndex);
	}

	/**
	 * @return a list of all Stroke3DPoints of this stroke with transformations
	 *         applied (positions in scene space instead of stroke origin space)
	 */
	public List<Stroke3DPoint> getPointsInSceneCoordinates(){
		List<Stroke3DPoint> returnedPoints = new ArrayList<Stroke3DPoint>();
		for(Stroke3DPoint p : strokePoints){
			Stroke3DPoint c = p.copy();
			// Rotates about the pivot, then translates: R(p − pivot) + pivot + position. Example:
			// 90° about z, pivot 0, p (1,0,0), position (0,0,5) gives (0,1,5).
			c.position = transformation.getRotation().mult(c.position.subtract(pivotInSceneSpace)).add(this.pivotInSceneSpace);
			c.position.addLocal(transformation.getPosition());
			returnedPoints.add(c);
		}
		return returnedPoints;
	}


	public AABBox getAABBox() {
		return bounds;
	}
	
	private boolean selected = false;

	public void setSelected(boolean b) {
		// Same as b != selected, so observers are notified only on an actual change.
		if(!b == selected){
			selected = b;
			for (Stroke3DDataObserver l : dataObserver) {
				l.onSelectedStateChanged(this);
			}
		}
	}

	public boolean isSelected() {
		return selected;
	}

	private boolean selectable = true;
	/**
	 * Does not clear the selection or notify observers.
	 */
	public void setIsSelectable(boolean isSelectable) {
		selectable = isSelectable;
		
	}

	/**
	 * see also {@link #setIsSelectable(boolean)}
	 *
	 * @return whether the stroke is selectable and thus by user can be shown as selected 
	 */
	public boolean isSelectable(){
		return selectable;
	}

	/**
	 * The copy keeps the scene positions but has an identity transformation. Bounds must be
	 * recomputed because the memento constructor leaves them NaN. The flags are not copied.
	 */
	public Stroke3D createCopyWithRandomID() {
		
		StrokeMemento m = getMemento();
		
		m.id = UUID.randomUUID();
		
		Stroke3D copy = new Stroke3D(m);
		
		copy.recalculateBounds();
		
		return copy;
	}

	public Vector3f getPosition() {
		return transformation.getPosition();
	}

	@Override
	public void setPosition(Vector3f pos) {
		// The pivot is shifted by the same delta so rotation stays about the same point on the
		// stroke. Example: pivot (1,0,0) with position moving from 0 to (2,0,0) gives pivot
		// (3,0,0). Bounds are refreshed only through that pivot change, and onPivotChanged fires
		// before onPositionChanged.
		if(!pos.equals(transformation.getPosition())){
			Vector3f olpos = transformation.getPosition().clone();
			Transformation t = new Transformation(pos, transformation.getRotation());
			transformation = t;
			adaptPivot(olpos, transformation.getPosition());
			for (Stroke3DDataObserver l : dataObserver) {
				l.onPositionChanged(this);
			}
		}
	}

	private void adaptPivot(Vector3f oldPos, Vector3f newPos) {
		Vector3f pivotdiff = newPos.subtract(oldPos);
		setPivotInSceneSpace(this.pivotInSceneSpace.add(pivotdiff));
	}

	public Quaternion getRotation() {
		return transformation.getRotation();
	}

	public void setPivotInSceneSpace(Vector3f pivot){
		if(!this.pivotInSceneSpace.equals(pivot)){
			System.out.println(String.format("Stroke3D.setPivotInSceneSpace old=%s new=%s", this.pivotInSceneSpace, pivot));
			this.pivotInSceneSpace = pivot;
			this.recalculateBounds();
			for (Stroke3DDataObserver l : dataObserver) {
				l.onPivotChanged(this);
			}
		}
	}

	@Override
	public void setRotation(Quaternion q) {
		// Leaves the pivot unchanged, so the stroke rotates about its current pivot.
		if(!transformation.getRotation().equals(q)){
			Transformation t = new Transformation(transformation.getPosition(), q);
			transformation = t;
			recalculateBounds();
			for (Stroke3DDataObserver l : dataObserver) {
				l.onRotationChanged(this);
			}
		}
	}

	/**
	 * Example: pivot (3,0,0) at position (2,0,0) gives (1,0,0).
	 */
	public Vector3f getPivotInStrokeSpace(){
		return this.pivotInSceneSpace.subtract(this.getPosition());
	}
}
