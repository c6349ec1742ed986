/*
 * Couples one satellite device with one drawing area. It turns the satellite's change, navigation,
 * orbit, pull, selection and action callbacks into drawing-area poses, selection edits, undo/redo
 * history entries and messages sent back to the satellite. When a transformation mode begins,
 * snapshots of both the satellite and the drawing-area transformations are stored. Each later
 * satellite TRANSFORMATION change then recomputes the area pose from the satellite's motion since
 * that snapshot, constrained by the current transformation filter. Satellite rotations pass
 * through local-heading, north-compass and space-rotation corrections before use. A stroke
 * creation adapter and a command history must be supplied before pairing and before selection or
 * gesture-end events, since pairing reads the adapter's ink and getHistory throws without a
 * history.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.SatelliteObserver;
import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.TransformationOptions;
import com.quavelin.hyve3d.core.animation.Animation;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.core.animation.Animator;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandSetBackgroundImage;
import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.core.commands.StrokeModificationCommand;
import com.quavelin.hyve3d.data.CommandExecutorHelper;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.StrokeConverter;
import com.quavelin.hyve3d.hyve.undoredo.AbstractCommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.CommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformerState;
import com.quavelin.hyve3d.hyve.undoredo.Executable;
import com.quavelin.hyve3d.hyve.undoredo.ReleaseSelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.TransformerState;
import com.quavelin.hyve3d.network.ResourceProvider;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.scenemanipulation.SceneElementIntersectionVisualizer;
import com.quavelin.hyve3d.scenemanipulation.SceneElementSelector;
import com.quavelin.utils.Interpolation;
import com.quavelin.utils.ThreePerpendicularAxes;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 *
 * This is an adapter between one SatelliteScreen and one DrawingArea
 */
public class SatelliteDrawingAreaAdapter implements SatelliteObserver, Hyve.CompassListener, Transformable.TransformationChangedListener {

    /**
     * Sends a background-image command that carries no URL, then schedules a stroke projection 20
     * ms later through delayedUpdate. delayedUpdate cancels its pending timer, so several calls
     * inside that window collapse into a single projection. That projection also calls
     * orthoShootUpdate, which may request a new background image.
     */
    public void clearSatelliteScreen() {
        orthoShootClear();
        delayedUpdate();
    }

    /**
     * Chooses whose frame and regular frame color win at pairing. DrawingAreaIsLeading copies the
     * drawing area's values to the satellite, and any other value copies the satellite's values to
     * the drawing area.
     */
    public enum PairingDirection {

        DrawingAreaIsLeading, SatelliteIsLeading
    }

    private final Logger logger = Logger.getLogger(SatelliteDrawingAreaAdapter.class.getSimpleName());
    private final Hyve hyve;
    private DrawingArea drawingArea;
    private Hyve.DrawingAreaStrokeCreationAdapter sketcher;
    /**
     * Snapshot of the satellite transformation taken when a transformation session begins, and
     * cleared to null when it ends. While either reference is null,
     * updateDrawingAreaTransformationByRecalculation leaves the drawing area untouched.
     */
    private Transformation referenceSatelliteTransformation;
    private Transformation referenceDrawingAreaTransformation;
    /**
     * Its transformFilter selects the algorithm in calculateNewTransformation and the axes used by
     * onDrawingAreaMoveRequest. It is replaced whenever the satellite reports
     * TRANSFORMATIONOPTIONS.
     */
    private TransformationOptions currentTransformationOptions = new TransformationOptions();
    private final Satellite satellite;
    /**
     * Latest rotation of the north compass. satelliteRotationNorthCorrection multiplies it between
     * the local heading rotation and the satellite rotation.
     */
    private Quaternion compassRotation;
    /**
     * Rotation of the space transformable, refreshed in hasChanged. It rotates satellite
     * displacements in correctMoveVector, and it is the outermost factor of
     * satelliteRotationCorrection.
     */
    private Quaternion spaceRotation;
    private final Transformable spaceTransformAdapter;
    private final PairingDirection pairingDirection;
    private final StrokeProjector strokeProjector;
    private final SceneElementSelector selector;
    private SceneElementIntersectionVisualizer intersectionVisualizer;
    private final OrthoShooter orthoShooter;
    private AnimationTrigger animationtrigger;
    private AnimationPlayer animationPlayer;
    /**
     * Last satellite transformation reported through a TRANSFORMATION change. It is the "current"
     * input to each recalculation, including those started by move requests.
     */
    private Transformation currentSatelliteTransformation;

    /**
     * Both compasses are read and subscribed, and the space rotation is captured, before
     * satellite.registerObserver runs. This way the rotations that the correction methods multiply
     * are already set when satellite callbacks start. The local heading compass starts at angle 0,
     * so until it changes it adds no extra rotation. The sketcher is not set here; call
     * setStrokeCreationAdapter before any pairing.
     */
    public SatelliteDrawingAreaAdapter(Satellite sat, DrawingArea da, PairingDirection pairingDir, Hyve hyve, Hyve.Compass northHeading, Transformable spaceTransformAdapter, OrthoShooter orthoShooter, AnimationTrigger animationtrigger) {
        this.animationtrigger = animationtrigger;
        this.animationPlayer = new AnimationPlayer(this.animationtrigger);
        this.orthoShooter = orthoShooter;
        this.hyve = hyve;
        this.satellite = sat;
        this.drawingArea = da;
        this.pairingDirection = pairingDir;
        this.strokeProjector = new StrokeProjector();
        this.strokeProjector.setDrawingArea(drawingArea);
        this.selector = new SceneElementSelector(drawingArea);
        this.intersectionVisualizer = new SceneElementIntersectionVisualizer(this.drawingArea);
        this.northHeading = northHeading;
        this.compassRotation = northHeading.getRotation();
        northHeading.addListener(this);
        this.myHeading = hyve.new Compass(new NamedAngle("local Heading", 0f));
        this.myRotation = myHeading.getRotation();
        myHeading.addListener(this);
        this.spaceTransformAdapter = spaceTransformAdapter;
        spaceRotation = spaceTransformAdapter.getTransformation().getRotation().clone();
        spaceTransformAdapter.addChangeListener(this);
        satellite.registerObserver(this);
    }

    public DrawingArea getDrawingArea() {
        return drawingArea;
    }

    /**
     * Pairs with the direction given to the constructor.
     */
    @Override
    public void onBeginObserving(Satellite sat) {
        pairDrawingAreaAndSatellite(pairingDirection);
    }

    /**
     * The steps run in this order: the history is detached, then unPair removes the frame listener
     * from the area while the field still refers to it, and only then is the field cleared.
     * Callbacks that check for a null drawingArea then return early until connectDrawingArea is
     * called.
     */
    public void disconnectDrawingArea() {
        this.useHistory(null);
        unPairDrawingAreaAndSatellite();
        this.drawingArea = null;
    }

    /**
     * Points the sketcher, projector and selector at the new area and builds a fresh intersection
     * visualizer for it before pairing. The sketcher must already be set. No history is attached
     * here; call useHistory separately.
     */
    public void connectDrawingArea(DrawingArea drawingArea, PairingDirection pairingdir) {
        this.sketcher.setDrawingArea(drawingArea);
        this.strokeProjector.setDrawingArea(drawingArea);
        this.selector.setDrawingArea(drawingArea);
        this.intersectionVisualizer = new SceneElementIntersectionVisualizer(drawingArea);
        this.drawingArea = drawingArea;
        pairDrawingAreaAndSatellite(pairingdir);
    }

    /**
     * The listener is removed only if an area is connected, but the satellite is told of the
     * disconnect either way.
     */
    private void unPairDrawingAreaAndSatellite() {
        if (this.drawingArea != null) {
            this.drawingArea.removePropertyChangeListener("frame", frameListener);
        }
        satellite.onDrawingAreaDisconnect();
    }

