/*
 * Keeps a scene node at the camera rig's position, rotated by the rig's rotation and then by a
 * north heading about the Y axis. Heading changes come through setNorthHeadingInDegrees or
 * changeNorthHeadingByDegrees. They notify CompassListeners and then queue a rotation update on
 * the renderer. updateRootNodeRotation re-queues itself when called off the render thread, so it
 * changes the node's rotation only when the thread check passes. Show and hide notify listeners
 * only when visibility actually flips.
 */
package com.quavelin.hyve3d.core.locations;

import com.quavelin.hyve3d.core.CamRigPositionAndRotationListener;
import com.quavelin.hyve3d.core.jme3.Jme3HisClientRenderer;
import com.quavelin.hyve3d.core.jme3.Jme3SceneObject;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.jme3.asset.AssetManager;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.joda.time.Duration;

/**
 * The Compass follows the camera rig and points always to a specified north heading.
 */
public class Compass extends Jme3SceneObject implements CamRigPositionAndRotationListener{

    public Compass(AssetManager assetManager, Jme3HisClientRenderer jmeApp, Thread renderThread){
        super(assetManager, jmeApp, renderThread);
        // Applies the starting rotation: an identity rig rotation times a zero heading. When
        // called off the render thread, this is queued.
        this.updateRootNodeRotation();
    }


    /**
     * Identity until the rig first reports a rotation. After that it holds the quaternion object
     * returned by the rig.
     */
    Quaternion camRigRotation = new Quaternion();
    /**
     * The heading is not wrapped: 350 plus 20 stays 370, which gives the same rotation as 10.
     */
    float northHeadingInDegrees=0f;
    private Set<CompassListener> listeners = new HashSet<CompassListener>();

    @Override
    public void camRigPositionHasChanged(SixCameraRig camRig) {
        // Only position is copied here, directly and with no render-thread check, unlike rotation.
        rootNode.setLocalTranslation(camRig.getLocalTranslation());
    }

    public void addListener(CompassListener listener){
        listeners.add(listener);
        // A new listener is called at once with the current heading, so it can sync before any
        // change happens.
        listener.compassHeadingHasChanged(this);
    }

    public Quaternion getNorthHeadingRotation(){
        Quaternion north = new Quaternion();
        // Converts degrees to radians about world Y. For example, 90 becomes a quarter turn (π/2).
        north.fromAngleAxis(northHeadingInDegrees * FastMath.DEG_TO_RAD, Vector3f.UNIT_Y);
        return north;
    }

    @Override
    public void camRigRotationHasChanged(SixCameraRig camRig) {
        this.camRigRotation = camRig.getLocalRotation();
        this.updateRootNodeRotation();
    }

    private void updateRootNodeRotation(){

        // Off the render thread, the method queues a call to itself and returns without touching
        // the node. The queued call re-enters here, and the rotation is applied only once the
        // check passes.
        if(!jmeRenderer.isThreadEqualToRenderThread(Thread.currentThread())){

            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Compass.this.updateRootNodeRotation();
                    return null;
                }
            });
            return;
        }

        Quaternion north = this.getNorthHeadingRotation();
        // The rig rotation comes first, then the heading. Quaternion multiplication is not
        // commutative, so swapping the order would turn about a different axis.
        Quaternion myRot = this.camRigRotation.mult(north);
        this.rootNode.setLocalRotation(myRot);
    }

    @Override
    public Node getRootNode() {
        return rootNode;
    }


    /**
     * Adds the delta on the calling thread, with no render-thread hop, unlike
     * setNorthHeadingInDegrees.
     */
    public void changeNorthHeadingByDegrees(float angleDeg){
        this.northHeadingInDegrees += angleDeg;
        hasChanged();
    }

    public void setNorthHeadingInDegrees(final float angleDeg){
        // Off the render thread, the assignment and notification are queued so they run in the
        // same path as the node update.
        if(!jmeRenderer.isThreadEqualToRenderThread(Thread.currentThread())) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() throws Exception {

                    setNorthHeadingInDegrees(angleDeg);
                    return null;
                }
            });
        }
        else{
            this.northHeadingInDegrees = angleDeg;
            hasChanged();
        }
    }

    private void hasChanged(){
        for(CompassListener l : listeners){
            l.compassHeadingHasChanged(this);
        }

        // The rotation update is always queued, even on the render thread. The node therefore
        // changes one queue step after listeners have already seen the new heading.
        jmeRenderer.enqueue(new Callable<Object>(){
            @Override
            public Object call() throws Exception {
                Compass.this.updateRootNodeRotation();
                return null;
            }
        });
    }

    public float getHeadingAngleInDegrees(){
        return this.northHeadingInDegrees;
    }

    public boolean isVisible(){
        return !this.isHidden();
    }

    @Override
    public void show(Duration transitionDuration) {
        // Visibility is sampled before super.show, so listeners hear only of a change from hidden
        // to shown.
        boolean wasAlreadyShown = !isHidden();
        super.show(transitionDuration);
        if(!wasAlreadyShown) visibilityHasChanged();
    }

    private void visibilityHasChanged(){
        for(CompassListener l : listeners){
            l.visibilityHasChanged(this);
        }
    }

    @Override
    public void hide(Duration transitionDuration) {
        // Sampled before super.hide, so listeners fire only on a change from shown to hidden.
        boolean wasAlreadyHidden = isHidden();
        super.hide(transitionDuration);
        if(!wasAlreadyHidden)  visibilityHasChanged();
    }

    public static interface CompassListener{

        public void compassHeadingHasChanged(Compass c);
        public void visibilityHasChanged(Compass c);
    }

}
