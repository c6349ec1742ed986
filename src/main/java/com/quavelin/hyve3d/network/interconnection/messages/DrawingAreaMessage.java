/*
 * Carries one change to a drawing area within a session, and the Action value tells the receiver
 * which payload field to read. Each of the four constructors passes the session id to
 * SessionSynchMessage, stores the given action, and fills one payload: a state memento with its
 * ideation space id for ADD, or a drawing area id plus a transformation, visibility or alignment
 * for the others. Fields a constructor does not set keep their defaults, so readers should use
 * only the getters that match the action.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.utils.network.NetworkUtil;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Messages used to transmit changes of the drawing area.
 */
@Serializable
public class DrawingAreaMessage extends SessionSynchMessage {

    /**
     * default empty constructor for serialization
     */
    public DrawingAreaMessage() {

    }

    /**
     * constructor for add
     *
     * @param a
     * @param sessionid
     * @param ideationspaceid
     * @param dam
     */
    public DrawingAreaMessage(Action a, UUID sessionid, UUID ideationspaceid, DrawingAreaStateMemento dam) {
        // Session id is handled by the superclass; drawingAreaId is not set here and stays
        // NetworkUtil.NULL_UUID.
        super(sessionid);
        action = a;
        this.ideationspaceid = ideationspaceid;
        drawAreaStateMemento = dam;
    }

    /**
     * constructor for transform
     *
     * @param action
     * @param sessionid
     * @param drawingAreaId
     * @param datrf
     */
    public DrawingAreaMessage(Action action, UUID sessionid, UUID drawingAreaId, DrawingAreaTransformation datrf) {
        // The action is stored as given, not checked against the payload type; ideationspaceid
        // stays NULL_UUID and the memento stays null.
        super(sessionid);
        this.action = action;
        this.drawingAreaId = drawingAreaId;
        drawingAreaTransformation = datrf;
    }

    /**
     * constructor for visibility
     *
     * @param action
     * @param sessionid
     * @param drawingAreaId
     * @param v
     */
    public DrawingAreaMessage(Action action, UUID sessionid, UUID drawingAreaId, Visibility v) {
        // Only the visibility payload and drawing area id are set; transformation and memento stay
        // null.
        super(sessionid);
        this.action = action;
        this.drawingAreaId = drawingAreaId;
        visibility = v;
    }

    /**
     * constructor for the alignment during camera rotation setting
     *
     * @param action
     * @param sessionid
     * @param drawingAreaId
     * @param alignment
     */
    public DrawingAreaMessage(Action action, UUID sessionid, UUID drawingAreaId, AlignmentDuringCameraRotationSetting alignment) {
        // The alignment setting overrides the UNALIGNED default; other payloads keep their
        // defaults.
        super(sessionid);
        this.action = action;
        this.drawingAreaId = drawingAreaId;
        this.alignment = alignment;
    }

    public enum AlignmentDuringCameraRotationSetting {
        ALIGNED, UNALIGNED
    }

    public enum Visibility {
        VISIBLE, HIDDEN
    }

    /**
     * Each value pairs with one constructor: ADD with the memento, TRANSFORM with the
     * transformation, VISIBILITY with Visibility, and the camera rotation setting with
     * AlignmentDuringCameraRotationSetting.
     */
    public enum Action {
        ADD, TRANSFORM, VISIBILITY, KEEP_ALIGNMENT_DURING_CAMERA_ROTATION_SETTING
    }
    /**
     * ADD is what the empty serialization constructor leaves in place until the fields are filled.
     */
    private Action action = Action.ADD;

    public Action getAction() {
        return action;
    }

    public UUID getIdeationSpaceId() {
        return ideationspaceid;
    }

    /**
     * Null unless the add constructor built this message.
     */
    public DrawingAreaStateMemento getMemento() {
        return drawAreaStateMemento;
    }

    public UUID getDrawingAreaId() {
        return drawingAreaId;
    }

    public DrawingAreaTransformation getTransformation() {
        return drawingAreaTransformation;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    /**
     * Only visibility and alignment have setters, so these two payloads can be changed after
     * construction.
     */
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    public AlignmentDuringCameraRotationSetting getAlignment() {
        return alignment;
    }

    public void setAlignment(AlignmentDuringCameraRotationSetting alignment) {
        this.alignment = alignment;
    }

    /**
     * NULL_UUID defaults mean an unset id reads as NetworkUtil.NULL_UUID rather than null.
     */
    private UUID ideationspaceid = NetworkUtil.NULL_UUID;
    private DrawingAreaStateMemento drawAreaStateMemento;
    private UUID drawingAreaId = NetworkUtil.NULL_UUID;
    private DrawingAreaTransformation drawingAreaTransformation;
    /**
     * Defaults apply to messages whose action does not carry these settings.
     */
    private Visibility visibility = Visibility.VISIBLE;
    private AlignmentDuringCameraRotationSetting alignment = AlignmentDuringCameraRotationSetting.UNALIGNED;

}