    /**
     * A single listener instance is kept so that the remove and add calls during pairing match it
     * by identity, and repeated pairings leave only one registration.
     */
    private final PropertyChangeListener frameListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Assumes that the "frame" property always carries a FrameRect as its new value.
            FrameRect newDAFR = (FrameRect) evt.getNewValue();
            if (!satellite.getFrame().equals(newDAFR)) {
                satellite.setFrame(newDAFR);
            }
        }
    };

    /**
     * Does nothing without a connected area. After frame and color are copied in the chosen
     * direction, the name and connected id always flow from satellite to area. The sketcher's
     * current ink is then converted and sent as a StrokeInkMessage, and finally the satellite is
     * told it is connected. Because sketcher.getInk is called, pairing before
     * setStrokeCreationAdapter would fail.
     */
    private void pairDrawingAreaAndSatellite(PairingDirection direction) {
        if (this.drawingArea == null) {
            return;
        }
        logger.info("pairDrawingAreaAndSatellite with " + direction);
        // Keeps the satellite frame in step with later frame changes of the drawing area. The
        // equals check stops the frame from being set again on the satellite when the satellite's
        // own FRAME change has just set it. Pairing registers the listener once on the area being
        // paired, and unpairing removes it.
        drawingArea.removePropertyChangeListener("frame", frameListener);
        drawingArea.addPropertyChangeListener("frame", frameListener);
        switch (direction) {
            case DrawingAreaIsLeading:
                satellite.setFrame(this.drawingArea.getFrame());
                satellite.setRegularFrameColor(drawingArea.getRegularFrameColor());
                break;
            default:
                this.drawingArea.setFrame(satellite.getFrame());
                drawingArea.setRegularFrameColor(satellite.getRegularFrameColor());
                break;

        }
        this.drawingArea.setName(satellite.getName());
        this.drawingArea.setConnectedSatelliteId(satellite.getSatelliteId());
        Ink ink = sketcher.getInk();
        StrokeInkMessage inkMsg = StrokeInkMessage.fromStrokeInk(StrokeConverter.InkToStrokeInk(ink));
        satellite.sendMessage(inkMsg);
        satellite.onDrawingAreaConnect();
    }

    /**
     * Maps each kind of satellite change onto the drawing area. For TILTANGLE and SATELLITEMODE,
     * the value in old is read. Every change is ignored while no area is connected.
     */
    @Override
    public void onSomethingHasChanged(Satellite sat, Change what, Object old) {
        if (this.drawingArea == null) {
            return;
        }
        switch (what) {
            case TILTANGLE:
                // The Float carried in old is passed to hyve as the tilt angle in degrees.
                Float tiltAngleDeg = (Float) old;
                hyve.setTiltAngle(tiltAngleDeg);
                break;
            case SATELLITEMODE:
                // Leaving Navigation stops any running tilt. A failed cast is only printed, so the
                // rest of the mode handling still runs.
                try {
                    CommandChangeMode.SatelliteMode oldmode = (CommandChangeMode.SatelliteMode) old;
                    if (oldmode.equals(CommandChangeMode.SatelliteMode.Navigation)) {
                        navProxy.stopTilt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every mode change clears the detected hinge direction and zeroes the orbit
                // rotator's angle, so the next transformation session starts from no hinge and no
                // rotation.
                resetHingeDirection();
                if (drawingAreaRotator != null) {
                    drawingAreaRotator.restart();
                }
                // The transformation modes capture both references and make the area translucent,
                // which makes later TRANSFORMATION changes move it. Capturing the satellite
                // reference also requests a parallax effect. Editing and all other modes clear the
                // references, which cancels that effect. SelectionTransformation and Editing show
                // a magenta temporary frame, and the other modes remove the temporary color.
                switch (sat.getCurrentMode()) {
                    case DrawingAreaTransformation:
                    case DrawingAreaTransformationWhileSelection:
                    case IpadCalibration:
                        orthoShootClear();
                        storeReferenceTransformationValues(sat);
                        storeReferenceTransformationValuesForDrawingArea(this.drawingArea);
                        this.drawingArea.setIsTransLucent(true);
                        satellite.setTemporaryFrameColor(null);
                        break;
                    case SelectionTransformation:
                        orthoShootClear();
                        storeReferenceTransformationValues(sat);
                        storeReferenceTransformationValuesForDrawingArea(this.drawingArea);
                        this.drawingArea.setIsTransLucent(true);
                        satellite.setTemporaryFrameColor(ColorRGBA.Magenta);
                        break;
                    case Editing:
                        orthoShootClear();
                        storeReferenceTransformationValues(null);
                        storeReferenceTransformationValuesForDrawingArea(null);
                        this.drawingArea.setIsTransLucent(false);
                        satellite.setTemporaryFrameColor(ColorRGBA.Magenta);
                        break;
                    // Navigation clears the background and then falls through into the default
                    // branch on purpose.
                    case Navigation:
                        orthoShootClear();
                    default:
                        satellite.setTemporaryFrameColor(null);
                        storeReferenceTransformationValues(null);
                        storeReferenceTransformationValuesForDrawingArea(null);
                        this.drawingArea.setIsTransLucent(false);
                        break;
                }
                // Drawing and Editing end by re-projecting strokes onto the satellite, which also
                // refreshes the background image.
                if (sat.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Drawing)
                        || sat.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Editing)) {
                    projectAndSendStrokes();
                }
                break;
            // Stores the new pose and, when the phantom setting is on, shows both the raw and the
            // corrected satellite orientation. It then recomputes the area pose if references
            // exist and checks for intersections at the new position.
            case TRANSFORMATION:
                currentSatelliteTransformation = sat.getTransformation();
                if (GlobalSettings.showSatelliteOrientationPhantomInDrawingArea) {
                    this.drawingArea.setSatelliteOrientation(currentSatelliteTransformation.getRotation());
                    this.drawingArea.setSatelliteOrientationCorrected(satelliteRotationCorrection(currentSatelliteTransformation.getRotation()));
                }
                updateDrawingAreaTransformationByRecalculation();
                checkForSketchOrGeometryIntersectionsAndVisualizeThem();
                break;
            case NAME:
                this.drawingArea.setName(sat.getName());
                break;
            case STATE:
                // Only PAUSED marks the area paused; any other state unpauses it.
                switch (sat.getCurrentState()) {
                    case PAUSED:
                        this.drawingArea.setIsPaused(true);
                        break;
                    default:
                        this.drawingArea.setIsPaused(false);
                        break;
                }
                break;
            case FRAME:
                FrameRect newFrame = sat.getFrame();
                this.drawingArea.setFrame(newFrame);
                break;
            // New options invalidate the detected hinge direction, so HINGE_AUTODETECT chooses
            // again from the next motion.
            case TRANSFORMATIONOPTIONS:
                this.currentTransformationOptions = sat.getTransformOptions();
                logger.info("currentTransformationOptions=" + currentTransformationOptions);
                resetHingeDirection();
                break;
            case REGULARFRAMECOLOR:
                this.drawingArea.setRegularFrameColor(sat.getRegularFrameColor());
                break;
            default:
                logger.info(what + " has changed in " + sat + " but was not processed in " + this);
        }
    }

    /**
     * Delegates to the visualizer, which connectDrawingArea rebuilds for each newly connected
     * area.
     */
    private void checkForSketchOrGeometryIntersectionsAndVisualizeThem() {
        intersectionVisualizer.checkForSketchOrGeometryIntersectionsAndVisualizeThem();
    }

    /**
     * Runs only while both references exist, that is, during a transformation mode or an open
     * selection transformation. The result replaces the area's transformation. Any pending manual
     * offset is consumed inside calculateNewTransformation.
     */
    private void updateDrawingAreaTransformationByRecalculation() {
        if (referenceSatelliteTransformation != null && referenceDrawingAreaTransformation != null) {
            Transformation newDaTrf = calculateNewTransformation(
                    currentSatelliteTransformation, referenceSatelliteTransformation,
                    referenceDrawingAreaTransformation, currentTransformationOptions);
            this.drawingArea.setTransformation(newDaTrf);
        }
    }

    /**
     * Sends a background-image command with no resource URL set.
     */
    private void orthoShootClear() {
        CommandSetBackgroundImage cmd = new CommandSetBackgroundImage();
        satellite.sendMessage(new CommandMessage(cmd));
    }
    /**
     * Ids of shot images that have been published, oldest first. Both the shot callback and
     * forgetOlderUsedResources access it while holding the lock on the list itself.
     */
    private List<String> usedResources = new ArrayList<String>();
    private boolean orthoShootEnabled = true;

    /**
     * Does nothing without a shooter or while ortho rendering is disabled. Otherwise it asks for a
     * shot at copies of the area's current transformation and frame. When the shot finishes, the
     * PNG bytes are stored under the shot id and the resource URL is sent to the satellite as the
     * new background. The id is then recorded, and older resources are released.
     */
    private void orthoShootUpdate() {
        if (orthoShooter != null && orthoShootEnabled) {
            OrthoShooter.FinishCallback callback = new OrthoShooter.FinishCallback() {

                @Override
                public void onFinishedShooting(String shootId, byte[] data) {
                    CommandSetBackgroundImage cmd = new CommandSetBackgroundImage();
                    ResourceProvider.get().setImagePng(shootId, data);
                    String url = ResourceProvider.get().getUrlForResource(shootId);
                    System.out.println(url);
                    cmd.setResourceUrl(url);
                    satellite.sendMessage(new CommandMessage(cmd));
                    synchronized (usedResources) {
                        usedResources.add(shootId);
                    }
                    forgetOlderUsedResources();
                }
            };
            String shootid = orthoShooter.shootAt(drawingArea.getTransformation().copy(), drawingArea.getFrame().getCopy(), callback);
            System.out.println("shootid=" + shootid);
        }
    }
    /**
     * At most this many recent shot ids stay published; older ones are passed to forget.
     */
    private int numResourcesKept = 20;

    /**
     * Removes ids from the front of the list until at most 20 remain. With 23 ids, the first three
     * are removed and forgotten. With 20 or fewer, forget is still called, but with an empty
     * array.
     */
    protected void forgetOlderUsedResources() {
        List<String> toForget = new ArrayList<>();
        synchronized (usedResources) {
            if (usedResources.size() > numResourcesKept) {
                while (usedResources.size() > numResourcesKept) {
                    toForget.add(usedResources.get(0));
                    usedResources.remove(0);
                }
            }
            ResourceProvider.get().forget(toForget.toArray(new String[toForget.size()]));
        }
    }

    /**
     * Projects strokes only if the satellite asks for them. Each stroke is limited to 500 points
     * before the satellite canvas is cleared and refilled. The background refresh is requested
     * either way.
     */
    private void projectAndSendStrokes() {
        if (strokeProjector == null) {
            return;
        }
        if (satellite.shouldReceiveProjectedStrokes()) {
            strokeProjector.project();
            List<Stroke2D> strokes = strokeProjector.getProjected();
            int maxAmountOfPointsInProjectedStroke = 500;
            List<Stroke2D> strokesWithMaximumAmountOfPoints = StrokeProjector.ensureStrokesConsistOfMaximumAmountOfPoints(strokes, maxAmountOfPointsInProjectedStroke);
            satellite.clearSatelliteCanvasAndShowStrokes(strokesWithMaximumAmountOfPoints);
        }
        orthoShootUpdate();
    }

    /**
     * Derives the area's new pose from the satellite's motion since the reference, according to
     * the transformation filter. The pending manual offset is taken and reset at the start. It is
     * added to the position for the rotation filters, RXYZ_TGXYZ, TXY and TZ. NOTHING, unknown
     * filters and a hinge not yet detected all leave result null, which falls back to the
     * reference pose.
     */
    private Transformation calculateNewTransformation(Transformation currentSatelliteTransformation, Transformation referenceSatelliteTransformation, Transformation referenceDrawingAreaTransformation, TransformationOptions currentTransformationOptions) {
        Vector3f moveChange;
        // Taking and zeroing the offset under the same lock that onDrawingAreaMoveRequest uses
        // means each queued move is consumed by one recalculation only.
        synchronized (positionChangeLock) {
            moveChange = positionChange;
            positionChange = Vector3f.ZERO;
        }
        Transformation result = null;
        switch (currentTransformationOptions.transformFilter) {
            case RY:
            case RX:
            case RZ:
                // Rotation filters keep the reference position plus the manual offset and ignore
                // satellite translation. The twist axis is the chosen local axis of the reference
                // area rotation. The satellite's rotation difference about that axis is
                // pre-multiplied onto the reference rotation.
                Vector3f position = referenceDrawingAreaTransformation.getPosition().add(moveChange);
                Quaternion rotation = referenceDrawingAreaTransformation.getRotation();
                ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(rotation);
                Vector3f twistAxis;
                switch (currentTransformationOptions.transformFilter) {
                    case RY:
                        twistAxis = axes.Y;
                        break;
                    case RX:
                        twistAxis = axes.X;
                        break;
                    default:
                        twistAxis = axes.Z;
                }
                // When this setting is on, both the reference and current satellite rotations pass
                // through the compass and space corrections before the twist is measured.
                boolean useCorrectionFirst = GlobalSettings.useSatelliteCorrectionInTwistCalculations;
                Quaternion diffTwist = MathUtils.calculateDifferenceTwist(useCorrectionFirst ? satelliteRotationCorrection(referenceSatelliteTransformation.getRotation()) : referenceSatelliteTransformation.getRotation(), useCorrectionFirst ? satelliteRotationCorrection(currentSatelliteTransformation.getRotation()) : currentSatelliteTransformation.getRotation(), twistAxis);
                Quaternion resultingRotation = diffTwist.mult(referenceDrawingAreaTransformation.getRotation());
                // Hinge flip for RY, checked only when the area's Z axis is more than about 0.1
                // degrees from world up. The turn-plane normal is the horizontal part of the
                // reference Z: a reference Z of (0,0,1) gives (0,0,1). If the new Z has a negative
                // dot product with it, a half turn about the new Z axis is pre-multiplied.
                if (currentTransformationOptions.transformFilter.equals(TransformationOptions.TransformationFilter.RY) && GlobalSettings.RotateBy180DegreesOnHingeTurn) {
                    if (axes.Z.angleBetween(Vector3f.UNIT_Y) > 0.0017453292f) {
                        boolean turn = false;
                        Vector3f normalOfMainRotationPlane = Vector3f.UNIT_Y.cross(axes.Z);
                        Vector3f normalOfTurnPlane = normalOfMainRotationPlane.cross(Vector3f.UNIT_Y);
                        ThreePerpendicularAxes axesNew = MathUtils.getQuaternionAxes(resultingRotation);
                        if (axesNew.Z.dot(normalOfTurnPlane) < 0f) {
                            turn = true;
                        }
                        if (turn) {
                            Quaternion turnRotation = new Quaternion();
                            turnRotation.fromAngleAxis(FastMath.PI, axesNew.Z);
                            resultingRotation = turnRotation.mult(resultingRotation);
                        }
                    }
                }
                // With SnapDuringHinge, RY and RX results are snapped in 6-degree steps; RZ is not
                // snapped.
                boolean snap = false;
                if (GlobalSettings.SnapDuringHinge) {
                    if (currentTransformationOptions.transformFilter.equals(TransformationOptions.TransformationFilter.RY)) {
                        snap = true;
                    }
                    if (currentTransformationOptions.transformFilter.equals(TransformationOptions.TransformationFilter.RX)) {
                        snap = true;
                    }
                }
                if (snap) {
                    resultingRotation = MathUtils.snapSimple(resultingRotation, FastMath.PI * 6f / 180f);
                }
                result = new Transformation(position, resultingRotation);
                break;
            case NOTHING:
                break;
            // Full follow mode. The rotation is the corrected current satellite rotation itself,
            // not a difference, snapped in 8-degree steps. The position adds the satellite's
            // displacement since the reference, rotated by spaceRotation, plus the manual offset.
            // With an identity space rotation, a satellite move of (0,0,-0.2) moves the area by
            // the same vector.
            case RXYZ_TGXYZ:
                Vector3f move = currentSatelliteTransformation.getPosition().subtract(referenceSatelliteTransformation.getPosition());
                rotation = satelliteRotationCorrection(currentSatelliteTransformation.getRotation());
                rotation = MathUtils.snapSimple(rotation, FastMath.PI * 8f / 180f);
                move = correctMoveVector(move);
                position = referenceDrawingAreaTransformation.getPosition().add(move).add(moveChange);
                result = new Transformation(position, rotation);
                break;
            // Keeps only the displacement along the reference area's X and Y axes. With an
            // identity reference rotation, a move of (0.3,0.1,-0.5) shifts the area by
            // (0.3,0.1,0).
            case TXY:
                rotation = referenceDrawingAreaTransformation.getRotation();
                axes = MathUtils.getQuaternionAxes(rotation);
                move = currentSatelliteTransformation.getPosition().subtract(referenceSatelliteTransformation.getPosition());
                move = correctMoveVector(move);
                Vector3f changeX = move.project(axes.X);
                Vector3f changeY = move.project(axes.Y);
                position = referenceDrawingAreaTransformation.getPosition().add(changeX).add(changeY).add(moveChange);
                // Once an orbit gesture has created the rotator, the reference rotation is turned
                // about the area's Z axis by the rotator's angle. The area is set right away to
                // the reference position with that rotation, and the returned pose adds the
                // in-plane move.
                if (this.drawingAreaRotator != null) {
                    ThreePerpendicularAxes axesOfTheDrawingArea = MathUtils.getQuaternionAxes(referenceDrawingAreaTransformation.getRotation());
                    Quaternion rotationToApply = new Quaternion();
                    rotationToApply.fromAngleAxis(drawingAreaRotator.getAngleRad(), axesOfTheDrawingArea.Z);
                    Quaternion newRotationOfDrawingArea = rotationToApply.mult(referenceDrawingAreaTransformation.getRotation());
                    this.drawingArea.setTransformation(new Transformation(referenceDrawingAreaTransformation.getPosition(), newRotationOfDrawingArea));
                    result = new Transformation(position, newRotationOfDrawingArea);
                    break;
                }
                result = new Transformation(position, referenceDrawingAreaTransformation.getRotation());
                break;
            // Keeps only the displacement along the reference Z axis. With an identity reference
            // rotation, a move of (0.3,0.1,-0.5) shifts the area by (0,0,-0.5).
            case TZ:
                rotation = referenceDrawingAreaTransformation.getRotation();
                axes = MathUtils.getQuaternionAxes(rotation);
                move = currentSatelliteTransformation.getPosition().subtract(referenceSatelliteTransformation.getPosition());
                move = correctMoveVector(move);
                Vector3f change = move.project(axes.Z);
                position = referenceDrawingAreaTransformation.getPosition().add(change).add(moveChange);
                result = new Transformation(position, rotation);
                break;
            // Compares the X and Y axes of the reference and current satellite rotations. The
            // first time either axis tilts more than 15 degrees, the axis that moved more decides
            // the hinge. For example, X moving 20 degrees against Y moving 3 degrees picks RY,
            // because turning about Y swings X. Once chosen, the direction is kept until
            // resetHingeDirection, and each call recurses with options holding only that filter.
            case HINGE_AUTODETECT:
                useCorrectionFirst = GlobalSettings.useSatelliteCorrectionInTwistCalculations;
                rotation = useCorrectionFirst ? satelliteRotationCorrection(referenceSatelliteTransformation.getRotation()) : referenceSatelliteTransformation.getRotation();
                axes = MathUtils.getQuaternionAxes(rotation);
                Quaternion currentrotation = useCorrectionFirst ? satelliteRotationCorrection(currentSatelliteTransformation.getRotation()) : currentSatelliteTransformation.getRotation();
                ThreePerpendicularAxes axescurrent = MathUtils.getQuaternionAxes(currentrotation);
                float diffAngleX = Math.abs(axescurrent.X.angleBetween(axes.X));
                float diffAngleY = Math.abs(axescurrent.Y.angleBetween(axes.Y));
                if (HingeDirection == null && (diffAngleX > HingeThresholdAngle || diffAngleY > HingeThresholdAngle)) {
                    HingeDirection = (diffAngleX > diffAngleY ? TransformationOptions.TransformationFilter.RY : TransformationOptions.TransformationFilter.RX);
                    System.out.println("HingeDirection = " + HingeDirection);
                }
                if (HingeDirection != null) {
                    TransformationOptions trfOptions = new TransformationOptions();
                    trfOptions.transformFilter = HingeDirection;
                    return calculateNewTransformation(currentSatelliteTransformation, referenceSatelliteTransformation, referenceDrawingAreaTransformation, trfOptions);
                }
                break;
            default:
                logger.severe("no algorithm to calculate contstrained da placement with option: " + currentTransformationOptions.transformFilter);
        }
        // A null result leaves the area at its reference pose.
        if (result == null) {
            result = referenceDrawingAreaTransformation;
        }
        return result;
    }
    /**
     * 15 degrees in radians. Axis tilts below this do not choose a hinge direction.
     */
    private final static float HingeThresholdAngle = FastMath.PI * 15f / 180f;

    /**
     * Called on mode and option changes so that the next session detects its hinge again.
     */
    private void resetHingeDirection() {
        this.HingeDirection = null;
        System.out.println("HingeDirection = null");
    }
    private TransformationOptions.TransformationFilter HingeDirection = null;

    /**
     * Turns a satellite displacement into the space frame by rotating it with the space
     * transformable's rotation.
     */
    private Vector3f correctMoveVector(Vector3f move) {
        return spaceRotation.mult(move);
    }

    /**
     * Null clears the reference. Otherwise the area's transformation is stored through copy(), and
     * that snapshot stays the base of every recalculation until it is cleared.
     */
    private void storeReferenceTransformationValuesForDrawingArea(DrawingArea da) {
        if (da == null) {
            this.referenceDrawingAreaTransformation = null;
        } else {
            this.referenceDrawingAreaTransformation = da.getTransformation().copy();
        }
    }
    /**
     * Id of the parallax effect this adapter requested; non-null while one is active. A session
     * holds at most one.
     */
    private UUID parallaxEffectId = null;

    /**
     * Null clears the satellite reference and cancels the parallax effect, if there is one.
     * Otherwise it snapshots the satellite pose and, only when no effect is pending, requests one
     * seeded with the area's current transformation. Repeated begins therefore do not stack
     * effects. A drawing area must be connected when a satellite is passed.
     */
    private void storeReferenceTransformationValues(Satellite sat) {
        if (sat == null) {
            this.referenceSatelliteTransformation = null;
            if (parallaxEffectId != null) {
                hyve.cancelParallaxEffect(parallaxEffectId);
                parallaxEffectId = null;
            }
        } else {
            this.referenceSatelliteTransformation = sat.getTransformation().copy();
            if (parallaxEffectId == null) {
                ParallaxEffectParameters p = new ParallaxEffectParameters(this.drawingArea.getTransformation().copy());
                parallaxEffectId = hyve.requestParallaxEffect(this, p);
            }
        }
    }

    public StrokeProjector getStrokeProjector() {
        return this.strokeProjector;
    }

    /**
     * Must be called before any pairing: pairing reads this adapter's ink, and connectDrawingArea
     * calls its setDrawingArea.
     */
    public void setStrokeCreationAdapter(Hyve.DrawingAreaStrokeCreationAdapter sketcher) {
        this.sketcher = sketcher;
        this.satellite.setStrokeCreationAdapter(this.sketcher);
    }

    public StrokeCreationAdapter getStrokeCreationAdapter() {
        return this.sketcher;
    }

    /**
     * One navigation step. time is null for extrapolated steps until they are sent, and sent marks
     * steps already forwarded to hyve.
     */
    private class NavigationEvent {

        public Long time;
        public Vector3f direction;
        public boolean sent = false;

        public String toString() {
            return String.format("t=%s sent=%s dir=%s", this.time == null ? "null" : String.valueOf(this.time), String.valueOf(sent), this.direction == null ? "null" : String.valueOf(this.direction));
        }
    }

    /**
     * Collects navigation steps with their time gaps and derives distance, velocities and
     * accelerations lazily. add clears the calculated flag, and the next getter recomputes
     * everything.
     */
    public class AcceleratedMovement {

        private boolean calculated = false;
        private Vector3f avgStep = Vector3f.ZERO;
        private Vector3f firstStep = Vector3f.ZERO;
        private Vector3f lastStep = Vector3f.ZERO;
        private float totaldistance = 0f;
        private float averageVelocity = 0f;
        private float highestVelocity = 0f;
        private float highestAcceleration = 0f;
        private List<Vector3f> directions = new ArrayList<Vector3f>();
        private List<Float> timeDeltas = new ArrayList<Float>();
        private List<Float> velocities = new ArrayList<Float>();
        private List<Float> accelerations = new ArrayList<Float>();

        public String toString() {
            String s = String.format("AcceleratedMovement: totaldistance=%.4f averageVelocity=%.4f highestVelocity=%.4f highestAcceleration=%.4f averageDirection=%s", getTotalDistance(), getAverageVelocity(), getHighestVelocity(), getHighestAcceleration(), getAverageDirection().toString());
            return s;
        }
        /**
         * Steps arriving less than this gap after the previous step are merged into it.
         * createFutureEvents supplies gaps in milliseconds.
         */
        private float mindeltaTime = 5f;

        /**
         * With gaps of 20, 3 and 18, the second step is merged into the first, giving a 23 ms
         * step, and the third is kept. That leaves two entries. The first step is always kept as
         * its own entry.
         */
        public void add(Vector3f direction, float deltaTime) {
            calculated = false;
            if (deltaTime < mindeltaTime && !directions.isEmpty()) {
                // make a sum step
                int lastindex = directions.size() - 1;
                directions.set(lastindex, directions.get(lastindex).addLocal(direction));
                timeDeltas.set(lastindex, timeDeltas.get(lastindex) + deltaTime);

            } else {
                directions.add(direction);
                timeDeltas.add(deltaTime);
            }
        }

        public float getTotalDistance() {
            if (!calculated) {
                calculateDynamics();
            }
            return totaldistance;
        }

        public Vector3f getAverageDirection() {
            if (!calculated) {
                calculateDynamics();
            }
            return avgStep;
        }

        public Vector3f getLastDirection() {
            if (!calculated) {
                calculateDynamics();
            }
            return lastStep;
        }

        public Vector3f getFirstStep() {
            if (!calculated) {
                calculateDynamics();
            }
            return firstStep;
        }

        public float getAverageVelocity() {
            if (!calculated) {
                calculateDynamics();
            }
            return averageVelocity;
        }

        public float getHighestVelocity() {
            if (!calculated) {
                calculateDynamics();
            }
            return highestVelocity;
        }

        public float getHighestAcceleration() {
            if (!calculated) {
                calculateDynamics();
            }
            return highestAcceleration;
        }

        /**
         * Velocity per entry is step length over its time. Acceleration is the velocity difference
         * to the previous entry divided by the later entry's time. Steps of length 1 and 3 with
         * times 10 and 20 give velocities 0.1 and 0.15, an acceleration of 0.0025 and an average
         * velocity of 0.125. With a single entry, lastStep stays zero. A zero time yields infinity
         * or NaN through float division, not an exception.
         */
        private void calculateDynamics() {
            calculated = true;
            // a fresh vector, because avgStep is modified in place below
            avgStep = new Vector3f();
            firstStep = Vector3f.ZERO;
            lastStep = Vector3f.ZERO;
            totaldistance = 0f;
            velocities.clear();
            accelerations.clear();
            averageVelocity = 0f;
            highestVelocity = 0f;
            highestAcceleration = 0f;
            for (int i = 0; i < directions.size(); i++) {
                Vector3f way = directions.get(i);
                float time = timeDeltas.get(i);
                float length = way.length();
                avgStep.addLocal(way);
                if (i == 0) {
                    firstStep = way;
                } else if (i == directions.size() - 1) {
                    lastStep = way;
                }
                totaldistance += way.length();
                velocities.add(length / time);
            }
            if (!directions.isEmpty()) {
                avgStep.divideLocal(directions.size());
            }
            float vsum = 0f;
            for (int i = 0; i < velocities.size(); i++) {
                if (i == 0) {
                    accelerations.add(0f); // no first acceleration
                } else {
                    float deltav = velocities.get(i) - velocities.get(i - 1);
                    float acc = deltav / timeDeltas.get(i);
                    accelerations.add(acc);
                    if (highestAcceleration < acc) {
                        highestAcceleration = acc;
                    }
                }
                float v = velocities.get(i);
                vsum += v;
                if (highestVelocity < v) {
                    highestVelocity = v;
                }
            }
            if (!velocities.isEmpty()) {
                averageVelocity = vsum / (float) velocities.size();
            }
        }

        /**
         * True only with five or more merged steps.
         */
        public boolean hasEnoughData() {
            return directions.size() > 4;
        }

        /**
         * Starts at the average velocity along the normalized average direction. The velocity
         * decays by 10% of the highest acceleration per unit of time, or by 0.01 when no
         * acceleration was positive. Each step covers velocity times step time, and the loop stops
         * at a non-positive velocity or after 100 steps. Starting at 0.2 with a highest
         * acceleration of 0.005 and 20 ms steps, the steps cover 4, 3.8 and so on, about 20 steps
         * in all.
         */
        public List<Vector3f> createFutureWaysWithTimeSteps(float timeperStep) {
            List<Vector3f> result = new ArrayList<Vector3f>();
            Vector3f dir = getAverageDirection().normalize();
            float initialVelocity = getAverageVelocity();
            float acceleration;
            if (getHighestAcceleration() > 0f) {
                acceleration = -0.1f * getHighestAcceleration();
            } else {
                acceleration = -0.01f;
            }
            int i = 0;
            for (float v = initialVelocity; v > 0f && i < 100; v += (acceleration * timeperStep)) {
                i++;
                float distance = v * timeperStep;
                Vector3f way = dir.mult(distance);
                result.add(way);
            }
            return result;
        }
    }

    /**
     * In panorama mode, requests are dropped. Without inertia, they go straight to hyve. With
     * inertia, each request is sent immediately and also recorded. If no further request arrives
     * within 50 ms, the motion is extrapolated and the extrapolated steps are replayed one every
     * 50 ms until none are left.
     */
    public class InertiaNavigationProxy {
        /**
         * Quiet time before replay starts, and also the spacing of replayed steps.
         */
        private long expectedNextAddTimeDifference_MS = 50;
        /**
         * Only events from the last 500 ms count as recent history.
         */
        private long timeInThePast_MS = 500;
        private List<NavigationEvent> events = new ArrayList<NavigationEvent>();
        private Timer inertiaStartTimer;
        private Timer inertiaMovementTimer;
        private boolean inertia = false;
        private Tilter tilter;

        public void onNavigationRequest(Vector3f direction) {
            if (!GlobalSettings.panoramaMode) {
                if (inertia) {
                    add(direction);
                } else {
                    hyve.onNavigationRequest(this, direction);
                }
            }
        }

        /**
         * Stops any running replay first, so new user input overrides the replay. Zero-length and
         * NaN directions fail the positive-length test and are ignored. Events older than 500 ms,
         * and unsent extrapolated steps without a time, are dropped. For a request at t=1000, an
         * event at 400 is removed and one at 700 stays.
         */
        private void add(Vector3f direction) {
            stopInertiaMovement();
            if (!(direction.lengthSquared() > 0f)) {
                return;
            }
            NavigationEvent e = new NavigationEvent();
            e.direction = direction;
            e.time = System.currentTimeMillis();
            long oldestNotElapsed = e.time - timeInThePast_MS;
            Set<NavigationEvent> elapsed = new HashSet<NavigationEvent>();
            synchronized (events) {
                for (NavigationEvent event : events) {
                    if (event.time == null) {
                        elapsed.add(event);
                    } else if (event.time < oldestNotElapsed) {
                        elapsed.add(event);
                    }
                }
                events.removeAll(elapsed);
                events.add(e);
            }
            startInertiaTrigger();
            e.sent = true;
            hyve.onNavigationRequest(this, e.direction);
        }

        /**
         * Re-armed on every request, so replay begins only 50 ms after the last request. Each
         * arming cancels the previous timer's thread and starts a new Timer.
         */
        private void startInertiaTrigger() {
            if (inertiaStartTimer != null) {
                inertiaStartTimer.cancel();
            }
            inertiaStartTimer = new Timer();
            long delay = expectedNextAddTimeDifference_MS;
            inertiaStartTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    startInertiaMovement();
                }
            }, delay);
        }

        /**
         * Runs on the trigger timer's thread. It extrapolates from the recorded events, sends the
         * first unsent one, and chains further ticks only if that send happened.
         */
        private void startInertiaMovement() {
            if (inertiaMovementTimer != null) {
                inertiaMovementTimer.cancel();
            }
            printInfos("before createFutureEvents");
            createFutureEvents();
            printInfos("after createFutureEvents");
            if (doNextEvent()) {

                scheduleNextEvent();
            }
        }

        private void printInfos(String label) {
            synchronized (this.events) {
                String s = "------------------------- " + System.currentTimeMillis() + label;
                for (NavigationEvent e : events) {
                    s += "\n" + e.toString();
                }
                System.out.println(s);
            }
        }

        /**
         * Each tick uses a new one-shot Timer. The chain ends when doNextEvent finds no unsent
         * event.
         */
        private void scheduleNextEvent() {
            inertiaMovementTimer = new Timer();
            long delay = expectedNextAddTimeDifference_MS;
            inertiaMovementTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (doNextEvent()) {
                        scheduleNextEvent();
                    }
                }
            }, delay);
        }

        /**
         * Picks the first unsent event in list order and stamps it with the current time. A new
         * request then treats it as recent history instead of dropping it.
         */
        private boolean doNextEvent() {
            synchronized (events) {
                if (events.isEmpty()) {
                    return false;
                } else {
                    NavigationEvent next = null;
                    for (NavigationEvent e : events) {
                        if (!e.sent) {
                            next = e;
                            break;
                        }
                    }
                    if (next != null) {
                        next.time = System.currentTimeMillis();
                        hyve.onNavigationRequest(this, next.direction);
                        next.sent = true;
                        return true;
                    }
                    return false;
                }
            }
        }

        /**
         * Feeds the time gaps between consecutive recorded events into an AcceleratedMovement; the
         * first event only provides the time base. Extrapolation needs more than four merged steps
         * and a peak velocity above 0.1 units per millisecond. The resulting steps, spaced at 20
         * ms, are appended as unsent events without a time.
         */
        private void createFutureEvents() {
            synchronized (this.events) {
                AcceleratedMovement am = new AcceleratedMovement();
                for (int i = 0; i < events.size(); i++) {
                    NavigationEvent current = events.get(i);
                    if (i != 0) {
                        NavigationEvent previous = events.get(i - 1);
                        float deltaTime = (float) (current.time - previous.time);
                        am.add(current.direction, deltaTime);
                    }
                }
                if (am.hasEnoughData()) {
                    System.out.println(am.toString());
                    float thresholdVelocity = 0.1f;
                    if (am.getHighestVelocity() > thresholdVelocity) {
                        float timeperStep = 20f;
                        List<Vector3f> futures = am.createFutureWaysWithTimeSteps(timeperStep);
                        for (Vector3f v : futures) {
                            NavigationEvent e = new NavigationEvent();
                            e.direction = v;
                            events.add(e);
                        }
                    }
                }
            }
        }

        /**
         * Cancels both timers and forgets them, so no replay tick or start fires after new input.
         */
        private void stopInertiaMovement() {
            if (inertiaStartTimer != null) {
                inertiaStartTimer.cancel();
                inertiaStartTimer = null;
            }
            if (inertiaMovementTimer != null) {
                inertiaMovementTimer.cancel();
                inertiaMovementTimer = null;
            }
        }

        /**
         * start stores the corrected reference rotation and marks the tilt as running; a second
         * start is ignored until stop. reset asks hyve to animate the tilt angle back to 0,
         * passing 200 as the duration argument.
         */
        public class Tilter {
            private boolean running = false;
            private Quaternion correctedRefSatRotation;

            public Tilter() {
            }

            public void start(Quaternion refSatRotation) {
                if (running) {
                    return;
                }
                correctedRefSatRotation = satelliteRotationCorrection(refSatRotation);
                ThreePerpendicularAxes refAxes = MathUtils.getQuaternionAxes(correctedRefSatRotation);
                running = true;
                System.out.println("starting tilt with refAxes=" + refAxes.toString());
            }

            public void stop() {
                if (!running) {
                    return;
                }
                running = false;
                System.out.println("stopp tilt");
            }

            public void reset() {
                hyve.setTiltAngleAnimated(0f, 200);
            }
        }

        /**
         * The tilter is created on first use and reused for later tilts.
         */
        public void startTiltWithReferenceOrientation(Quaternion refSatRotation) {
            if (tilter == null) {
                tilter = new Tilter();
            }
            tilter.start(refSatRotation);
        }

        public void stopTilt() {
            if (tilter != null) {
                tilter.stop();
            }
        }
    }
    private InertiaNavigationProxy navProxy = new InertiaNavigationProxy();
    /**
     * Created on the first orbit gesture in an editing or transformation mode. Only the TXY filter
     * reads its angle, and mode changes zero it.
     */
    DrawingAreaRotator drawingAreaRotator;
    /**
     * The pull animation currently running, if any. A new pull cancels it before starting another.
     */
    private PullAnimator pullanimator;

    /**
     * Rotates the requested direction by the local heading before it reaches the inertia proxy.
     */
    @Override
    public void onNavigationRequest(Satellite sat, Vector3f direction) {
        Vector3f correctedRotation = myRotation.mult(direction);
        navProxy.onNavigationRequest(correctedRotation);
    }

    /**
     * In the transformation and Editing modes, orbit gestures feed the rotator that turns the area
     * under TXY. In Navigation they are forwarded to hyve. Other modes ignore them.
     */
    @Override
    public void onOrbitingRequest(Satellite sat, OrbitMessage orbitMsg) {
        switch (satellite.getCurrentMode()) {
            case DrawingAreaTransformation:
            case DrawingAreaTransformationWhileSelection:
            case SelectionTransformation:
            case Editing:
                if (this.drawingAreaRotator == null) {
                    this.drawingAreaRotator = new DrawingAreaRotator();
                }
                drawingAreaRotator.feed(orbitMsg);
                break;
            case Navigation:
                hyve.onOrbitingRequest(this, orbitMsg);
                break;
        }
    }

    /**
     * Accumulates an angle across gestures. A begin or restart stores the current angle as the
     * base, and ongoing messages set base plus gesture angle. If a gesture ends at 0.5 rad and the
     * next reports 0.2, the angle becomes 0.7. restart zeroes both values.
     */
    private class DrawingAreaRotator {

        private float angle = 0f; // in rad 
        private float refAngle = 0f; // in rad

        public void feed(OrbitMessage orbitMsg) {
            switch (orbitMsg.getPhase()) {
                case INTERACTION_BEGIN:
                case INTERACTION_RESTART:
                    setup();
                    break;
                case INTERACTION_END:
                    cleanup();
                    break;
                case INTERACTION_ONGOING:
                    System.out.println(String.format("angle = %.2f°", orbitMsg.getAngleRad() * FastMath.RAD_TO_DEG));
                    setAngle(orbitMsg.getAngleRad());
                    break;
            }
        }

        private void setAngle(float angleRad) {
            angle = refAngle + angleRad;
        }

        public float getAngleRad() {
            return angle;
        }

        public void restart() {
            System.out.println("restart in " + this + " was called !");
            this.refAngle = 0f;
            this.angle = 0f;
        }

        private void setup() {
            refAngle = getAngleRad();
        }

        private void cleanup() {
            System.out.println("cleanup in " + this + " was called !");
        }
    }

    public String getSatelliteId() {
        return this.satellite.getSatelliteId();
    }
    private Quaternion myRotation;
    private final Hyve.Compass myHeading;
    private final Hyve.Compass northHeading;

    /**
     * Updates the rotation of whichever compass changed, then re-aligns the area to the corrected
     * satellite rotation. This happens in every mode.
     */
    @Override
    public void rotationHasChanged(Hyve.Compass compass, Quaternion rotation) {
        if (compass == northHeading) {
            this.compassRotation = rotation;
        } else if (compass == myHeading) {
            this.myRotation = rotation;
        }
        updateDrawingAreaRotation();
    }

    /**
     * Keeps the area's position and replaces its rotation with the corrected current satellite
     * rotation.
     */
    private void updateDrawingAreaRotation() {
        if (this.drawingArea == null) {
            return;
        }
        Quaternion correctedSatRotation = satelliteRotationCorrection(satellite.getTransformation().getRotation());
        Transformation newDaTrf = new Transformation(this.drawingArea.getTransformation().getPosition().clone(), correctedSatRotation);
        this.drawingArea.setTransformation(newDaTrf);
    }

    /**
     * The satellite rotation is pre-multiplied by the north rotation, then by the local heading,
     * and finally by the space rotation. Quaternion products do not commute, so this order decides
     * the result. With both headings at identity, it reduces to spaceRotation times satRotation.
     */
    public Quaternion satelliteRotationCorrection(Quaternion satRotation) {
        return satelliteRotationCameraSpaceCorrection(satelliteRotationNorthCorrection(satRotation));
    }

    private Quaternion satelliteRotationNorthCorrection(Quaternion satRotation) {
        Quaternion corrected = myRotation.mult(compassRotation).mult(satRotation);
        return corrected;
    }

    private Quaternion satelliteRotationCameraSpaceCorrection(Quaternion satRotation) {
        Quaternion corrected = spaceRotation.mult(satRotation);
        return corrected;
    }

    /**
     * Only the space transformable is handled. Its rotation is cloned so the stored value does not
     * follow later in-place changes of that quaternion.
     */
    @Override
    public void hasChanged(Transformable transformable) {
        if (spaceTransformAdapter == transformable) {
            spaceRotation = transformable.getTransformation().getRotation().clone();
        }
    }

    private class AnimationPlayer implements Animator {

        private AnimationTrigger trigger;

        public AnimationPlayer(AnimationTrigger trigger) {
            this.trigger = trigger;
        }

        @Override
        public void playAnimation(String channel, Animation animation) {
        }
    }

    /**
     * Drives an Animation on its own thread, stepping about every 40 ms with a normalized time t
     * capped at 1. A final step(1) and cleanup follow unless the sleep was interrupted. cancel
     * sets the flag that stops the loop and cancels the animation.
     */
    private class PullAnimator implements Runnable {

        private long starttime;
        private long finishtime;
        private Animation animation;
        private long sleepmillis;

        public String toString() {
            return "Animator [starttime=" + starttime + ", finishtime=" + finishtime + ", animation=" + animation + ", sleepmillis=" + sleepmillis + ", canceled=" + canceled + "]";
        }
        private boolean canceled = false;

        public PullAnimator(Animation ani) {
            this.animation = ani;
            this.sleepmillis = 40;
        }

        /**
         * Start and finish times are set before the thread starts so that run sees them.
         */
        public void perform() {
            starttime = System.currentTimeMillis();
            finishtime = starttime + animation.getDurationInMilliseconds();
            Thread t = new Thread(this);
            t.start();
        }

        /**
         * If cancelled, run returns without its own cleanup, which cancel has handled through the
         * animation. After an interrupted sleep, the animation is cancelled and no final step or
         * cleanup is sent. Otherwise step(1) is sent if the loop never reached t=1, then cleanup
         * runs.
         */
        @Override
        public void run() {
            animation.prepare();
            boolean interrupted = false;
            boolean sent1f = false;
            long current = System.currentTimeMillis();
            float currentF = 0f;
            float durationF = (float) animation.getDurationInMilliseconds();
            while (current < finishtime) {
                if (canceled) {
                    return;
                }
                current = System.currentTimeMillis();
                currentF = (float) (current - starttime);
                float t = Math.min(1f, Interpolation.inttrf(currentF, 0f, durationF, 0f, 1f));
                animation.step(t);
                if (t == 1f) {
                    sent1f = true;
                }
                try {
                    Thread.sleep(sleepmillis);
                } catch (InterruptedException e) {
                    animation.cancel();
                    interrupted = true;
                }
            }
            if (!interrupted) {
                if (!sent1f) {
                    animation.step(1f);
                }
                animation.cleanup();
            }
        }

        public void cancel() {
            canceled = true;
            animation.cancel();
        }
    }

    /**
     * Reacts only to a pull of "DrawingArea" from this adapter's own satellite. The area moves to
     * the space position shifted along minus its Z axis by the default frame's diagonal length.
     * Without a selection, the frame is also scaled to the default frame's height. Any running
     * pull is cancelled first.
     */
    @Override
    public void onPullRequest(Satellite sat, String what) {
        if (sat == this.satellite && "DrawingArea".equals(what)) {
            Animation ani = new Animation() {

                public String toString() {
                    return String.format("beginPos=%s, endPos=%s, current=%s"
                            , (beginPos == null ? "null" : beginPos.toString())
                            , (endPos == null ? "null" : endPos.toString())
                            , current.toString());
                }
                private boolean prepared = false;
                private Vector3f beginPos;
                private Vector3f endPos;
                private Vector3f beginToEnd;
                private Vector3f current = new Vector3f();
                private FrameRect beginFrame;
                private FrameRect endFrame;
                private float frameScale;
                private boolean doFrameScale = false;

                // t is clamped to 0..1 and eased, and the position is interpolated from begin to
                // end while the rotation is kept. The zoom goes from 1 to frameScale. For example,
                // a begin frame height of 2 and a default height of 1 give a frameScale of 0.5,
                // and the frame copy is multiplied by the zoom.
                @Override
                public void step(float t) {
                    if (t < 0f) {
                        t = 0f;
                    } else if (t > 1f) {
                        t = 1f;
                    }
                    float used_t = Interpolation.fastInSlowOut_smoothTrigonometrical(t, 2);
                    current = beginPos.add(beginToEnd.mult(used_t));
                    Vector3f newPos = current.clone();
                    drawingArea.setTransformation(new Transformation(newPos, drawingArea.getTransformation().getRotation().clone()));
                    if (doFrameScale) {
                        float zoomValue = Interpolation.inttrf(used_t, 0f, 1f, 1f, this.frameScale);
                        FrameRect newFrame = this.beginFrame.getCopy();
                        newFrame.multLocal(zoomValue);
                        drawingArea.setFrame(newFrame);
                    }
                }

                // With a selection, it begins a selection transformation that captures the
                // references and opens a command, which cleanup ends and records. prepared lets
                // cancel know whether cleanup is owed.
                @Override
                public void prepare() {
                    prepared = true;
                    if (hasSelection()) {
                        beginSelectionTransformation(DrawingAreaPlaceMentOption.DoNothing);
                    }
                    beginPos = drawingArea.getTransformation().getPosition().clone();
                    Vector3f spacePos = spaceTransformAdapter.getTransformation().getPosition();
                    ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(spaceTransformAdapter.getTransformation().getRotation());
                    float distance = (-1f * DrawingArea.DefaultFrame.getDiagonalLength());
                    endPos = spacePos.add(axes.Z.mult(distance));
                    beginToEnd = endPos.subtract(beginPos);
                    if (!hasSelection()) {
                        doFrameScale = true;
                        beginFrame = drawingArea.getFrame().getCopy();
                        endFrame = DrawingArea.DefaultFrame;
                        frameScale = endFrame.getHeight() / beginFrame.getHeight();
                    }
                }

                @Override
                public long getDurationInMilliseconds() {
                    return 500;
                }

                // The selection check runs again here, so the selection transformation is ended
                // only if something is still selected. In Drawing mode, strokes are re-projected
                // for the new position.
                @Override
                public void cleanup() {
                    if (hasSelection()) {
                        endSelectionTransformation();
                    }
                    prepared = false;
                    if (satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Drawing)) {
                        projectAndSendStrokes();
                    }
                }

                // cleanup clears prepared, so a second cancel does nothing.
                @Override
                public void cancel() {
                    if (prepared) {
                        cleanup();
                    }
                }

                @Override
                public void update(float tpf) {
                }

                @Override
                public void registerAnimationFinishedCallback(
                        Animation.FinishedCallback finishedCallback) {
                }
            };
            if (this.pullanimator != null) {
                this.pullanimator.cancel();
            }
            this.pullanimator = new PullAnimator(ani);
            pullanimator.perform();
        }
    }

    protected boolean hasSelection() {
        return this.selector.hasSomethingSelected();
    }

    public SceneElementSelector getSceneElementSelector() {
        return this.selector;
    }

    /**
     * Switches selection on or off. Turning it off while something is selected puts the satellite
     * into Editing and resets the step counter of the placement option. Any resulting command is
     * marked executed before it is recorded, and its SelectionExecutor handles undo and redo. A
     * history must be set.
     */
    @Override
    public void onSelectionCommandReceived(Satellite sat, SetSatelliteSelectionModeCommand selectionCmd) {
        selector.setSelectionModificationMode(selectionCmd.getModificationMode());
        SelectionCommand cmd = selector.beginOrEndSelection(selectionCmd.getIsSelectionModeEnabled());
        if (!selectionCmd.getIsSelectionModeEnabled()) {
            if (selector.hasSomethingSelected()) {
                satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Editing);
                resetSelectionTransformationStep();
            }
        }
        if (cmd != null) {
            cmd.setExecutor(new SelectionExecutor(this, cmd, this.drawingArea));
            cmd.setIsExecuted(true);
            getHistory().add_AndExecuteIfNotYetExecuted(cmd);
        }
    }

    public enum DrawingAreaPlaceMentOption {

        DoNothing, SnapToVerticalOrHorizontalPlane
    }
    /**
     * Counts selection-transformation begins since the last reset. Under RXYZ_TGXYZ, only the
     * first begin uses the requested placement option.
     */
    private int selectionTransformationStep = 0;

    private void resetSelectionTransformationStep() {
        this.selectionTransformationStep = 0;
        System.out.println("resetSelectionTransformationStep() " + selectionTransformationStep);
    }

    /**
     * After a reset with the RXYZ_TGXYZ filter, the first BeginSelectionTransformation snaps the
     * placement and later begins use DoNothing; other filters always use DoNothing. The references
     * are captured so that satellite motion moves the area, and a transformation command is opened
     * on the selector.
     */
    private void beginSelectionTransformation(DrawingAreaPlaceMentOption option) {
        selectionTransformationStep++;
        System.out.println("beginSelectionTransformation(" + option + ") " + selectionTransformationStep);
        Satellite sat = satellite;
        DrawingAreaPlaceMentOption usedOption = DrawingAreaPlaceMentOption.DoNothing;

        switch (currentTransformationOptions.transformFilter) {

            case RXYZ_TGXYZ:
                usedOption = selectionTransformationStep > 1 ? DrawingAreaPlaceMentOption.DoNothing : option;
                break;
        }
        selector.prepareSelectionTransformation(usedOption);
        this.storeReferenceTransformationValues(sat);
        this.storeReferenceTransformationValuesForDrawingArea(drawingArea);
        SelectionTransformationCommand selectionTrfCommand = new SelectionTransformationCommand("Transformation");
        selector.beginSelectionTransformation(selectionTrfCommand);
    }

    /**
     * Clearing the references stops the recalculation and cancels the parallax effect. A command
     * returned by the selector gets an executor, is marked executed because its effect is already
     * applied, and is recorded.
     */
    private void endSelectionTransformation() {
        SelectionTransformationCommand selectionTrfCommand = selector.endSelectionTransformation();
        this.storeReferenceTransformationValues(null);
        this.storeReferenceTransformationValuesForDrawingArea(null);
        if (selectionTrfCommand != null) {
            selectionTrfCommand.setExecutor(CommandExecutorHelper.createSelectionTransformationExecutor(drawingArea, selector.getSelected(), selectionTrfCommand));
            selectionTrfCommand.setIsExecuted(true);
            getHistory().add_AndExecuteIfNotYetExecuted(selectionTrfCommand);
        }
    }

    /**
     * execute and undo return early when the executed flag already has the target value, so
     * repeated calls do nothing. ADDSTROKE adds the ids on execute and removes them on undo, and
     * other modes do the reverse. Area transformation and frame are restored from the after or
     * before state when it is a DrawingAreaTransformerState. Each call ends by setting Editing if
     * something is selected, otherwise Drawing.
     */
    private static class SelectionExecutor extends AbstractCommandExecutor {

        private SatelliteDrawingAreaAdapter satDAadapter;
        private SelectionCommand cmd;
        private DrawingArea drawingarea;

        public SelectionExecutor(SatelliteDrawingAreaAdapter satelliteDrawingAreaAdapter, SelectionCommand cmd, DrawingArea drawingArea) {
            this.satDAadapter = satelliteDrawingAreaAdapter;
            this.cmd = cmd;
            this.drawingarea = drawingArea;
        }

        @Override
        public void execute() {
            if (isExecuted()) {
                return;
            }
            setIsExecuted(true);
            switch (cmd.getSelectionModificationMode()) {
                case ADDSTROKE:
                    satDAadapter.selector.add(cmd.getIds());
                    break;
                default:
                    satDAadapter.selector.remove(cmd.getIds());
                    break;
            }
            if (drawingarea != null) {
                TransformerState trfState = cmd.getTrfStateAfter();
                if (trfState instanceof DrawingAreaTransformerState) {
                    DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
                    drawingarea.setTransformation(dastate.getTransformation());
                    drawingarea.setFrame(dastate.getFrame());
                }
            }
            update();
        }

        @Override
        public void undo() {
            if (!isExecuted()) {
                return;
            }
            setIsExecuted(false);
            switch (cmd.getSelectionModificationMode()) {
                case ADDSTROKE:
                    satDAadapter.selector.remove(cmd.getIds());
                    break;
                default:
                    satDAadapter.selector.add(cmd.getIds());
                    break;
            }
            if (drawingarea != null) {
                TransformerState trfState = cmd.getTrfStateBefore();
                if (trfState instanceof DrawingAreaTransformerState) {
                    DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
                    drawingarea.setTransformation(dastate.getTransformation());
                    drawingarea.setFrame(dastate.getFrame());
                }
            }
            update();
        }

        private void update() {
            System.out.println("Selectionsize = " + satDAadapter.selector.getSelected().size());
            if (satDAadapter.selector.hasSomethingSelected()) {
                satDAadapter.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Editing);
                System.out.println("satDAadapter.satellite.setCurrentMode(SatelliteMode.Editing);");
            } else {
                satDAadapter.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Drawing);
                System.out.println("satDAadapter.satellite.setCurrentMode(SatelliteMode.Drawing);");
            }
        }
    }

    /**
     * Scale gestures begin with DoNothing, while transformation gestures ask for snapping to a
     * vertical or horizontal plane.
     */
    @Override
    public void onSelectionModification(Satellite sat, SelectionModification mod) {
        logger.info("####################\n" + mod.toString() + "\n####################\n");
        switch (mod) {
            case CopyAndPasteSelection:
                copyAndPasteSelection();
                break;
            case DeleteSelection:
                deleteSelection();
                break;
            case UnselectAll:
                releaseSelection();
                break;
            case BeginSelectionScale:
                beginSelectionTransformation(DrawingAreaPlaceMentOption.DoNothing);
                break;
            case BeginSelectionTransformation:
                DrawingAreaPlaceMentOption option = DrawingAreaPlaceMentOption.SnapToVerticalOrHorizontalPlane;
                beginSelectionTransformation(option);
                break;
            case EndSelectionTransformation:
            case EndSelectionScale:
                endSelectionTransformation();
                break;
        }
    }

    /**
     * Lists the ids of every selected element in one command. It is not marked executed, so the
     * history runs it when adding it.
     */
    private void releaseSelection() {
        ReleaseSelectionCommand releaseSelectionCommand = new ReleaseSelectionCommand("Release Selection");
        for (Selectable x : selector.getSelected()) {
            releaseSelectionCommand.add(x.getId());
        }
        CommandExecutor ex = CommandExecutorHelper.createReleaseAllExecutor(selector, satellite, releaseSelectionCommand);
        releaseSelectionCommand.setExecutor(ex);
        if (releaseSelectionCommand != null) {
            getHistory().add_AndExecuteIfNotYetExecuted(releaseSelectionCommand);
        }
    }

    /**
     * hyve builds the delete command; a null command means nothing is recorded.
     */
    private void deleteSelection() {
        Set<Selectable> selected = selector.getSelected();
        Executable cmd = hyve.onDeleteRequest(drawingArea.getId(), selected, this.selector, satellite);
        if (cmd != null) {
            getHistory().add_AndExecuteIfNotYetExecuted(cmd);
        }
    }

    /**
     * Throws IllegalStateException while no history is set through useHistory. Undo and redo check
     * for null themselves and only log.
     */
    private CommandHistory getHistory() {
        if (history != null) {
            return history;
        } else {
            throw new IllegalStateException("no history available in " + this.toString());
        }
    }

    /**
     * Records the current transformation first, then executes hyve's copy command and records it.
     * Finally it starts a new selection transformation with DoNothing, so the selection follows
     * the satellite again.
     */
    private void copyAndPasteSelection() {
        endSelectionTransformation();
        Set<Selectable> selected = selector.getSelected();
        Executable cmd = hyve.onCopyRequest(drawingArea.getId(), selected);
        cmd.execute();
        if (cmd != null) {
            getHistory().add_AndExecuteIfNotYetExecuted(cmd);
        }
        beginSelectionTransformation(DrawingAreaPlaceMentOption.DoNothing);
    }

    /**
     * Editing is chosen whenever something is selected, otherwise Drawing.
     */
    @Override
    public void onDrawingModeRequest(Satellite sat) {
        if (this.selector.hasSomethingSelected()) {
            this.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Editing);
        } else {
            this.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Drawing);
        }
    }

    /**
     * Snapshot of the area id, transformation copy and frame copy, used as the before and after
     * states of recorded commands.
     */
    private TransformerState getTransformerState() {
        DrawingAreaTransformerState state = new DrawingAreaTransformerState(drawingArea.getId(), drawingArea.getTransformation().copy(), drawingArea.getFrame().getCopy());
        return state;
    }
    private boolean ZoomCmdToHistory = true;
    private boolean TrfCmdToHistory = true;
    /**
     * At most one command is open at a time, shared by zoom and transformation gestures. It is
     * created at the Begin action and recorded and cleared at the matching End.
     */
    private DrawingAreaTransformationCommand daTrfcmd;
    private Timer delayedUpdateTimer;

    @Override
    public void onSatelliteActionNotification(Action a) {
        switch (a) {

            // In DrawingAreaTransformation mode, zooming also runs as a selection transformation.
            // The before state is captured when recording is on.
            case ZoomBegin:
                if (satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.DrawingAreaTransformation)) {
                    beginSelectionTransformation(DrawingAreaPlaceMentOption.DoNothing);
                }
                if (ZoomCmdToHistory) {
                    daTrfcmd = new DrawingAreaTransformationCommand("Zoom Drawingarea");
                    daTrfcmd.setTransformerStateBefore(getTransformerState());
                }
                break;
            // Ends that selection transformation and refreshes the background in Drawing or
            // Editing. The open command gets its after state and is recorded as already executed.
            case ZoomEnd:
                if (satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.DrawingAreaTransformation)) {
                    endSelectionTransformation();
                }
                if (satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Drawing) || satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Editing)) {
                    orthoShootUpdate();
                }
                if (daTrfcmd != null && ZoomCmdToHistory) {
                    daTrfcmd.setTransformerStateAfter(getTransformerState());
                    daTrfcmd.setExecutor(CommandExecutorHelper.createDrawingAreaTransformationCommandExecutor(drawingArea, daTrfcmd));
                    daTrfcmd.setIsExecuted(true);
                    getHistory().add_AndExecuteIfNotYetExecuted(daTrfcmd);
                    daTrfcmd = null;
                }
                break;
            case DrawingAreaTransformationBegin:
                if (TrfCmdToHistory) {
                    daTrfcmd = new DrawingAreaTransformationCommand("Transform Drawingarea");
                    daTrfcmd.setTransformerStateBefore(getTransformerState());
                }
                intersectionVisualizer.drawingAreaTransformationHasBegun();
                break;
            case DrawingAreaTransformationEnd:
                if (daTrfcmd != null && TrfCmdToHistory) {
                    daTrfcmd.setTransformerStateAfter(getTransformerState());
                    daTrfcmd.setExecutor(CommandExecutorHelper.createDrawingAreaTransformationCommandExecutor(drawingArea, daTrfcmd));
                    daTrfcmd.setIsExecuted(true);
                    getHistory().add_AndExecuteIfNotYetExecuted(daTrfcmd);
                    daTrfcmd = null;
                }
                intersectionVisualizer.drawingAreaTransformationHasEnded();
                break;
            case Undo:
            case Redo:
                if (a.equals(Action.Undo)) {
                    performUndo();
                } else if (a.equals(Action.Redo)) {
                    performRedo();
                }

                break;
            // The tilt reference is a clone of the satellite rotation at the moment the tilt
            // begins.
            case TiltBegin:
            case TiltEnd:
                if (a.equals(Action.TiltBegin)) {
                    navProxy.startTiltWithReferenceOrientation(satellite.getTransformation().getRotation().clone());
                } else if (a.equals(Action.TiltEnd)) {
                    navProxy.stopTilt();
                }
                break;
        }
    }

    /**
     * On a successful redo, the satellite receives the new undo and redo counts. A redone stroke
     * command is also shown again on the satellite, and strokes are re-projected after 20 ms.
     */
    private void performRedo() {
        if (history == null) {
            this.logger.info("No history to perform a redo with!");
            return;
        }
        if (history.redo()) {
            updateUndoRedoSteps();
            if (history.lastUndoOrRedoWasAStrokeCommand()) {
                UUID undoStrokeInfo = history.getLastUnDoneOrRedoneStrokeCommandInfos();
                sendShowHiddenStrokeBecauseOfRedo(undoStrokeInfo);
                delayedUpdate();
            } else {
                delayedUpdate();
            }
        }
    }

    /**
     * A null id is logged and nothing is sent. JSON serialization only feeds the log, and a
     * failure there does not stop the message.
     */
    private void sendShowHiddenStrokeBecauseOfRedo(UUID strokeID) {
        if (strokeID == null) {
            System.out.println("cannot perform sendShowHiddenStrokeBecauseOfRedo because strokeID was null");
            return;
        }
        StrokeModificationCommand cmd = new StrokeModificationCommand(new StrokeId(strokeID));
        cmd.setModification(StrokeModificationCommand.Modification.VISIBILITY, "true");
        try {
            System.out.println("sendShowHiddenStrokeBecauseOfRedo: " + cmd.toJSON().toString());
        } catch (JSONException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        satellite.sendMessage(new CommandMessage(cmd));
    }

    private void sendHideShownStrokeBecauseOfUndo(UUID strokeID) {
        if (strokeID == null) {
            System.out.println("cannot perform sendHideShownStrokeBecauseOfUndo because strokeID was null");
            return;
        }
        StrokeModificationCommand cmd = new StrokeModificationCommand(new StrokeId(strokeID));
        cmd.setModification(StrokeModificationCommand.Modification.VISIBILITY, "false");
        try {
            System.out.println("sendShowHiddenStrokeBecauseOfRedo: " + cmd.toJSON().toString());
        } catch (JSONException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        satellite.sendMessage(new CommandMessage(cmd));
    }

    /**
     * Mirrors performRedo, but hides the stroke of an undone stroke command.
     */
    private void performUndo() {
        if (history == null) {
            this.logger.info("No history to perform an undo with!");
            return;
        }
        if (history.undo()) {
            updateUndoRedoSteps();
            if (history.lastUndoOrRedoWasAStrokeCommand()) {
                UUID undoStrokeInfo = history.getLastUnDoneOrRedoneStrokeCommandInfos();
                sendHideShownStrokeBecauseOfUndo(undoStrokeInfo);
                delayedUpdate();
            } else {
                delayedUpdate();
            }
        }
    }

    /**
     * Sends the undo count first and the redo count second.
     */
    private void updateUndoRedoSteps() {
        if (history != null) {
            int r = this.history.getNumberOfPossibleRedos();
            int u = this.history.getNumberOfPossibleUndos();
            this.satellite.sendUndoRedoStepsCommand(u, r);
        }
    }
    /**
     * Manual offset in world space, added up by move requests and consumed by
     * calculateNewTransformation. add returns new vectors, so the shared ZERO constant is never
     * modified.
     */
    private Vector3f positionChange = Vector3f.ZERO;
    private final Object positionChangeLock = new Object();
    /**
     * Debounces projection: each call cancels the pending timer and schedules a new one 20 ms
     * later. An undo followed by a redo within 20 ms therefore gives one projection, run on the
     * timer's thread.
     */
    private void delayedUpdate() {
        if (delayedUpdateTimer != null) {
            delayedUpdateTimer.cancel();
        }
        delayedUpdateTimer = new Timer();
        long delay = 20;
        delayedUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                projectAndSendStrokes();
            }
        }, delay);
    }

    /**
     * Disabling clears the satellite background. Enabling requests a new shot, but only in Drawing
     * mode.
     */
    public void setOrthogonalRenderingEnabled(boolean b) {
        this.orthoShootEnabled = b;
        if (!orthoShootEnabled) {
            orthoShootClear();
        } else {
            if (satellite.getCurrentMode().equals(CommandChangeMode.SatelliteMode.Drawing)) {
                orthoShootUpdate();
            }
        }
    }

    /**
     * Passing null detaches the history, after which getHistory throws.
     */
    public void useHistory(CommandHistory cmdHistory) {
        this.history = cmdHistory;
    }

    /**
     * Maps a frame-space move onto the area's current axes. TXY and RXYZ_TGXYZ add x along X and y
     * along Y, TZ adds y along Z, and other filters ignore the move. With an identity rotation,
     * (0.1,-0.2) adds (0.1,-0.2,0) under TXY. Without references, the offset waits until the next
     * recalculation consumes it.
     */
    @Override
    public void onDrawingAreaMoveRequest(Satellite sat, Vector2f moveVectorInFrameRectCoordinates) {
        ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(drawingArea.getTransformation().getRotation());
        switch (currentTransformationOptions.transformFilter) {
            case RXYZ_TGXYZ:
            case TXY:
                synchronized (positionChangeLock) {
                    positionChange = positionChange.add(axes.Y.mult(moveVectorInFrameRectCoordinates.y)).add(axes.X.mult(moveVectorInFrameRectCoordinates.x));
                }
                break;
            case TZ:
                synchronized (positionChangeLock) {
                    positionChange = positionChange.add(axes.Z.mult(moveVectorInFrameRectCoordinates.y));
                }
                break;
        }
        updateDrawingAreaTransformationByRecalculation();
    }
    private CommandHistory history;

    /**
     * Gives the calibrator the local heading's current angle.
     */
    @Override
    public void connectNewIpadCalibrator(IpadSatellite.IpadCalibrator ipadCalibrator) {
        ipadCalibrator.connect(myHeading.getAngle());
    }
}
