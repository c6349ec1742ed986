/*
 * Declares the operations a client session exposes: compass and Hydra heading and visibility,
 * scene load and save, command execution, drawing-area and selection options, the ideation space's
 * identity, and access to its camera, visualizer, controller, scene and calibrator. It holds
 * signatures only; each implementing class defines what the calls do and in what order they may be
 * made.
 */
package com.quavelin.hyve3d.core.locations;

import com.quavelin.hyve3d.HisSceneStorage;
import com.quavelin.hyve3d.core.DrawingAreaController;
import com.quavelin.hyve3d.core.DrawingAreaVisualization;
import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.network.interconnection.HisScene;
import com.quavelin.hyve3d.network.interconnection.implementations.IdeationSpaceCamera;
import com.quavelin.hyve3d.network.interconnection.implementations.RemoteIdeationSpaceVisualizer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyve3d.scenemanipulation.SelectionModificationMode;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;

import java.util.UUID;

public interface HisClient{

    /**
     * Gives direct access to the Compass object, beside the separate getters and setters for its
     * visibility and heading.
     */
    public Compass getCompass();

    public boolean getCompassVisibility();

    public void setCompassVisibility(boolean visible);

    public float getCompassHeadingInDegrees();

    public void setCompassHeadingInDegrees(float angleInDegrees);

    public void changeCompassNorthHeadingByDegrees(float degrees);

    public boolean getHydraOrientationVisibility();

    public void setHydraOrientationVisibility(boolean visible);

    public float getHydraOrientationInDegrees();

    public void setHydraOrientationInDegrees(float degrees);

    public void changeHydraHeadingByDegrees(float degrees);

    public void setHydraControllerInvertedTrackingEnabled(int hydraId, boolean enabled);

    public void load(HisSceneStorage sceneToLoad);

    public void save(HisSceneStorage sceneToStore);

    public void performCommand(Command command);

    public void setPeriodicProjectionDuringDrawingAreaTransformationEnabled(boolean enabled);

    /**
     * The return type is a boxed Boolean, unlike getCompassVisibility, so the type permits a null
     * result.
     */
    public Boolean isPeriodicProjectionDuringDrawingAreaTransformationEnabled();

    public void setSelectionProcessVisualizationEnabled(boolean enabled);

    /**
     * Also a boxed Boolean, so callers that unbox it must allow for null.
     */
    public Boolean isSelectionProcessVisualizationEnabled();

    public void setAutomaticDrawingAreaOrientationAlignment(boolean enabled);

    /**
     * The value is an untyped Object, so nothing in this signature ties the value's class to the
     * given type key.
     */
    public void changeDrawingAreaDefaultValue(DrawingAreaVisualization.VisualizationDefaultValueType type, Object value);

    /**
     * Returns an Object, which callers have to cast to whatever class belongs to the given type
     * key.
     */
    public Object getDrawingAreaDefaultValue(DrawingAreaVisualization.VisualizationDefaultValueType type);

    public UUID getIdeationSpaceId();

    public String getIdeationSpaceName();

    public void setIdeationSpaceName(String name);

    public IdeationSpaceCamera getIdeationSpaceCamera();

    public RemoteIdeationSpaceVisualizer getRemoteSpaceVisualizer();

    public DrawingAreaController getDrawingAreaController();

    public HisScene getScene();

    public ProjectionCalibrator getProjectionCalibrator();

    public void setSimpleOrthogonalDrawingAreaSnappingEnabled(boolean enabled);

    public void setNavigationLeader(boolean mode);

    public void setSelectionModificationMode(SelectionModificationMode mode);

    public void setSceneElementVisibility(StaticSceneElementState.Element element, boolean visible);


}
