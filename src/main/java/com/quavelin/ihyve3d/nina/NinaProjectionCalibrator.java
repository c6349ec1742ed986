/*
 * Keeps the sphere projection settings (camera distance, vertical field of view, viewport radius
 * and sphere scale) and pushes each change to the renderer's camera and sphere scene. Each setter
 * stores the new value, notifies registered listeners, may recompute the linked quantity, and then
 * hands the scene update to callInRenderThread, which runs it at once on the render thread or
 * enqueues it from any other thread. Setting the viewport radius derives a distance from the
 * current half angle and then refits the field of view to that distance. The doNothingIfEquals
 * flag makes setters skip unchanged values, and setMode clears it for a moment so the stored
 * distance, field of view and scale are pushed again.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

class NinaProjectionCalibrator implements ProjectionCalibrator
{
	/**
	 * Renderer whose cam, sphereScene, windowDimensions and threadingHelper receive every update
	 * made here.
	 */
	private Jme3DualViewPortRenderer jme3DualViewPortRenderer;
	/**
	 * The only stored form of the field of view; the getter turns it back into full degrees, so it
	 * reads 0 until a field of view has been set.
	 */
	private float halfFOVangleRad;

	@Deprecated
	NinaProjectionCalibrator(Jme3DualViewPortRenderer jme3DualViewPortRenderer)
	{
		this.jme3DualViewPortRenderer = jme3DualViewPortRenderer;
	}

	private float sphereViewportRadius = 1f;

	/**
	 * Height of the camera above the sphere scene's world position along y, read by the render
	 * task in setCameraDistance when that task runs.
	 */
	private float SphereCamDistance = 30; //see setter below
	/**
	 * Applied to the y axis only; x and z stay at 1.
	 */
	private float SphereScale = 1;
	/**
	 * A HashSet, so registering the same listener twice keeps one entry.
	 */
	private Set<ProjectionCalibrationValueChangeListener> valueChangeListeners = new HashSet<>();

	void setDoNothingIfValueAlreadyEquals(boolean b)
	{
		doNothingIfEquals  = b;
	}

	/**
	 * When true, setters return early on a value equal to the stored one, which also stops the
	 * distance and field-of-view setters from redoing each other's work.
	 */
	private boolean doNothingIfEquals = true;

	/**
	 * Sets the distance without coupling, then derives the field of view that fits a circle of
	 * sphereViewportRadius at that distance; the one-argument field-of-view setter passes
	 * correctDistance false, so the distance is not changed back.
	 */
	private void setCameraDistanceAndCorrectFOVToFitViewportRadius(float distance)
	{
		System.out.println(getClass().getSimpleName()+".setCameraDistanceAndCorrectFOVToFitViewportRadius("+distance+")");

		setCameraDistance(distance, false); //the fov is corrected below

		System.out.println("   ... calculating fov with distance="+distance+" and sphereViewportRadius="+sphereViewportRadius+" ...");
		float fov = calculateFullFOVangleInDegrees(distance, sphereViewportRadius); //field of view that fits the viewport radius at this distance
		System.out.println("   ... fov has been calculated: "+fov);

		setSpherecameraFieldOfViewAngleAlongYInDegrees(fov);		//change the fov
	}

	@Override
	public void setMode(HisSphericalRendererApplication.AppMode mode)
	{
		// The flag must be off before and back on after, otherwise unchanged values return early
		// and the camera and scene would not be refreshed.
		setDoNothingIfValueAlreadyEquals(false);
		setCameraDistanceAndCorrectFOVToFitViewportRadius(SphereCamDistance);
		this.setSphereScale(SphereScale);
		setDoNothingIfValueAlreadyEquals(true);
	}
	
	/**
	 * Each unit of keyPressed moves the radius by 0.05, for example keyPressed -1 turns 1.0 into
	 * 0.95.
	 */
	@Override
	public void changeSpherecamViewPortRadius(float keyPressed)
	{
		// the new radius leads to a new camera distance and field of view (see setViewPortRadius)
		setViewPortRadius(sphereViewportRadius+keyPressed*0.05f);
	}

	@Override
	public void setProjectionParameters(Float sphereScale, Float sphereViewportRadius, Float sphereCamDistance, Float sphereCamFieldOfView)
	{
	}

	@Override
	public void changeSpherecamDistance(float delta)
	{
		// The step is a quarter of the current distance: at 30, delta 1 gives 37.5 and delta -1
		// gives 22.5, so steps stay proportional to the distance.
		float d = getCameraDistance();
		float diff = d * 0.25f;
		d += delta * diff;
		// connectFOVandDistance decides whether the field of view is refitted to the new distance.
		setCameraDistance(d,connectFOVandDistance);
	}
	
	@Override
	public void changeSpherecamScale(float f)
	{
		
		// Starts from the scene node's current y scale rather than the SphereScale field, adding
		// 0.05 per unit of f.
		float s = jme3DualViewPortRenderer.sphereScene.getLocalScale().getY() + f * 0.05f;
		setSphereScale(s);
	}
	
	@Override
	public float getCameraDistance()
	{
		return SphereCamDistance;
	}

	@Override
	public void setCameraDistance(float distance)
	{
		setCameraDistance(distance, false);
	}
	
	/**
	 * theta:  angle of the view (field of view) of one of the sides of the frustum in rad
	 * h/2: := range of the capturable area along middle of y
	 * h/2 / d = tan(theta)
	 * theta = fovY/2
	 * @param halfFOVangleRad
	 * @param distance
	 */
	private float calculateRadius(float halfFOVangleRad, float distance)
	{
		float radius = distance * FastMath.tan(halfFOVangleRad);
		return distance;
	}

	/**
	 * Example: radius 1 at a 45 degree half angle gives distance 1. A half angle of 0 makes tan 0,
	 * so the float result is infinite.
	 */
	private float calculateDistance(float halfFOVangleRad, float radius)
	{
		//tan(angle) = radius/distance -->  radius = distance * tan(angle) --> distance = radius / tan(alpha) 
		float distance = radius / FastMath.tan(halfFOVangleRad);

		return distance;
	}
	
	private  float calculateFullFOVangleInDegrees(float distance, float radius)
	{
		// d: distance to center of the sphere
		// r: radius of the sphere
		float halfFOVangleRad = calculateHalfFOVangleInRadians(distance, radius);

		float fovdeg = 2 * halfFOVangleRad * FastMath.RAD_TO_DEG;
		
		return fovdeg; 
	}

	/**
	 * Example: distance 2 and radius 1 give p = 0.5, q = 1.5, h = about 0.866, and atan2(0.866,
	 * 1.5) = 30 degrees, a full field of view of 60. When radius is not smaller than distance, q
	 * is not positive and no tangent angle results.
	 */
	private  float calculateHalfFOVangleInRadians(float distance, float radius)
	{
		// angle of the tangent from the camera to a circle of the given radius at the given distance:
		// p: distance from the center to the chord through the tangent points
		// q: distance from the camera to that chord
		// h: half-length of the chord, h = sqrt(p*q)
		float p = radius * radius / distance;
		float q = distance - p;
		float h = FastMath.sqrt(p*q);
		float halfFOVangleRad = FastMath.atan2(h,q);
		return halfFOVangleRad;
	}
	
	@Override
	public void setCameraDistance(float distance, boolean correctFOV)
	{
		// Exact float comparison: the call is skipped only when the values are bit-for-bit equal
		// and the flag is set.
		if(SphereCamDistance == distance && doNothingIfEquals) return;
		
		System.out.println(getClass().getSimpleName()+".setCameraDistance(distance="+distance+", correctFOV="+correctFOV+")");
		this.SphereCamDistance = distance;
		// Listeners are told on the calling thread, before the camera has moved.
		fireChange(ProjectionCalibrationValue.SphereCamDistance);
		
		if(correctFOV)
		{
			float fov = calculateFullFOVangleInDegrees(distance, sphereViewportRadius);
			setSpherecameraFieldOfViewAngleAlongYInDegrees(fov, false);		//change the fov... do not set distance, else possible endless recursion
		}

		
		// The task reads SphereCamDistance when it runs, so a queued task applies the latest
		// distance, not the argument captured here.
		callInRenderThread(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				if (jme3DualViewPortRenderer.sphereScene == null)
				{
					System.out.println(Thread.currentThread().toString());
				}
				else if (jme3DualViewPortRenderer.sphereScene.getWorldTranslation() == null)
				{
					System.out.println(Thread.currentThread().toString());
				}

				Jme3DualViewPortRenderer jm33DVPR = jme3DualViewPortRenderer;
				if (jm33DVPR.sphereScene != null)
				{
					Vector3f posSphere = jm33DVPR.sphereScene.getWorldTranslation().clone();
					// The camera sits straight above the sphere centre on y and looks down at it
					// with -Z as its up direction.
					posSphere.y += SphereCamDistance;
					
					jme3DualViewPortRenderer.cam.setLocation(posSphere);
					
					jme3DualViewPortRenderer.cam.lookAt(
							jme3DualViewPortRenderer.sphereScene.getWorldTranslation(),
							Vector3f.UNIT_Z.mult(-1));
				}
				else
				{
					System.out.println("jm33DVPR.sphereScene was null !!!!!!!!!! for setCameraDistance(distance: "+distance+", correctFOV: "+correctFOV+")");
				}
				return null;
			}
		});
		
	}

	/**
	 * On the render thread the call runs at once and any exception is printed and dropped; from
	 * other threads it is queued on threadingHelper.
	 */
	private void callInRenderThread(Callable<Object> c)
	{
		if (jme3DualViewPortRenderer.threadingHelper.isThreadEqualToRenderThread(Thread.currentThread()))
		{
			try
			{
				c.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
		}
		else
		{
			jme3DualViewPortRenderer.threadingHelper.enqueue(c);
		}
	}
	
	@Override
	public float getSphereScale()
	{
		return SphereScale;
	}

	@Override
	public void setSphereScale(float scale)
	{
		
		if(getSphereScale() == scale  && doNothingIfEquals) return;
		
		// Listeners are notified before the scene node is scaled.
		SphereScale = scale; //the scale that <b>is</b> set, will be kept fixed: see setMode method
		
		fireChange(ProjectionCalibrationValue.SphereScale);

		//ensure the scale change is executed in the render thread
		
		final Callable<Object> actualCall = new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				jme3DualViewPortRenderer.sphereScene.setLocalScale(1f, SphereScale, 1f);
				return null;
			}
		};
		
		// The outer task checks sphereScene on the render thread. If it is null, a daemon Timer
		// retries once after 2000 ms, and the nested callInRenderThread then queues actualCall,
		// because the timer thread is not the render thread.
		callInRenderThread(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				if(jme3DualViewPortRenderer.sphereScene != null)
				{
					// Already on the render thread here, so this runs actualCall at once.
					callInRenderThread(actualCall);
				}
				else
				{
					System.out.println("sphereScene != null --> scheduling call for later ");
					final Timer timer = new Timer("sphereScene setLocalScale Timer", true);
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							System.out.println("Task performed on Thread " + Thread.currentThread().getName());
							callInRenderThread(actualCall);
							timer.cancel();
						}
					};
					long delay = 2000;
					timer.schedule(task, delay);
					
				}
				return null;
			}
		});
		
		
	}

	@Override
	public float getSpherecameraFieldOfViewAngleAlongYInDegrees()
	{
			return 2 * halfFOVangleRad * FastMath.RAD_TO_DEG;
	}
	
	
	
	@Override
	public void setSpherecameraFieldOfViewAngleAlongYInDegrees(final float fovYDeg)
	{
		System.out.println(getClass().getSimpleName()+".setSpherecameraFieldOfViewAngleAlongYInDegrees(fovYDeg="+fovYDeg+")");

		 setSpherecameraFieldOfViewAngleAlongYInDegrees(fovYDeg, false);
		
	}
	
	@Override
	public void setSpherecameraFieldOfViewAngleAlongYInDegrees(final float fovYDeg, final boolean correctDistance)
	{
		System.out.println(getClass().getSimpleName()+".setSpherecameraFieldOfViewAngleAlongYInDegrees(fovYDeg="+fovYDeg+", correctDistance="+correctDistance+")");
		if(getSpherecameraFieldOfViewAngleAlongYInDegrees() == fovYDeg && doNothingIfEquals) return;


		// Stores half the angle in radians: 60 degrees becomes about 0.5236.
		halfFOVangleRad = .5f * fovYDeg * FastMath.DEG_TO_RAD ;
		
		System.out.println("   ... halfFOVangleRad = "+halfFOVangleRad+" ...");

		System.out.println("   ... fireChange(ProjectionCalibrationValue.SphereCamFieldOfView); ...");
		fireChange(ProjectionCalibrationValue.SphereCamFieldOfView);
		
		
		if(correctDistance)
		{
			// Example: a 60 degree field of view and radius 1 give tan(30 degrees) = 0.577 and a
			// distance of about 1.73.
			float distance = sphereViewportRadius / FastMath.tan(halfFOVangleRad);
			setCameraDistance(distance, false);
		}
		
		callInRenderThread(new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				int w = jme3DualViewPortRenderer.windowDimensions.width;
				int h = jme3DualViewPortRenderer.windowDimensions.height;
				System.out.println("### "+"setSpherecameraFieldOfViewAngleAlongYInDegrees"+" is attemting to call "+"jme3DualViewPortRenderer.cam.setFrustumPerspective(... params ...)"+"!!!");
				System.out.println("###   w = "+String.valueOf(w)+", h = "+String.valueOf(h));
				
				// The float cast keeps the aspect ratio from integer division: 1280 by 720 gives
				// about 1.78. Near and far planes are fixed at 0.01 and 10000.
				jme3DualViewPortRenderer.cam.setFrustumPerspective(fovYDeg, (float)w / h, 0.01f, 10000);
				return null;
			}
		});
		
	}

	@Override
	public float getViewPortRadius()
	{
		return sphereViewportRadius;
	}




	/**
	 * Example: at a 30 degree half angle, r = 1 gives distance 1.732, and the refit then gives
	 * asin(1/1.732) = about 35.3 degrees as the half angle, so the field of view widens to about
	 * 70.5 degrees.
	 */
	@Override
	public void setViewPortRadius(float r)
	{
		
		if(getViewPortRadius() == r  && doNothingIfEquals) return;
		
		sphereViewportRadius = r;
		fireChange(ProjectionCalibrationValue.SphereViewportRadius);
		
		System.out.println(getClass().getSimpleName()+".setViewPortRadius("+r+") ...");
		System.out.println("   ... calculating distance with halfFOVangleRad="+halfFOVangleRad+" and sphereViewportRadius="+sphereViewportRadius+" ...");
		float distance = calculateDistance(halfFOVangleRad, sphereViewportRadius); //calculate dist
		System.out.println("   ... distance has been calculated: "+distance);

		System.out.println("   ... setCameraDistanceAndCorrectFOVToFitViewportRadius("+distance+")");
		setCameraDistanceAndCorrectFOVToFitViewportRadius(distance);					// adapt fov
	}






	@Override
	public void registerChangeListener(ProjectionCalibrationValueChangeListener l)
	{
		// A null listener is accepted here; fireChange skips it.
		valueChangeListeners.add(l);
	}
	
	/**
	 * Runs synchronously on the caller's thread, in HashSet iteration order.
	 */
	private void fireChange(ProjectionCalibrationValue v)
	{
		for(ProjectionCalibrationValueChangeListener pl : valueChangeListeners)
		{
			if(pl != null) pl.valueHasChanged(this, v);
		}
	}

	/**
	 * True by default; changeSpherecamDistance reads it to decide whether the field of view
	 * follows the distance.
	 */
	private boolean connectFOVandDistance = true;
	
	@Override
	public void setFOVandDistanceAreConnected(boolean connected)
	{
		connectFOVandDistance = connected;
		// The fov is refitted directly to the stored distance and radius.
		if(connectFOVandDistance)
		{
			// Switching the connection off leaves the current field of view as it is.
			setSpherecameraFieldOfViewAngleAlongYInDegrees(calculateFullFOVangleInDegrees(SphereCamDistance, sphereViewportRadius), false);
		}
	}

	@Override
	public boolean isFOVconnectedToDistance()
	{
		return connectFOVandDistance;
	}

	

}
