/*
 * Moves and turns an object around a fixed point by the absolute angle in the latest orbit
 * message. The constructor records the orbiter's starting position and rotation. It splits the
 * orbiter's offset from the target into a height part along the plane normal and an in-plane part.
 * feed stores a message only when it differs from the previous one and raises needsUpdate. update
 * applies that pending message once, and only while running. stop sets finished, and start does
 * not clear it.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class OrbitingController implements SimpleAnimation
{

    private boolean needsUpdate = false;
    private boolean running = false;
    private boolean finished = false;

    private PositionAndRotationChangeAble orbiter;

    private Vector3f initialTargetPosition;
    private Vector3f initialOrbiterPosition;
    private Quaternion initialOrbiterRotation;

    private Vector3f orbitPlaneNormal;
    private Vector3f initialTargetToOrbiterVector;
    private Vector3f heightVector;
    private Vector3f initialTargetToProjectedOrbiterPositionInPlane;

    private OrbitMessage latestMessage;

    public  OrbitingController(Vector3f target, PositionAndRotationChangeAble orbiter, Vector3f orbitPlaneNormal)
    {
        this.initialTargetPosition = target;
        this.orbiter = orbiter;

        this.initialOrbiterPosition = this.orbiter.getPosition();
        this.initialOrbiterRotation = this.orbiter.getRotation();

        this.initialTargetToOrbiterVector = initialOrbiterPosition.subtract(this.initialTargetPosition);

        this.orbitPlaneNormal = orbitPlaneNormal.normalize();
        // heightVector is the part of the offset along the normal, and only the in-plane remainder
        // gets rotated, so the orbiter keeps its height above the plane; e.g. target at the
        // origin, orbiter at (1,2,0), normal (0,1,0) gives height (0,2,0) and in-plane offset
        // (1,0,0).
        this.heightVector = initialTargetToOrbiterVector.project(this.orbitPlaneNormal);

        this.initialTargetToProjectedOrbiterPositionInPlane = this.initialOrbiterPosition.subtract(heightVector).subtract(target);
    }


    @Override
    public void update(float tpf)
    {
        if (running)
        {

            if (needsUpdate)
            {
                performupdate();

            }

        }

    }

    private void performupdate() {
        Quaternion r = new Quaternion();
        // The rotation is always built from the initial in-plane offset, not the last pose, so the
        // angle is absolute; with the example above, pi/2 about +Y turns (1,0,0) into (0,0,-1) and
        // places the orbiter at (0,2,-1).
        r=r.fromAngleAxis(latestMessage.getAngleRad(), this.orbitPlaneNormal);

        Vector3f rotatedInPlane = r.mult(initialTargetToProjectedOrbiterPositionInPlane);

        Vector3f orbiterPosition = initialTargetPosition.add(rotatedInPlane).add(heightVector);
        // The same rotation is applied on top of the starting orientation, so the orbiter turns
        // with its position and keeps facing the target the same way.
        Quaternion newOrbiterRotation = r.mult(initialOrbiterRotation);

        orbiter.setPosition(orbiterPosition);
        orbiter.setRotation(newOrbiterRotation);


        // Clearing the flag stops the same message being reapplied every frame; a message fed
        // while stopped stays pending and is applied on the first update after start.
        needsUpdate = false;


    }

    @Override
    public void start()
    {
        running = true;

    }

    @Override
    public void stop()
    {
        running = false;
        finished = true;
    }

    @Override
    public boolean isFinished()
    {
        return finished;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    public void feed(OrbitMessage orbitMsg)
    {

        // performupdate reads latestMessage without a null check, which holds because needsUpdate
        // is only raised here, right after a message is stored.
        if(orbitMsg.hasDifferentValuesComparedTo(latestMessage))
        {
            latestMessage = orbitMsg;
            needsUpdate = true;
        }

    }
}
