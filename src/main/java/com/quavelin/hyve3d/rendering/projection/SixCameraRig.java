/*
 * Keeps six 90-degree perspective cameras, one per cube-map face, at a shared origin, and moves
 * and turns them together with this scene node so they jointly see in every direction from the
 * rig's position. The constructor fixes each face's look and up direction, builds its camera with
 * lookAt and keeps that starting rotation. Later rotations rebuild every camera as node rotation
 * times tilt times that starting rotation. Transform calls made off the render thread are handed
 * to the threading helper and rerun on the render thread. Tilt and transformation changes are
 * reported to the registered listeners.
 */
package com.quavelin.hyve3d.rendering.projection;

import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.TextureCubeMap.Face;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class SixCameraRig extends Node implements Transformable {

	/**
	 * Look directions and up vectors per face, filled in the constructor according to the mirrored
	 * flag and used there by lookAt.
	 */
	private Map<Face, Vector3f> camlooks;
	private Map<Face, Vector3f> camUps;
	/**
	 * Each face camera's rotation right after lookAt; setLocalRotation builds on these instead of
	 * on the camera's current rotation.
	 */
	private Map<Face, Quaternion> camRotations;
	private Map<Face, Camera> cams;
	/**
	 * Supplied by the caller and read only by isFaceEnabled.
	 */
	private Map<Face, Boolean> enabled;

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private transient Set<TransformationChangedListener> changeListeners = new HashSet<Transformable.TransformationChangedListener>();

    private Jme3ThreadingHelper threadingHelper;

    // own instance, since fromAngleAxis modifies the quaternion in place
    private Quaternion tiltRotation = new Quaternion();
	/**
	 * Last tilt in radians; setTiltAngle does nothing when given this same value.
	 */
	private float tiltAngle = 0;
	
	public SixCameraRig(int textureSize, boolean mirrored, Jme3ThreadingHelper threadingHelper, Map<Face, Boolean> enabled) {
		this.threadingHelper = threadingHelper;
		camlooks = new Hashtable<Face, Vector3f>(6);
		camUps = new Hashtable<Face, Vector3f>(6);
		camRotations = new Hashtable<Face, Quaternion>(6);
		Vector3f Ypos = Vector3f.UNIT_Y;
		Vector3f Xpos = Vector3f.UNIT_X;
		Vector3f Zpos = Vector3f.UNIT_Z;
		Vector3f Yneg = new Vector3f(0, -1, 0);
		Vector3f Xneg = new Vector3f(-1, 0, 0);
		Vector3f Zneg = new Vector3f(0, 0, -1);

		this.enabled = enabled;
		
		// Compared with the unmirrored branch, the Y and Z faces look the opposite way and the
		// side faces use -Y instead of +Y as up, while the X faces look the same way.
		if (mirrored) {
			// if the image we're displaying on this camera rig is mirrored use these settings
			this.camlooks.put(Face.PositiveX, Xneg);
			this.camlooks.put(Face.NegativeX, Xpos);
			this.camlooks.put(Face.PositiveY, Ypos);
			this.camlooks.put(Face.NegativeY, Yneg);
			this.camlooks.put(Face.PositiveZ, Zneg);
			this.camlooks.put(Face.NegativeZ, Zpos);
			Vector3f up = Yneg;
			this.camUps.put(Face.PositiveX, up);
			this.camUps.put(Face.NegativeX, up);
			this.camUps.put(Face.PositiveY, Zneg);
			this.camUps.put(Face.NegativeY, Zpos);
			this.camUps.put(Face.PositiveZ, up);
			this.camUps.put(Face.NegativeZ, up);
		} else {
			// if the image we're displaying on this camera rig is NOT mirrored use these settings
			this.camlooks.put(Face.PositiveX, new Vector3f(-1, 0, 0));
			this.camlooks.put(Face.NegativeX, new Vector3f(1, 0, 0));
			this.camlooks.put(Face.PositiveY, new Vector3f(0, -1, 0));
			this.camlooks.put(Face.NegativeY, new Vector3f(0, 1, 0));
			this.camlooks.put(Face.PositiveZ, new Vector3f(0, 0, 1));
			this.camlooks.put(Face.NegativeZ, new Vector3f(0, 0, -1));
			this.camUps.put(Face.PositiveX, Vector3f.UNIT_Y);
			this.camUps.put(Face.NegativeX, Vector3f.UNIT_Y);
			this.camUps.put(Face.PositiveY, Vector3f.UNIT_Z);
			this.camUps.put(Face.NegativeY, new Vector3f(0, 0, -1));
			this.camUps.put(Face.PositiveZ, Vector3f.UNIT_Y);
			this.camUps.put(Face.NegativeZ, Vector3f.UNIT_Y);
		}
		
		this.cams = new HashMap<Face, Camera>(6);
		// One camera per Face value, so cams and camRotations end up with an entry for each of the
		// six faces.
		for (Face face : Face.values()) {
			Camera neintyDegreeCam = new Camera(textureSize, textureSize);
			neintyDegreeCam.setName("6cam_" + face.toString());
			// A 90-degree vertical field of view with aspect 1 makes each frustum cover exactly
			// one cube face, so the six together leave no gap.
			neintyDegreeCam.setFrustumPerspective(90, 1, 0.001f, 10000f);
			neintyDegreeCam.setLocation(new Vector3f(0, 0, 0));
			neintyDegreeCam.lookAt(this.camlooks.get(face), this.camUps.get(face));
			this.cams.put(face, neintyDegreeCam);

			// Cloned so this starting orientation stays fixed while the camera's own rotation
			// changes.
			this.camRotations.put(face, neintyDegreeCam.getRotation().clone());
		}
	}
	
	public Camera getCam(Face face) {
		return this.cams.get(face);
	}
	
	@Override
	public void setLocalTranslation(final Vector3f localTranslation) {
		// On the render thread the change is made at once; otherwise a callable that calls this
		// method again is queued, and the caller returns before the cameras move.
		if (this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			super.setLocalTranslation(localTranslation);
			for (Camera c : this.cams.values()) {
				c.setLocation(localTranslation);
			}
		} else {
			threadingHelper.enqueue(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					setLocalTranslation(localTranslation);
					return null;
				}
			});
		}
	}

	@Override
	public void setTiltAngle(float angleRad) {
		// The tilt is a turn about the X axis, applied in setLocalRotation between the node
		// rotation and each face's starting rotation.
		float old = this.tiltAngle;
		if (old != angleRad) {
			this.tiltAngle = angleRad;
			synchronized (this.tiltRotation) {
				this.tiltRotation = tiltRotation.fromAngleAxis(angleRad, Vector3f.UNIT_X);
			}
			// Reapplying the unchanged node rotation rebuilds every camera with the new tilt.
			this.setLocalRotation(this.getLocalRotation());
			this.fireChanged();
		}
	}

	@Override
	public float getTiltAngle() {
		return this.tiltAngle;
	}

	@Override
	public void setLocalRotation(final Quaternion quaternion) {
		if (this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			for (Entry<Face, Camera> entry : this.cams.entrySet()) {
				Face f = entry.getKey();
				Camera c = entry.getValue();
				Quaternion initialRotation = this.camRotations.get(f);
				synchronized (this.tiltRotation) {
					// Example: with the tilt angle 0 and an identity node rotation, each camera
					// gets back the rotation lookAt gave it.
					Quaternion newRotation = quaternion.mult(this.tiltRotation.mult(initialRotation));
					c.setRotation(newRotation);
				}
			}
			
			super.setLocalRotation(quaternion);
		} else {
			threadingHelper.enqueue(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					setLocalRotation(quaternion);
					return null;
				}
			});
		}
	}
	
	@Override
	public void setLocalTranslation(final float x, final float y, final float z) {
		if (this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			super.setLocalTranslation(x, y, z);
			for (Camera c : this.cams.values()) {
				// Each camera gets its own new vector.
				c.setLocation(new Vector3f(x, y, z));
			}			
		} else {
			threadingHelper.enqueue(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					setLocalTranslation(x, y, z);
					return null;
				}
			});
		}

		
	}
	
	@Override
	public Spatial move(final Vector3f offset) {
		
		if (this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			// Each camera's location is shifted by offset before the node itself is moved.
			for (Camera c : this.cams.values()) {
				Vector3f v = c.getLocation();
				v.addLocal(offset);
				c.setLocation(v);
			}
			
			return super.move(offset);
		} else {
			try {
				// Unlike the setters, this waits on the queued result. If the wait is interrupted
				// or the call fails, only a stack trace is printed and the method ends by
				// returning this.
				return threadingHelper.enqueue(new Callable<Spatial>() {

					@Override
					public Spatial call() throws Exception {
						move(offset);
						return SixCameraRig.this;
					}
				}).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	public Spatial move(float x, float y, float z) {
		return this.move(new Vector3f(x, y, z));
	}
	
	public void rotateY(final float angleRad) {
		if (this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			for (Entry<Face, Camera> entry : this.cams.entrySet()) {
				Face f = entry.getKey();
				Camera c = entry.getValue();
				Quaternion qc = c.getRotation();
				Quaternion r = new Quaternion();

				// The PositiveY and NegativeY cameras turn about Z with opposite signs and the
				// other faces about Y. Multiplying on the right turns each camera in its own
				// frame.
				if (f.equals(Face.PositiveY)) {
					// Positive Y => rotate around Z axis
					r.fromAngles(0, 0, -angleRad);
				} else if (f.equals(Face.NegativeY)) {
					// Negative Y => rotate around Z axis
					r.fromAngles(0, 0, angleRad);
				} else {
					// rotate around Y axis
					r.fromAngles(0, angleRad, 0);
				}
				
				c.setRotation(qc.mult(r));
			}
			Quaternion ar = this.getLocalRotation();
			Quaternion r = new Quaternion();
			r.fromAngles(0, angleRad, 0);
			// Goes through setLocalRotation, which recomputes every camera from camRotations and
			// the tilt.
			this.setLocalRotation(ar.mult(r));
		} else {
			threadingHelper.enqueue(new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					rotateY(angleRad);
					return null;
				}
			});
		}
		
	}
	
	public Vector3f getLocalTranslationOfOneCam() {
		// All cameras share one location, so the PositiveY camera stands for the whole rig.
		Camera c = this.cams.get(Face.PositiveY);
		return c.getLocation();
	}
	
	public Vector3f getPosition() {
		return this.getLocalTranslationOfOneCam();
	}

	public Quaternion getRotation() {
		return this.getLocalRotation();
	}
	
	@Override
	public Transformation getTransformation() {
		// The clones keep the returned Transformation from sharing vectors with the rig.
		return new Transformation(this.getPosition().clone(), this.getRotation().clone());
	}
	
	@Override
	public void setTransformation(final Transformation t) {
		// Off the render thread the whole change is queued: setLocalTranslation would only queue
		// the move, and the listeners would read the old position (a reset to the origin left the
		// frustum camera where it was).
		if (t != null && !this.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			threadingHelper.enqueue(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					setTransformation(t);
					return null;
				}
			});
			return;
		}
		if (t != null) {
			boolean changed = false;
			// From here on the code runs on the render thread, so the position is already updated
			// when listeners run. They are told once, and only if position or rotation actually
			// differed by equals.
			if (!t.getPosition().equals(this.getPosition())) {
				this.setLocalTranslation(t.getPosition());
				changed = true;
			}
			if (!t.getRotation().equals(this.getRotation())) {
				this.setLocalRotation(t.getRotation());
				changed = true;
			}
			
			if (changed) {
				this.fireChanged();
			}
		}
	}
	
	private void fireChanged() {
        // Listeners run on the calling thread.
        for (TransformationChangedListener l : changeListeners) {
            l.hasChanged(this);
        }
    }
	
	@Override
	public void addChangeListener(TransformationChangedListener l) {
        this.changeListeners.add(l);
    }
	
	@Override
	public void removeChangeListener(TransformationChangedListener l) {
		this.changeListeners.remove(l);
	}
	
	public boolean isFaceEnabled(Face face) {
		// Unboxing throws NullPointerException for a face missing from the enabled map.
		return this.enabled.get(face);
	}
}
