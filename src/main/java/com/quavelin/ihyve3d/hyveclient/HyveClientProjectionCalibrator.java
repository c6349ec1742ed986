/*
 * Keeps the sphere camera's projection consistent by tying viewport radius, camera distance and
 * field of view through radius = distance · sin(half FOV). Changing one value through the
 * connected setters recomputes the others. Each setter stores its value and notifies registered
 * listeners. It then hands the scene-graph work (camera placement, frustum, sphere scale) to
 * callInRenderThread, which runs it at once on the render thread or enqueues it otherwise. A
 * shared doNothingIfEquals flag lets setters skip unchanged values; the bulk entry points clear it
 * to force a full reapplication and set it again afterwards.
 */
package com.quavelin.ihyve3d.hyveclient;

import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class HyveClientProjectionCalibrator implements ProjectionCalibrator {
	private Jme3DualViewPortRenderer jme3DualViewPortRenderer;
	/**
	 * Half of the vertical field of view in radians, and the only stored form of the FOV, so the
	 * FOV getter derives its degrees from it; it stays 0 until a FOV is set.
	 */
	private float halfFOVangleRad;

	public HyveClientProjectionCalibrator(Jme3DualViewPortRenderer jme3DualViewPortRenderer) {
		// assign the renderer which is holding all the relevant data:
		this.jme3DualViewPortRenderer = jme3DualViewPortRenderer;
	}


	/**
	 * Default radius 1 and default distance 30 are also the values calculateRadius and
	 * calculateDistance fall back to on NaN.
	 */
	private float sphereViewportRadius = 1;

	private float SphereCamDistance = 30;

	/**
	 * Drives only the y component of the sphere scene's local scale; x and z stay 1.
	 */
	private float SphereScale = 1.0f;


	/**
	 * A set, so registering the same listener twice notifies it once; notification order is not
	 * defined.
	 */
	private Set<ProjectionCalibrationValueChangeListener> valueChangeListeners = new HashSet<ProjectionCalibrator.ProjectionCalibrationValueChangeListener>();

	/**
	 * When true, setters return early for a value equal to the stored one; setMode,
	 * setProjectionParameters and setFOVandDistanceAreConnected switch it off so that equal values
	 * are still pushed to the camera.
	 */
	private boolean doNothingIfEquals = true;

	void setDoNothingIfValueAlreadyEquals(boolean doNothingIfEquals) {
		this.doNothingIfEquals = doNothingIfEquals;
	}

	/**
	 * Sets the FOV and lets it derive the matching camera distance for the current radius.
	 */
	private void setFOVAndCorrectCameraDistanceToFitViewportRadius(float _SphereCamFieldOfView) {
		setSpherecameraFieldOfViewAngleAlongYInDegrees(_SphereCamFieldOfView, true);
	}


	/**
	 * Used by setViewPortRadius: moving the camera with FOV correction recomputes the FOV from the
	 * new distance and the current radius.
	 */
	private void setCameraDistanceAndCorrectFOVToFitViewportRadius(float _SphereCamDistance) {
		System.out.println(this.getClass().getSimpleName() + ".setCameraDistanceAndCorrectFOVToFitViewportRadius(" + _SphereCamDistance + ")");
		setCameraDistance(_SphereCamDistance, true);
	}


	@Override
	public void setMode(HisSphericalRendererApplication.AppMode mode) {

		setDoNothingIfValueAlreadyEquals(false);

		setSphereScale(SphereScale);
		setViewPortRadius(sphereViewportRadius);

		setDoNothingIfValueAlreadyEquals(true);
	}


	@Override
	public void changeSpherecamViewPortRadius(float keyPressed) {
		// Each key step changes the radius by 0.05, e.g. radius 1 with keyPressed -2 becomes 0.9;
		// the distance then follows via setViewPortRadius.
		setViewPortRadius(sphereViewportRadius + keyPressed * 0.05f);
	}

	@Override
	public void setProjectionParameters(Float sphereScale, Float sphereViewportRadius, Float sphereCamDistance, Float sphereCamFieldOfView) {

		setDoNothingIfValueAlreadyEquals(false);

		System.out.println("===============================================================");
		System.out.println(this.getClass().getSimpleName() + ".setProjectionParameters( ... )");
		System.out.println("== 4 Parameters:");
		System.out.println("==          sphereScale = " + sphereScale);
		setSphereScale(sphereScale);
		System.out.println("== sphereViewportRadius = " + sphereViewportRadius);
		System.out.println("==    sphereCamDistance = " + sphereCamDistance);
		System.out.println("== sphereCamFieldOfView = " + sphereCamFieldOfView);
		System.out.println("== ");
		System.out.println("== controlcalculations:");

		// These three cross-checks are only logged; they show whether the four inputs satisfy
		// radius = distance · sin(half FOV).
		float xFullFOVangleInDegrees = calculateFullFOVangleInDegrees2(sphereCamDistance, sphereViewportRadius);

		float xDistanceWithFOVandRadius = calculateDistanceUsingDeg(sphereCamFieldOfView, sphereViewportRadius);

		float xRadiusWithFOVandDistance = calculateRadiusUsingDeg(sphereCamFieldOfView, sphereCamDistance);


		System.out.println("==    xFullFOVangleInDegrees = calculateFullFOVangleInDegrees2(sphereCamDistance: " + sphereCamDistance + ",sphereViewportRadius: " + sphereViewportRadius + ")");
		System.out.println("==      --> " + xFullFOVangleInDegrees);
		System.out.println("==    xDistanceWithFOVandRadius = calculateDistanceUsingDeg(sphereCamFieldOfView: " + sphereCamFieldOfView + ",sphereViewportRadius: " + sphereViewportRadius + ")");
		System.out.println("==      --> " + xDistanceWithFOVandRadius);
		System.out.println("==    xRadiusWithFOVandDistance = calculateRadiusUsingDeg(sphereCamFieldOfView: " + sphereCamFieldOfView + ",sphereCamDistance: " + sphereCamDistance + ")");
		System.out.println("==      --> " + xRadiusWithFOVandDistance);
		System.out.println("==      ");


		// The FOV must be stored before the radius is set, since setViewPortRadius derives the
		// distance from halfFOVangleRad.
		halfFOVangleRad = 0.5f * sphereCamFieldOfView * FastMath.DEG_TO_RAD;
		System.out.println("==   this.halfFOVangleRad = " + halfFOVangleRad);
		System.out.println("==   setViewPortRadius(sphereViewportRadius: " + sphereViewportRadius + ")");
		System.out.println("==    // implies call of setCameraDistanceAndCorrectFOVToFitViewportRadius() ...");
		setViewPortRadius(sphereViewportRadius);


		System.out.println("===============================================================");

		setDoNothingIfValueAlreadyEquals(true);
	}

	@Override
	public void changeSpherecamDistance(float keyPressed) {
		float d = getCameraDistance();

		// Steps are proportional to the current distance: 30 with keyPressed 1 becomes 37.5, with
		// -1 becomes 22.5; whether the FOV follows depends on connectFOVandDistance.
		float diff = d * 0.25f;

		d += keyPressed * diff;

		setCameraDistance(d, connectFOVandDistance);
	}

	@Override
	public void changeSpherecamScale(float delta) {
		// The base is the scene's actual y scale rather than the stored SphereScale, so this reads
		// the scene graph directly and needs sphereScene to be set.
		float s = jme3DualViewPortRenderer.sphereScene.getLocalScale().getY() + delta * 0.05f;

		// apply the scale setting:
		setSphereScale(s);

	}

	@Override
	public float getCameraDistance() {
		return SphereCamDistance;
	}

	@Override
	public void setCameraDistance(float distance) {
		setCameraDistance(distance, false);
	}

	private float calculateRadiusUsingDeg(float fullFOVangleDeg, float distance) {
		return calculateRadius(0.5f * fullFOVangleDeg * FastMath.DEG_TO_RAD, distance);
	}

	/**
	 * Inverse of calculateDistance: radius = distance · sin(half angle); a NaN input or result
	 * falls back to 1, the default radius.
	 */
	private float calculateRadius(float halfFOVangleRad, float distance) {
		if (Float.isNaN(halfFOVangleRad) || Float.isNaN(distance))
			return 1.f;
		float radius = distance * FastMath.sin(halfFOVangleRad);
		if (Float.isNaN(radius))
			return 1.f;
		return radius;
	}

	private float calculateDistanceUsingDeg(float fullFOVangleDeg, float radius) {
		return calculateDistance(0.5f * fullFOVangleDeg * FastMath.DEG_TO_RAD, radius);
	}

	/**
	 * Distance at which a sphere of the given radius just fills the half angle: radius /
	 * sin(half). Example: radius 1 and half angle 25° (sin ≈ 0.4226) give ≈ 2.37; NaN falls back
	 * to 30, the default distance.
	 */
	private float calculateDistance(float halfFOVangleRad, float radius) {

		if (Float.isNaN(halfFOVangleRad) || Float.isNaN(radius))
			return 30.f;
		float distance = radius / FastMath.sin(halfFOVangleRad);
		if (Float.isNaN(distance))
			return 30.f;
		return distance;
	}

	private float calculateFullFOVangleInDegrees(float distance, float radius) {

		if (Float.isNaN(distance) || Float.isNaN(radius))
			return 50.f;

		float halfFOVangleRad = calculateHalfFOVangleInRadians(distance, radius);
		float fovdeg = 2 * halfFOVangleRad * FastMath.RAD_TO_DEG;

		return fovdeg;
	}



	@Deprecated
	private float calculateHalfFOVangleInRadians(float distance, float radius) {
		if (Float.isNaN(distance) || Float.isNaN(radius))
			return 50.f;
		// tangent from the camera to the sphere: p is the projection of the radius onto the camera axis
		float p = radius * radius / distance;
		float q = distance - p;
		float h = FastMath.sqrt(p * q);
		float halfFOVangleRad = FastMath.atan2(h, q);
		if (Float.isNaN(halfFOVangleRad)) {
			return 50 * FastMath.DEG_TO_RAD;
		}

		return halfFOVangleRad;
	}


	private float calculateFullFOVangleInDegrees2(float distance, float radius) {
		if (Float.isNaN(distance) || Float.isNaN(radius))
			return 50.f;
		float halfFOVangleRad = calculateHalfFOVangleInRadians2(distance, radius);
		float fovdeg = 2 * halfFOVangleRad * FastMath.RAD_TO_DEG;
		return fovdeg;
	}


	/**
	 * Half angle whose sine is radius / distance, so the sphere's rim touches the frame edge.
	 * Example: radius 1 and distance 30 give ≈ 0.0333 rad, a full FOV of ≈ 3.82°; a NaN result
	 * falls back to 50° in radians.
	 */
	private float calculateHalfFOVangleInRadians2(float distance, float radius) {
		if (Float.isNaN(distance) || Float.isNaN(radius))
			return 50.f;

		float r_div_d = radius / distance;
		float halfFOVangleRad = FastMath.asin(r_div_d);
		if (Float.isNaN(halfFOVangleRad)) {
			return 50 * FastMath.DEG_TO_RAD;
		}

		return halfFOVangleRad;
	}


	@Override
	public void setCameraDistance(float _SphereCamDistance, boolean correctFOV) {
		// Exact float comparison; with the flag cleared the value is reapplied even if unchanged.
		if (SphereCamDistance == _SphereCamDistance && doNothingIfEquals)
			return;
		System.out.println(this.getClass().getSimpleName() + ".setCameraDistance(distance=" + _SphereCamDistance + ", correctFOV=" + correctFOV + ")");

		SphereCamDistance = _SphereCamDistance;
		fireChange(ProjectionCalibrationValue.SphereCamDistance);

		if (correctFOV) {
			float fov = calculateFullFOVangleInDegrees2(_SphereCamDistance, sphereViewportRadius);
			// Passes false so the FOV setter keeps this distance instead of deriving a new one
			// from the angle.
			setSpherecameraFieldOfViewAngleAlongYInDegrees(fov, false);
		}

		// The camera is placed SphereCamDistance above the sphere's world position along +y and
		// aimed at its centre with -Z as up. The field is read when the task runs, so an enqueued
		// task uses the latest stored distance; a missing scene is only logged and the camera
		// stays put.
		callInRenderThread(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				if (jme3DualViewPortRenderer.sphereScene == null) {
					System.out.println(Thread.currentThread().toString());
				} else if (jme3DualViewPortRenderer.sphereScene.getWorldTranslation() == null) {
					System.out.println(Thread.currentThread().toString());
				}

				Jme3DualViewPortRenderer jm33DVPR = jme3DualViewPortRenderer;
				if (jm33DVPR.sphereScene != null) {
					Vector3f posSphere = jm33DVPR.sphereScene.getWorldTranslation().clone();
					posSphere.y = posSphere.y + SphereCamDistance;
					jme3DualViewPortRenderer.cam.setLocation(posSphere);
					jme3DualViewPortRenderer.cam.lookAt(jme3DualViewPortRenderer.sphereScene.getWorldTranslation(), Vector3f.UNIT_Z.mult(-1));
				} else {
					System.out.println("jm33DVPR.sphereScene was null !!!!!!!!!! for setCameraDistance(distance: " + _SphereCamDistance + ", correctFOV: " + correctFOV + ")");

				}
				return null;
			}
		});
	}

	/**
	 * Runs the task synchronously on the render thread, printing any exception, and otherwise
	 * enqueues it, so callers cannot rely on the effect being visible when the setter returns.
	 */
	private void callInRenderThread(Callable<Object> task) {
		if (jme3DualViewPortRenderer.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			try {
				task.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			jme3DualViewPortRenderer.threadingHelper.enqueue(task);
		}
	}

	@Override
	public float getSphereScale() {
		return SphereScale;
	}

	@Override
	public void setSphereScale(float sphereScale) {
		if (getSphereScale() == sphereScale && doNothingIfEquals)
			return;

		SphereScale = sphereScale;
		fireChange(ProjectionCalibrationValue.SphereScale);


		final Callable<Object> actualCall = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				// Only the y axis is scaled, stretching the sphere vertically.
				jme3DualViewPortRenderer.sphereScene.setLocalScale(1, SphereScale, 1);

				return null;
			}
		};

		callInRenderThread(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				if (jme3DualViewPortRenderer.sphereScene != null) {
					callInRenderThread(actualCall);

				} else {
					System.out.println("sphereScene == null --> scheduling call for later ");
					// retry once the scene is expected to exist
					final Timer timer = new Timer("sphereScene setLocalScale Timer", true);
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							// This runs on a daemon timer thread, not the render thread, so
							// callInRenderThread enqueues the scale change; the timer is cancelled
							// after its single run.
							System.out.println("Task performed on " + "Thread "
									+ Thread.currentThread().getName());
							callInRenderThread(actualCall);
							timer.cancel();
						}
					};
					long delay = 2000L;
					timer.schedule(task, delay);
				}
				return null;
			}
		});


	}


	@Override
	public float getSpherecameraFieldOfViewAngleAlongYInDegrees() {
		// Derived from halfFOVangleRad: a half angle of 0.4363 rad gives 50°.
		return 2 * halfFOVangleRad * FastMath.RAD_TO_DEG;
	}


	@Override
	public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float _SphereCamFieldOfView) {
		System.out.println(this.getClass().getSimpleName() + ".setSpherecameraFieldOfViewAngleAlongYInDegrees(fovYDeg=" + _SphereCamFieldOfView + ")");
		setSpherecameraFieldOfViewAngleAlongYInDegrees(_SphereCamFieldOfView, false);

	}

	@Override
	public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float _SphereCamFieldOfView, boolean correctDistance) {
		System.out.println(this.getClass().getSimpleName() + ".setSpherecameraFieldOfViewAngleAlongYInDegrees(fovYDeg=" + _SphereCamFieldOfView + ", correctDistance=" + correctDistance + ")");
		// Compared before halfFOVangleRad is overwritten. The change is fired even when the value
		// is unchanged; only distance correction and the frustum update are skipped then.
		boolean unchanged = getSpherecameraFieldOfViewAngleAlongYInDegrees() == _SphereCamFieldOfView;
		halfFOVangleRad = 0.5f * _SphereCamFieldOfView * FastMath.DEG_TO_RAD;

		System.out.println("   ... halfFOVangleRad = " + halfFOVangleRad + " ...");
		System.out.println("   ... fireChange(ProjectionCalibrationValue.SphereCamFieldOfView); ...");
		fireChange(ProjectionCalibrationValue.SphereCamFieldOfView);
		if (unchanged && doNothingIfEquals)
			return;
		// Derives the distance for the current radius from the new half angle and applies it
		// without FOV correction, so this FOV is kept.
		if (correctDistance) {
			float fov = calculateDistance(halfFOVangleRad, sphereViewportRadius);
			setCameraDistance(fov, false);
		}


		callInRenderThread(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				int w = jme3DualViewPortRenderer.windowDimensions.width;
				int h = jme3DualViewPortRenderer.windowDimensions.height;
				System.out.println("### setSpherecameraFieldOfViewAngleAlongYInDegrees is attemting to call jme3DualViewPortRenderer.cam.setFrustumPerspective(... params ...)!!!");
				System.out.println("###   w = " + String.valueOf(w) + ", h = " + String.valueOf(h));

				// The frustum uses the window's aspect ratio w/h, with near and far planes at 0.01
				// and 10000.
				jme3DualViewPortRenderer.cam.setFrustumPerspective(
						_SphereCamFieldOfView,
						((float) w) / h,
						0.01f,
						10000);
				return null;
			}
		});
	}

	@Override
	public float getViewPortRadius() {
		return sphereViewportRadius;
	}

	@Override
	public void setViewPortRadius(float radius) {
		// Changing the radius keeps the FOV: the distance is recomputed from halfFOVangleRad, and
		// setCameraDistance then derives the FOV back from it. Example: FOV 50° and radius 1 give
		// distance ≈ 2.37, and asin(1/2.37) ≈ 25° again yields 50°.
		if (getViewPortRadius() == radius && doNothingIfEquals)
			return;

		this.sphereViewportRadius = radius;
		fireChange(ProjectionCalibrationValue.SphereViewportRadius);

		System.out.println(this.getClass().getSimpleName() + ".setViewPortRadius(" + radius + ") ...");
		System.out.println("   ... calculating distance with halfFOVangleRad=" + halfFOVangleRad + " and sphereViewportRadius=" + sphereViewportRadius + " ...");
		float distance = calculateDistance(halfFOVangleRad, sphereViewportRadius);
		System.out.println("   ... distance has been calculated: " + distance);
		System.out.println("   ... setCameraDistanceAndCorrectFOVToFitViewportRadius(" + distance + ")");
		setCameraDistanceAndCorrectFOVToFitViewportRadius(distance);
	}


	@Override
	public void registerChangeListener(ProjectionCalibrationValueChangeListener pcvcl) {
		valueChangeListeners.add(pcvcl);
	}

	/**
	 * Fired after the field is updated, so listeners reading back through the getters see the new
	 * value; null entries are skipped.
	 */
	private void fireChange(ProjectionCalibrationValue calibrationValue) {
		for (ProjectionCalibrator.ProjectionCalibrationValueChangeListener l : valueChangeListeners) {
			if (l != null)
				l.valueHasChanged(this, calibrationValue);
		}
	}


	/**
	 * When true, changeSpherecamDistance moves the camera with FOV correction; defaults to true.
	 */
	private boolean connectFOVandDistance = true;

	@Override
	public void setFOVandDistanceAreConnected(boolean b) {
		connectFOVandDistance = b;

		//trigger change of params:
		if (connectFOVandDistance) {
			// Restores the previous flag rather than forcing true, and reapplies the current
			// distance with FOV correction so the FOV snaps to match it.
			boolean previous = doNothingIfEquals;
			setDoNothingIfValueAlreadyEquals(false);
			setCameraDistance(SphereCamDistance, true);
			setDoNothingIfValueAlreadyEquals(previous);
		}
	}


	@Override
	public boolean isFOVconnectedToDistance() {
		return connectFOVandDistance;
	}
}
