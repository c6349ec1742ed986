/*
 * Keeps a scene node at the camera rig's position, rotated by the rig's rotation and then by a
 * heading about Y, in the same way as Compass. Unlike Compass, updateRootNodeRotation changes the
 * node directly on whatever thread calls it. hasChanged notifies listeners and then updates the
 * node synchronously. Only setHeadingInDegrees hops to the render thread. Show and hide notify
 * listeners only when visibility actually changes.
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

public class HydraOrientation extends Jme3SceneObject implements CamRigPositionAndRotationListener{

    public HydraOrientation(AssetManager assetManager, Jme3HisClientRenderer jmeApp, Thread renderThread){
        super(assetManager, jmeApp, renderThread);
        // Applies the starting rotation (identity times zero heading) immediately, on the thread
        // that constructs the object.
        this.updateRootNodeRotation();
    }
    /**
     * Identity until the rig first reports a rotation. After that it holds the quaternion object
     * returned by the rig.
     */
    Quaternion camRigRotation = new Quaternion();
    float headingInDegrees=0f;
    private Set<HydraOrientationListener> listeners = new HashSet<HydraOrientationListener>();

    @Override
    public void camRigPositionHasChanged(SixCameraRig camRig) {
        rootNode.setLocalTranslation(camRig.getLocalTranslation());
    }

    public void addListener(HydraOrientationListener listener){
        // Unlike Compass.addListener, the new listener gets no immediate callback, so it learns
        // the heading only on the next change.
        listeners.add(listener);
    }

    public Quaternion getHeadingRotation(){
        Quaternion q = new Quaternion();
        // Degrees become radians about world Y. For example, 180 gives a half turn (π). The
        // heading is never wrapped.
        q.fromAngleAxis(headingInDegrees * FastMath.DEG_TO_RAD, Vector3f.UNIT_Y);
        return q;
    }

    @Override
    public void camRigRotationHasChanged(SixCameraRig camRig) {
        this.camRigRotation = camRig.getLocalRotation();
        // The node is rotated at once, on whatever thread the rig calls from.
        this.updateRootNodeRotation();
    }

    private void updateRootNodeRotation(){

        Quaternion north = this.getHeadingRotation();
        // Rig rotation first, then heading. Reversing the multiplication would change the
        // resulting axis.
        Quaternion myRot = this.camRigRotation.mult(north);
        this.rootNode.setLocalRotation(myRot);
    }

    @Override
    public Node getRootNode() {
        return rootNode;
    }


    /**
     * Accumulates on the calling thread and updates the node there, with no render-thread hop.
     */
    public void changeHeadingByDegrees(float angleDeg){
        this.headingInDegrees += angleDeg;
        hasChanged();
    }

    private void hasChanged(){
        for(HydraOrientationListener l : listeners){
            l.hydraOrientationHasChanged(this);
        }
        // Listeners are called before the node is rotated. Because headingInDegrees is already
        // updated, any listener that reads the heading sees the new value.
        this.updateRootNodeRotation();
    }

    public float getHeadingAngleInDegrees(){
        return this.headingInDegrees;
    }

    public void setHeadingInDegrees(final float degrees){
        // Off the render thread, the whole update, including listener calls, is queued to run
        // later.
        if(!jmeRenderer.isThreadEqualToRenderThread(Thread.currentThread())) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() throws Exception {

                    setHeadingInDegrees(degrees);
                    return null;
                }
            });
        }
        else{
            this.headingInDegrees = degrees;
            hasChanged();
        }
    }

    public boolean isVisible(){
        return !this.isHidden();
    }

    @Override
    public void show(Duration transitionDuration) {
        // Computed before super.show, so listeners fire only when the node was hidden beforehand.
        boolean willchange = this.isHidden();
        super.show(transitionDuration);
        if(willchange) visibilityHasChanged();

    }

    private void visibilityHasChanged(){
        for(HydraOrientationListener l : listeners){
            l.visibilityHasChanged(this);
        }
    }

    @Override
    public void hide(Duration transitionDuration) {
        // Computed before super.hide, so listeners fire only when the node was visible beforehand.
        boolean willchange = !this.isHidden();
        super.hide(transitionDuration);
        if(willchange) visibilityHasChanged();
    }

    public static interface HydraOrientationListener{

        public void hydraOrientationHasChanged(HydraOrientation c);
        public void visibilityHasChanged(HydraOrientation c);
    }
}
