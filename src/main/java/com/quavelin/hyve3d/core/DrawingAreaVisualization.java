package com.quavelin.hyve3d.core;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

/**
 * Defines the required functions to visualize a {@link DrawingArea}, e.g. as a Quad or 3D
 * Cylinder, and observe and react to changes of {@link com.quavelin.hyve3d.network.interconnection.HisDrawingArea} data.
 */
public interface DrawingAreaVisualization extends HisDrawingAreaListener {

    /**
     * Defaults for the values keyed by VisualizationDefaultValueType. Fields in an interface are
     * always public, static and final, so these are shared constants.
     */
    static final float defaultTransparency = 0.8f;
    static final float defaultCursorSizeFactor = 0.35f;
    static final float defaultBorderSizeFactor = 0.2f;
    
    /**
     * Keys for setDefaultValue. Each constant matches one of the default fields above.
     */
    static enum VisualizationDefaultValueType {
        Transparency, CursorSizeFactor, BorderSizeFactor;
    }
    

	/**
	 * (Re-)sets the rotation of the visualization.
	 * 
	 * @param newRot
	 */
	void setRotation(Quaternion newRot);

	/**
	 * Sets the rotation of the visualization.
	 * 
	 * @param newRot
	 *            the rotation to set
	 * @param pivotPointTranslationAfterRotation
	 *            translation of the pivot point after the rotation
	 */
	void setRotation(Quaternion newRot, Vector2f pivotPointTranslationAfterRotation);

	/**
	 * Sets the rotation of the visualization.
	 * 
	 * @param rotationToSet
	 *            the rotation to set
	 * @param pivotPointTranslationAfterRotation
	 *            translation of the pivot point after the rotation
	 * @param translationShift
	 *            shift of the resulting translation.
	 */
	void setRotation(Quaternion rotationToSet, Vector2f pivotPointTranslationAfterRotation, Vector2f translationShift);

	/**
	 * Sets an absolute position, unlike the move overloads, which add to the current translation.
	 */
	void setTranslation(Vector3f translation);

	Vector3f getTranslation();

	/**
	 * adds the given shift to the current translation in the visualisation
	 * 
	 * @param translation
	 */
	void move(Vector2f translation);

	/**
	 * adds the given shift to the current translation in the visualization
	 * 
	 * @param translationShift
	 */
	void move(Vector3f translationShift);

	/**
	 * moves the visualization along the local drawing direction axis
	 * 
	 * @param translation
	 */
	void move(float translation);

	void setDrawAreaLabelText(String label);

	void setFrameColor(ColorRGBA color);

	void setFrameRect(FrameRect rect);

	void setCursorPointPosition(Vector2f vector2f);

	void setTabletVisibility(boolean newIsTabletVisible);

	/**
	 * 
	 * @param pointOnDrawArea
	 *            a 2d point in [-1,1]x[-1,1] coord sys of draw area
	 * @return a point in scene based on global scale and current scale vectors.
	 */
	Vector3f getScenePositionOfPointOnDrawArea(Vector2f pointOnDrawArea);

	public void camRigRotationHasChanged(Quaternion newCamRigRotation);
	
	public void compassHeadingHasChanged(Quaternion newCompassHeading);

	public void camRigPositionHasChanged(Vector3f newCamRigPosition);

	public void setIsRemoteVisualization(boolean isLocalDrawingAreaOfUs);

	public void setIgnoreCamRigUpdates(boolean ignoreUpdates);
	
	/**
	 * The value is typed Object, so the signature does not tie its type to the key. Callers and
	 * implementations must agree on the type for each key.
	 */
	public void setDefaultValue(VisualizationDefaultValueType name, Object value);
}
