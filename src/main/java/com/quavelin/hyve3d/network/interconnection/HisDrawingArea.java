package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.core.HisDrawingAreaListener;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.util.UUID;

/**
 * Shared view of a drawing area across nodes. Its state leaves as a DrawingAreaStateMemento
 * through getMemento and is applied on another node through adaptTo.
 */
public interface HisDrawingArea {

	/**
	 * Read side of applyTransformation. It returns the area's current move, scale and rotation.
	 */
	public DrawingAreaTransformation getTransformation();

	/**
	 * Apply a transformation to the current drawing area which moves, scales
	 * and / or rotates its content
	 * 
	 * @param transformationToApply
	 */
	public void applyTransformation(DrawingAreaTransformation transformationToApply);

	/**
	 * The id is has to be a constant value accross the network because it is
	 * used to search for drawing area which are local representations of the
	 * HisDrawingArea on the network.
	 * 
	 * @return
	 */
	public UUID getID();

	public UUID getIdeationSpaceId();

	public DrawingAreaStateMemento getMemento();

	public String getLabelText();

	public ColorRGBA getFrameColor();

	/**
	 * The listener type is HisDrawingAreaListener, not SceneObserver.
	 */
	public void registerListener(HisDrawingAreaListener listener);

	/**
	 * As the name suggest this method adapts to the given Memento. This
	 * includes the strokes which have to be added/removed through this
	 * operation.
	 * 
	 * @param memento
	 */
	public void adaptTo(DrawingAreaStateMemento memento);

	/**
	 * The drawing area can be added into an IdeationSpace. This link should be
	 * known to the drawing area.
	 * 
	 * @param dIdeationSpace
	 */
	void setOwningIdeationSpace(IdeationSpace dIdeationSpace);

	public void hide();

	public void show();

	/**
	 * Takes the flag as given; no getter is declared.
	 */
	void setKeepAlignmentDuringCameraRotation(boolean b);

	public Vector3f getPosition();

}
