package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.utils.math.MathUtils;
import com.quavelin.utils.math.Rectangle3D;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collection of the volumes traced out by a rectangle brailer, which was extended by subsequent rectangles.
 *
 * The intended use of this volume is to intersect it with scene-elements to obtain only those that lie in the brailed
 * volume.
 */
public class BrailedVolume implements Volume {

	public BrailedVolume() {
	}

	/**
	 * The list is kept as given, not copied, so any later change the caller makes to it shows up
	 * in this volume.
	 */
	public BrailedVolume(List<Rectangle3D> entrys) {
		this.rectangles = entrys;
		this.updateBounds();
	}

	/**
	 * Recomputes bounds from all rectangles. An empty list leaves bounds null.
	 */
	private void updateBounds() {
		if (this.rectangles.isEmpty()) {
			this.bounds = null;
		} else {
			Rectangle3D firstEntry = this.rectangles.get(0);
			AABBox b = firstEntry.getAABBox();
			// The first box is copied because resize enlarges the box in place and must not alter
			// the rectangle's own box.
			this.bounds = new AABBox(b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ());
		}
		for (Rectangle3D e : this.rectangles) {
			this.bounds.resize(e.getAABBox());
		}
	}

	private List<Rectangle3D> rectangles = new ArrayList<>();
	private AABBox bounds;

	/**
	 * There is always one rectangle more than sub-volumes, as each sub-volume spans two consecutive rectangles.
	 */
	private int getNumberOfSubVolumes() {
		// Example: 3 rectangles give 2 sub-volumes. Both 0 and 1 rectangle give 0.
		int numberOfSubvolumes = Math.max(0, rectangles.size() - 1);
		return numberOfSubvolumes;
	}

	private boolean testIfAnySubVolumeContains(Vector3f v) {
		// Part numbers run from 1 to n. Part i spans rectangles i-1 and i.
		for (int i = 1; i <= getNumberOfSubVolumes(); i++) {
			final Volume volume = this.getVolumeSubPart(i);
			if (volume.contains(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return false if the brailer is not a rectangle brailer or its rectangle would not form a convex volume with the
	 * last rectangle
	 */
	public boolean extendWithBrailer(Brailer brailer) {

		if (brailer instanceof RectangleBrailer) {
			final RectangleBrailer rectBrailer = (RectangleBrailer) brailer;
			// Position and rotation are cloned so later moves of the brailer do not shift the
			// stored rectangle.
			final Rectangle3D e = new Rectangle3D(
				rectBrailer.getWidth(), rectBrailer.getHeight(),
				rectBrailer.getTransformation().position.clone(), rectBrailer.getTransformation().rotation.clone());

			int numberOfSubVolumes;
			synchronized (rectangles) {
				if (this.rectangles.size() == 0) {
					// That's the first entry
					System.out.println("adding to entrys as index number: " + rectangles.size() + " \n " + e);
					this.rectangles.add(e);
				} else {
					// Convexity is checked only against the last rectangle. A rejected rectangle
					// leaves the list unchanged.
					if (!this.willCreateConvexVolumeIfAdded(e)) {
						return false;
					}
					System.out.println("adding to entrys as index number: " + rectangles.size() + " \n " + e);
					this.rectangles.add(e);
				}
				numberOfSubVolumes = this.getNumberOfSubVolumes();
			}
			// Bounds are first set up when the second rectangle arrives. After that they only grow
			// by the newest rectangle. A single rectangle notifies no observer.
			if (numberOfSubVolumes == 1) {
				this.updateBounds();
				this.hasEnlarged(numberOfSubVolumes);
			} else if (numberOfSubVolumes > 1) {
				this.bounds.resize(e.getAABBox());
				this.hasEnlarged(numberOfSubVolumes);
			}
			return true;
		}

		return false;
	}

	/**
	 * @param extensionRect The rectangle to add to the volume
	 */
	private boolean willCreateConvexVolumeIfAdded(Rectangle3D extensionRect) {
		synchronized (rectangles) {
			if (rectangles.size() == 0) {
				return false;
			}

			int lastEntryRef = rectangles.size() - 1;
			final Rectangle3D lastRect = rectangles.get(lastEntryRef);
			boolean willBeConvex = MathUtils.isConvexVolumeIfConnected(lastRect, extensionRect);
			return willBeConvex;
		}
	}

	/**
	 * Observers run on the calling thread, after the rectangle lock is released. The HashSet gives
	 * them no fixed order.
	 */
	private void hasEnlarged(int newNumberOfVolumeParts) {
		for (VolumeObserver o : observer) {
			o.onVolumeExtended(this, newNumberOfVolumeParts);
		}
	}

	public interface VolumeObserver {

		void onVolumeExtended(BrailedVolume v, int newNumberOfVolumeParts);

		/**
		 * Informs about a reduction of the volume. Removal of extensions is currently not supported.
		 */
		void onVolumeReduced(BrailedVolume v);
	}

	private Set<VolumeObserver> observer = new HashSet<>();

	/**
	 * @param o volume-observer that gets informed when the volume is extended
	 */
	public void addVolumeObserver(VolumeObserver o) {
		this.observer.add(o);
	}

	public void removeVolumeObserver(VolumeObserver o) {
		this.observer.remove(o);
	}

	/**
	 * Lazy caching of already created sub volume parts
	 */
	private Map<Integer, Volume> subVolumes = new HashMap<>();

	/**
	 * @param volumeSubPartNumber number of the sub-volume, starting at 1, and explicitly NOT the index in the list that
	 * holds all rectangles
	 * @return the sub-volume, or null if there is no such part
	 */
	public Volume getVolumeSubPart(int volumeSubPartNumber) {
		// Parts are cached by number. This holds only while rectangles are appended and never
		// replaced or removed.
		Integer key = volumeSubPartNumber;
		Volume subvol = subVolumes.get(key);
		if (subvol != null) {
			return subvol;
		} else {
			try {
				// Part n is built from rectangles n-1 and n. An out-of-range number returns null
				// and caches nothing.
				subvol = new ConvexBiRectangleVolume(this.rectangles.get(volumeSubPartNumber - 1), this.rectangles.get(volumeSubPartNumber));
				subVolumes.put(key, subvol);
				return subvol;
			} catch (IndexOutOfBoundsException e) {
				// illegal endeavour to access rectangle for a volume-part
				e.printStackTrace();
				return null;
			}
		}
	}

	public int getExtensionCount() {
		return this.rectangles.size();
	}

	@Override
	public AABBox getAABBox() {
		return this.bounds;
	}

	@Override
	public boolean contains(Vector3f v) {
		// With fewer than two rectangles bounds may be null, so this is checked before the bounds
		// test.
		if (this.getNumberOfSubVolumes() == 0) {
			return false;
		} else if (!this.getAABBox().contains(v.x, v.y, v.z)) {
			return false;
		} else {
			return this.testIfAnySubVolumeContains(v);
		}

	}
}
