package com.quavelin.hyve3d.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A point cloud asset (PLY) loaded by the scene manager the way Jme3AssetVisualization asks for
 * it, below the render window.
 */
@Timeout(60)
class PointCloudImportTest {

	private static final float[] POINTS = { 0, 0, 0, 1.5f, -2, 3, -0.25f, 4, 1e3f };
	private static final float[] COLORS = { 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 51 / 255f, 1 };

	@TempDir
	File dir;
	private final List<Exception> reported = new ArrayList<>();
	private Jme3HyveSceneManager sceneManager;

	@BeforeEach
	void createSceneManager() {
		ErrorVisualizer errors = new ErrorVisualizer() {
			public void showReasonOfException(Exception e) {
				reported.add(e);
			}

			public void showReasonOfExceptionWithoutExceptionName(Exception e) {
				reported.add(e);
			}
		};
		Jme3ThreadingHelper threading = new Jme3ThreadingHelper() {
			public boolean isThreadEqualToRenderThread(Thread thread) {
				return false;
			}

			public <V> Future<V> enqueue(Callable<V> call) {
				throw new UnsupportedOperationException();
			}
		};
		sceneManager = new Jme3HyveSceneManager(new DesktopAssetManager(true), threading, errors, dir.getPath());
	}

	@Test
	void asciiAndBinaryPlyPointsBecomeAColouredPointCloud() throws Exception {
		StringBuilder ascii = new StringBuilder("ply\nformat ascii 1.0\ncomment scanned\nelement vertex 3\n"
				+ "property float x\nproperty float y\nproperty float z\nproperty uchar red\nproperty uchar green\nproperty uchar blue\n"
				+ "element face 1\nproperty list uchar int vertex_indices\nend_header\n");
		ascii.append("0 0 0 255 0 0\n1.5 -2 3 0 255 0\n-0.25 4 1000 0 0 51\n3 0 1 2\n");
		Files.writeString(new File(dir, "scan.ply").toPath(), ascii);

		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		binary.write(("ply\r\nformat binary_little_endian 1.0\r\nelement vertex 3\r\nproperty float x\r\nproperty float y\r\n"
				+ "property float z\r\nproperty uchar red\r\nproperty uchar green\r\nproperty uchar blue\r\nend_header\n")
				.getBytes(StandardCharsets.US_ASCII));
		ByteBuffer body = ByteBuffer.allocate(3 * 15).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 3; i++) {
			body.putFloat(POINTS[i * 3]).putFloat(POINTS[i * 3 + 1]).putFloat(POINTS[i * 3 + 2]);
			body.put((byte) (COLORS[i * 4] * 255)).put((byte) (COLORS[i * 4 + 1] * 255)).put((byte) Math.round(COLORS[i * 4 + 2] * 255));
		}
		binary.write(body.array());
		Files.write(new File(dir, "scan_binary.ply").toPath(), binary.toByteArray());

		for (String file : new String[] { "scan.ply", "scan_binary.ply" }) {
			Spatial cloud = sceneManager.loadPointCloudReturnFuture(dir.getPath() + "/", file).get(30, TimeUnit.SECONDS);
			List<Geometry> geometries = new ArrayList<>();
			((Node) cloud).depthFirstTraversal(s -> {
				if (s instanceof Geometry) {
					geometries.add((Geometry) s);
				}
			});
			assertEquals(1, geometries.size(), file);
			Mesh mesh = geometries.get(0).getMesh();
			assertEquals(Mesh.Mode.Points, mesh.getMode());
			assertArrayEquals(POINTS, floats(mesh, VertexBuffer.Type.Position), 1e-6f, file);
			assertArrayEquals(COLORS, floats(mesh, VertexBuffer.Type.Color), 1e-6f, file);
		}
		assertEquals(List.of(), reported);
	}

	@Test
	void cutOffPlyFileIsReportedAndGivesNoNode() throws Exception {
		Files.writeString(new File(dir, "cut.ply").toPath(), "ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\n"
				+ "property float y\nproperty float z\nend_header\n0 0 0\n1 1 1\n");

		assertNull(sceneManager.loadPointCloudReturnFuture(dir.getPath() + "/", "cut.ply").get(30, TimeUnit.SECONDS));
		assertEquals(1, reported.size());
	}

	private static float[] floats(Mesh mesh, VertexBuffer.Type type) {
		return BufferUtils.getFloatArray(mesh.getFloatBuffer(type));
	}
}
