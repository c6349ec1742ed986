package com.quavelin.hyve3d.rendering.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.texture.TextureCubeMap.Face;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The camera rig follows the local space: navigation and "Reset navigation to origin" move the
 * space from Swing or network threads, and the rig's listeners (the frustum camera) must then see
 * where the rig went.
 */
@Timeout(30)
class SixCameraRigTest {

	@Test
	void listenersSeeTheNewPositionWhenMovedFromAnotherThread() throws Exception {
		ExecutorService render = Executors.newSingleThreadExecutor();
		try {
			Thread renderThread = render.submit(Thread::currentThread).get();
			SixCameraRig rig = new SixCameraRig(64, false, new Jme3ThreadingHelper() {
				public boolean isThreadEqualToRenderThread(Thread thread) {
					return thread == renderThread;
				}

				public <V> Future<V> enqueue(Callable<V> call) {
					return render.submit(call);
				}
			}, new HashMap<Face, Boolean>());
			List<Vector3f> seen = new ArrayList<>();
			rig.addChangeListener(t -> seen.add(t.getTransformation().getPosition()));

			Vector3f away = new Vector3f(0.4f, 1.5f, -2f);
			rig.setTransformation(new Transformation(away, new Quaternion()));
			Vector3f origin = new Vector3f(0, 1.5f, 0);
			rig.setTransformation(new Transformation(origin, new Quaternion()));
			render.submit(() -> null).get();

			assertEquals(List.of(away, origin), seen);
		} finally {
			render.shutdownNow();
		}
	}
}
