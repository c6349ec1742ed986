/*
 * Holds one default canvas supplied by the renderer, plus extra canvases that are either tied to a
 * drawing area or free-standing, and treats their union as the scene. The scene registers itself
 * as stroke observer of each extra canvas it creates and forwards those canvas events to its own
 * scene observers. Operations by stroke id search every canvas, while adding strokes or points
 * targets only the default canvas. Whole-scene state travels as a memento holding compressed XML.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.jme3.Stroke3DSelectionAndTransformationGroup;
import com.quavelin.hyve3d.files.His3dSceneXMLDocument;
import com.quavelin.hyve3d.network.interconnection.HisScene;
import com.quavelin.hyve3d.network.interconnection.HisSceneMemento;
import com.quavelin.hyve3d.network.interconnection.HisStroke;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.quavelin.utils.CompressionUtils;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Vector3f;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.xml.sax.SAXException;

public class His3DScene extends AbstractBaseScene implements HisScene, Stroke3DObserver {

	private His3DCanvas canvas3D;
	private HisClientRenderer renderer;
	private Map<DrawingArea, His3DCanvas> canvasesOfDrawingAreas = new HashMap<DrawingArea, His3DCanvas>();
	private List<His3DCanvas> canvasesWithoutDrawingAreas = new ArrayList<His3DCanvas>();
	private List<DrawingAreaBookmark> drawingAreaBookmarks = new ArrayList<DrawingAreaBookmark>();
	private Set<SceneObserver> sceneObservers = new HashSet<SceneObserver>();

	public His3DScene(HisClientRenderer renderer) {
		this.renderer = renderer;
		canvas3D = renderer.getHis3dCanvasForScene(this);

		// just some initialization of bookmarks.
		FrameRect fr = FrameRect.withWidthAndHeight(4f, 3f);
		// Bookmarks get indices 0 to 3 in insertion order: three at x = 10, 5 and 0 share one
		// orientation and the same 4x3 FrameRect object, and the last is built with defaults.
		drawingAreaBookmarks.add(new DrawingAreaBookmark(new Vector3f(10, 0, 0), MathUtils
				.createQuaternionWithEulerAnglesDeg(0, -90, 90), fr));
		drawingAreaBookmarks.add(new DrawingAreaBookmark(new Vector3f(5, 0, 0), MathUtils
				.createQuaternionWithEulerAnglesDeg(0, -90, 90), fr));
		drawingAreaBookmarks.add(new DrawingAreaBookmark(new Vector3f(0, 0, 0), MathUtils
				.createQuaternionWithEulerAnglesDeg(0, -90, 90), fr));
		drawingAreaBookmarks.add(new DrawingAreaBookmark());
	}

	/**
	 * 
	 * @return the de-facto common (3d) canvas of the scene that everybody can draw on. There can be
	 *         other 3d canvases for drawing areas or the scene, but this one is the de-facto
	 *         standard.
	 */
	public His3DCanvas get3dCanvas() {
		return canvas3D;
	}

	@Override
	public Set<His3DCanvas> getAllCanvases() {
		// A fresh set is built on each call, and a canvas present in more than one source appears
		// once.
		Set<His3DCanvas> c = new HashSet<His3DCanvas>(canvasesOfDrawingAreas.values());
		c.addAll(canvasesWithoutDrawingAreas);
		c.add(canvas3D);
		return c;
	}

	public His3DCanvas get3dCanvasForDrawingArea(DrawingArea drawingArea) {
		// Always makes a new empty canvas rather than looking up an existing one; put replaces any
		// canvas already stored for this drawing area.
		His3DCanvas canvas = renderer.getNewEmptyHis3dCanvas();
		canvas.addStrokeObserver(this);
		canvasesOfDrawingAreas.put(drawingArea, canvas);
		return canvas;
	}
	
	@Override
	public His3DCanvas createNewEmpty3dCanvas() {
		His3DCanvas canvas = renderer.getNewEmptyHis3dCanvas();
		canvasesWithoutDrawingAreas.add(canvas);
		canvas.addStrokeObserver(this);
		return canvas;
	}

	public void clearAllCanvas3Ds() {
		canvas3D.clear();
		for (His3DCanvas c3d : canvasesOfDrawingAreas.values()) {
			c3d.clear();
		}
		for (His3DCanvas c3d : canvasesWithoutDrawingAreas) {
			c3d.clear();
		}
	}

	public DrawingAreaBookmark getDrawingAreaBookmark(int bookMarkIndex) {
		// Out-of-range indices such as -1, or 4 with the four initial bookmarks, give null, not an
		// exception.
		if (0 <= bookMarkIndex && bookMarkIndex < drawingAreaBookmarks.size()) {
			return drawingAreaBookmarks.get(bookMarkIndex);
		}
		return null;
	}

	@Override
	public void addStroke(Stroke3D stroke) {
		// paint this stroke on the default canvas
		canvas3D.addStroke(stroke);
		for (SceneObserver o : sceneObservers) {
			o.onStrokeAdded(this, stroke);
		}
	}

	public void addStrokeAndPaintCompletely(Stroke3D stroke) {
		canvas3D.addStrokeAndPaintCompletely(stroke);
		for (SceneObserver o : sceneObservers) {
			o.onStrokeAdded(this, stroke);
		}
	}

	/**
	 * Adds a new point to the stroke with the given id on the default global canvas.
	 * 
	 * @param id
	 * @param point
	 * @param informedSceneObserver
	 */
	@Override
	public void addStrokePoint(UUID id, Stroke3DPoint point,
			Set<SceneObserver> informedSceneObserver) {

		// Only the default canvas is searched, and an id it does not hold is ignored without
		// notice.
		HisStroke s = canvas3D.getStroke(id);
		if (s != null) {
			s.addPoint(point);
		} 
	}

	@Override
	public void setStrokeStrokeAnchorPoint(UUID strokeId, Vector3f vector) {
		// A stroke found on several canvases gets the new anchor on each.
		for (His3DCanvas c : getAllCanvases()) {
			Stroke3D s = c.getStroke(strokeId);
			if (s != null) {
				s.setPosition(vector);
			}
		}
	}

	@Override
	public void eraseStroke(UUID strokeId, Set<SceneObserver> informed) {
		for (His3DCanvas c : getAllCanvases()) {
			Stroke3D s = c.getStroke(strokeId);
			if (s != null) {
				// Erasing goes through the canvas that holds the stroke, and every canvas holding
				// the id is handled.
				c.eraseStroke(s);
			}
		}
	}
	
	@Override
	public void setStrokeVisibility(UUID strokeId, Boolean visibility,
			Set<SceneObserver> informed) {
		
			// Searches every canvas and does not notify observers.
			for (His3DCanvas c : getAllCanvases()) {
				Stroke3D s = c.getStroke(strokeId);
				if (s != null) {
					// visibility is unboxed here, so it must be non-null whenever a canvas holds
					// the stroke.
					c.setVisibilityForStrokeWithoutNotifying(s, visibility);
				}
			}
		
	}

	@Override
	public void adaptTo(HisScene leadingScene) {
		// All canvases are cleared first, then every stroke the leading scene reports is added to
		// the default canvas alone, whichever canvas held it there.
		clearAllCanvas3Ds();
		for (Stroke3D s : leadingScene.getAllStrokes()) {
			canvas3D.addStroke(s);
		}
	}

	@Override
	public void addSceneObserver(SceneObserver l) {
		sceneObservers.add(l);
		// Called even when the observer was already registered, since the result of add is not
		// checked.
		l.onStartedObservation(this);
	}

	@Override
	public void removeSceneObserver(SceneObserver l) {
		sceneObservers.remove(l);
		// Called even when the observer was not registered.
		l.onStoppedObservation(this);
	}

	@Override
	public Collection<Stroke3D> getAllStrokes() {
		Collection<Stroke3D> c = new HashSet<Stroke3D>();
		for (His3DCanvas canvas : getAllCanvases()) {
			// Only visible strokes are collected, so hidden strokes that getAllSaveableStrokes
			// would include are left out; the HashSet drops repeats across canvases.
			c.addAll(canvas.getAllVisibleStrokes());
		}
		return c;
	}

	/**
	 * fires when the given stroke was added to one of the canvases
	 * 
	 * @param canvas
	 * @param stroke
	 */
	@Override
	public void onStrokeWasAddedToCanvas(His3DCanvas canvas, Stroke3D stroke) {
		// Each onStrokeWas... callback here relays one canvas event to every scene observer,
		// passing this scene as the source.
		for (SceneObserver o : sceneObservers) {
			o.onStrokeAdded(this, stroke);
		}
	}

	@Override
	public void onStrokeWasFinished(UUID id) {
		for (SceneObserver o : sceneObservers) {
			o.onStrokeFinished(this, id);
		}
	}

	@Override
	public void onStrokeWasMoved(UUID uuid, Vector3f newAnchor) {
		for (SceneObserver o : sceneObservers) {
			o.onStrokeMoved(this, uuid, newAnchor);
		}
	}

	@Override
	public void onStrokeWasErased(UUID uuid) {
		for (SceneObserver o : sceneObservers) {
			o.onStrokeErased(this, uuid);
		}
	}

	@Override
	public void onStrokeVisibilityChanged(UUID uuid, boolean isVisible) {
		for (SceneObserver o : sceneObservers) {
			o.onStrokeVisibilityChanged(this, uuid, isVisible);
		}
	}
	
	@Override
	public HisSceneMemento getMemento() {
		HisSceneMemento m = new HisSceneMemento();

		// Serialises the scene to XML, compresses the bytes and stores them in the memento; on any
		// caught exception the stack trace is printed and the memento is returned without those
		// bytes set.
		try {
			
			His3dSceneXMLDocument doc = new His3dSceneXMLDocument();
			doc.saveSceneIntoDocument(this);
			ByteArrayOutputStream bos = doc.getAsStream();
			byte[] compressedXml = CompressionUtils.compress(bos.toByteArray());
			m.compressedBytesOfHis3dSceneXMLDocument = compressedXml;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return m;
	}
	
	@Override
	public void adaptTo(HisSceneMemento sceneMemento) {
		
		// A memento without bytes is rejected with a NullPointerException, while decompression,
		// parsing or loading failures are only printed and not rethrown.
		if (sceneMemento.compressedBytesOfHis3dSceneXMLDocument != null) {
			byte[] data = sceneMemento.compressedBytesOfHis3dSceneXMLDocument;
			try {
				byte[] xmlBytes = CompressionUtils.decompress(data);
				His3dSceneXMLDocument doc = new His3dSceneXMLDocument(xmlBytes);
				doc.loadDocumentIntoScene(this);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DataFormatException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else {
			throw new NullPointerException("HisSceneMemento contained nothing");
		}
	}

	@Override
	public void onStrokePointWasAdded(UUID id, Stroke3DPoint point) {
		// One copy of the observer set is shared by all observers in this loop, so anything an
		// observer puts in it is seen by later ones, while sceneObservers itself stays untouched.
		Set<SceneObserver> informed = new HashSet<HisScene.SceneObserver>(sceneObservers);
		for (SceneObserver o : sceneObservers) {
			o.onStrokePointAdded(this, id, point, informed);
		}
	}
	
	@Override
	public void setStaticSceneElementState(StaticSceneElementState state) {
		StaticSceneElementState currentstate = renderer.getStaticSceneElementState(state.element);
        // A state is applied and announced only if it differs from the renderer's current one, so
        // repeated identical states cause no notifications.
        if (!state.equals(currentstate)) {
            renderer.setStaticSceneElementState(state);
            for (SceneObserver o : sceneObservers) {
                o.onStaticSceneElementStateHasChanged(this, state);
            }
        }
	}

	@Override
	public StaticSceneElementState getStaticSceneElementState(StaticSceneElementState.Element e) {
		return renderer.getStaticSceneElementState(e);
	}

	public Stroke3DSelectionAndTransformationGroup createStrokeTransformationGroup() {
		// The group is created empty, and observers are told about it before it is returned to the
		// caller.
		Stroke3DSelectionAndTransformationGroup g = new Stroke3DSelectionAndTransformationGroup();
		
		for (SceneObserver o : sceneObservers) {
			o.onSelectionAndTransformationGroupCreated(this, g);
		}
		
		return g;
	}

	public void clearTransformationGroup(Stroke3DSelectionAndTransformationGroup g) {
		// Only notifies observers; the group itself is not changed here.
		for (SceneObserver o : sceneObservers) {
			o.onSelectionAndTransformationGroupCleared(this, g);
		}
	}

}
