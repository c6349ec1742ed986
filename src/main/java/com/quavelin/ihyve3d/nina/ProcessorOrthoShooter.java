package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.OrthoShooter;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.post.SceneProcessor;
import com.jme3.profile.AppProfiler;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.Renderer;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.util.BufferUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Takes the ortho shots of Jme3DualViewPortRenderer: the scene seen straight onto a drawing area,
 * cut to the area's frame, as a PNG.
 *
 * It works on the offscreen view port it is given (parallel projection camera, output frame
 * buffer of the shot's size). That view port only renders while a shot is pending. shoot() places
 * the camera; after the view port has rendered the frame, postFrame reads the pixels back and
 * hands them to a worker thread, which encodes the PNG and calls the callback. Several shots
 * asked for in one frame are taken one per frame, in order.
 *
 * shoot() must be called on the render thread.
 */
public class ProcessorOrthoShooter implements SceneProcessor {

	private static final Logger logger = Logger.getLogger(ProcessorOrthoShooter.class.getSimpleName());

	/**
	 * A drawing area is seen from its front (+Z side): looking along its -Z with its Y up. A jME
	 * camera with identity rotation looks along +Z, so the area's rotation is followed by a half
	 * turn about Y.
	 */
	private static final Quaternion LOOK_AT_FRONT = new Quaternion().fromAngleAxis(FastMath.PI, Vector3f.UNIT_Y);

	private static class Shot {
		final OrthoShooter.FinishCallback callback;
		final String id;
		final FrameRect frame;
		final Transformation transformation;

		Shot(OrthoShooter.FinishCallback callback, String id, FrameRect frame, Transformation transformation) {
			this.callback = callback;
			this.id = id;
			this.frame = frame;
			this.transformation = transformation;
		}
	}

	private final ViewPort viewPort;
	private final Camera camera;
	private final boolean antialias;

	private final Queue<Shot> pending = new ArrayDeque<Shot>();
	private Shot current;

	private RenderManager renderManager;
	private Renderer renderer;
	/** Single-sample copy of a multisampled output, since pixels cannot be read from that directly. */
	private FrameBuffer resolveBuffer;
	private ByteBuffer pixels;

	private final ExecutorService encoder = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ortho shot encoder");
		t.setDaemon(true);
		return t;
	});

	/**
	 * viewPort must have camera and an output frame buffer; antialias says that frame buffer is
	 * multisampled. The view port is disabled until the first shot.
	 */
	public ProcessorOrthoShooter(ViewPort viewPort, Camera camera, boolean antialias) {
		this.viewPort = viewPort;
		this.camera = camera;
		this.antialias = antialias;
		viewPort.addProcessor(this);
		viewPort.setEnabled(false);
	}

	/**
	 * Queues a shot of the area at transformation (position and rotation; the area is not scaled)
	 * cut to frame, in the area's own units. cb gets id and the PNG bytes, on a worker thread.
	 */
	public void shoot(OrthoShooter.FinishCallback cb, String id, FrameRect frame, Transformation transformation) {
		pending.add(new Shot(cb, id, frame, transformation));
		if (current == null) {
			startNextShot();
		}
	}

	private void startNextShot() {
		current = pending.poll();
		if (current == null) {
			viewPort.setEnabled(false);
			return;
		}
		Transformation t = current.transformation;
		FrameRect f = current.frame;
		camera.setLocation(t.getPosition());
		camera.setRotation(t.getRotation().mult(LOOK_AT_FRONT));
		// near and far stay as set up, the frame gives the sides
		camera.setFrustum(camera.getFrustumNear(), camera.getFrustumFar(), f.topleft.x, f.bottomright.x, f.topleft.y, f.bottomright.y);
		viewPort.setEnabled(true);
	}

	@Override
	public void initialize(RenderManager rm, ViewPort vp) {
		renderManager = rm;
		renderer = rm.getRenderer();
		reshape(vp, camera.getWidth(), camera.getHeight());
	}

	@Override
	public void reshape(ViewPort vp, int w, int h) {
		pixels = BufferUtils.createByteBuffer(w * h * 4);
		if (antialias) {
			resolveBuffer = new FrameBuffer(w, h, 1);
			resolveBuffer.addColorTarget(FrameBuffer.FrameBufferTarget.newTarget(Image.Format.RGBA8));
		}
	}

	@Override
	public boolean isInitialized() {
		return renderManager != null;
	}

	@Override
	public void preFrame(float tpf) {
	}

	@Override
	public void postQueue(RenderQueue rq) {
	}

	/**
	 * Runs right after the view port has rendered the current shot.
	 */
	@Override
	public void postFrame(FrameBuffer out) {
		if (current == null) {
			return;
		}
		Shot shot = current;
		try {
			FrameBuffer source = out;
			if (antialias) {
				// bound first, so that the renderer's idea of the bound frame buffer stays right
				// across the copy, which restores the binding it found
				renderer.setFrameBuffer(resolveBuffer);
				renderer.copyFrameBuffer(out, resolveBuffer, true, false);
				source = resolveBuffer;
			}
			pixels.clear();
			renderer.readFrameBuffer(source, pixels);
			final int w = source.getWidth();
			final int h = source.getHeight();
			final byte[] rgba = new byte[w * h * 4];
			pixels.clear();
			pixels.get(rgba);
			encoder.execute(() -> deliver(shot, rgba, w, h));
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Ortho shot " + shot.id + " failed", e);
		}
		startNextShot();
	}

	/**
	 * Encodes the pixels (RGBA, bottom row first, as OpenGL reads them) as an opaque PNG and passes
	 * it to the shot's callback.
	 */
	private static void deliver(Shot shot, byte[] rgba, int w, int h) {
		try {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				int row = (h - 1 - y) * w * 4;
				for (int x = 0; x < w; x++) {
					int i = row + x * 4;
					int rgb = ((rgba[i] & 0xff) << 16) | ((rgba[i + 1] & 0xff) << 8) | (rgba[i + 2] & 0xff);
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			shot.callback.onFinishedShooting(shot.id, png.toByteArray());
		} catch (IOException | RuntimeException e) {
			logger.log(Level.SEVERE, "Ortho shot " + shot.id + " could not be delivered", e);
		}
	}

	@Override
	public void cleanup() {
		renderManager = null;
		if (resolveBuffer != null) {
			resolveBuffer.dispose();
			resolveBuffer = null;
		}
	}

	@Override
	public void setProfiler(AppProfiler profiler) {
	}
}
