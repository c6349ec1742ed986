/*
 * Synchronises a change to an ideation space within a session. Callers set an Action and fill the
 * name, id, memento or move data through setters. Move data has no setter and is created in place
 * with createEmptyMoveData.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.network.interconnection.IdeationSpaceMemento;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class IdeationSpaceMessage extends SessionSynchMessage {

    /**
     * default empty constructor for serialization
     */
    public IdeationSpaceMessage() {

    }

    /**
     * @param id the session id
     */
    public IdeationSpaceMessage(UUID id) {
        // The id is the session id, passed on to SessionSynchMessage; every other field stays
        // null.
        super(id);
    }

    @Override
    public String toString() {
        return String.format("IdeationSpaceMessage [ideationSpaceName=%s, ideationSpaceId=%s, action=%s, hashCode()=%s]", ideationSpaceName, ideationSpaceId, action, hashCode());
    }

    /**
     * MOVE and MOVEREQUEST are the actions that pair with the MoveData payload.
     */
    public static enum Action {

        JOIN, LEAVE, MOVE, MOVEREQUEST,NAMECHANGE
    }
    /**
     * All payload fields start null, including the action, so the empty constructor yields a
     * message with no action.
     */
    private String ideationSpaceName;

    private UUID ideationSpaceId;

    private Action action;

    private MoveData moveData;

    private IdeationSpaceMemento memento;

    // # PROPERTIES 
    public String getIdeationSpaceName() {
        return ideationSpaceName;
    }

    public void setIdeationSpaceName(String ideationSpaceName) {
        this.ideationSpaceName = ideationSpaceName;
    }

    public UUID getIdeationSpaceId() {
        return ideationSpaceId;
    }

    public void setIdeationSpaceId(UUID ideationSpaceId) {
        this.ideationSpaceId = ideationSpaceId;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public MoveData getMoveData() {
        return moveData;
    }

    /**
     * Replaces any existing MoveData with a new one at zero position and identity rotation, and
     * returns it so the caller can fill it.
     */
    public MoveData createEmptyMoveData() {
        moveData = new MoveData();
        return moveData;
    }

    public IdeationSpaceMemento getMemento() {
        return memento;
    }

    public void setMemento(IdeationSpaceMemento m) {
        this.memento = m;
    }

}
