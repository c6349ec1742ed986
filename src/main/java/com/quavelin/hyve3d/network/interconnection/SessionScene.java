/*
 * Holds a scene's strokes keyed by id and copies each added stroke onto the scene's own canvas.
 * Stroke and static-element changes are passed on to the registered SceneObservers, and each
 * observer is told onStartedObservation as soon as it is added. Point additions carry a set of
 * observers that have already been informed, so a change passed between linked scenes is not sent
 * back to its source. getMemento writes the scene into a scene XML document and stores the
 * compressed bytes. The inner canvas is a plain map of strokes, with no undo, redo or stroke
 * observers.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.AbstractBaseScene;
import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DObserver;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.files.His3dSceneXMLDocument;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.quavelin.utils.CompressionUtils;
import com.jme3.math.Vector3f;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.xml.sax.SAXException;

/**
 * SessionScene represents the current state of the scene in a remote Session. Its strokes can be saved into a compressed scene document via {@link #getMemento()}.
 */
public class SessionScene extends AbstractBaseScene implements HisScene {

	private Set<SceneObserver> sceneObservers = new HashSet<SceneObserver>();
	/**
	 * A LinkedHashMap keeps insertion order. Adding a stroke whose id is already present replaces
	 * that stroke but keeps its original position.
	 */
	private LinkedHashMap<UUID, Stroke3D> strokes = new LinkedHashMap<UUID, Stroke3D>();
	private Set<His3DCanvas> canvases = new HashSet<His3DCanvas>();
	/**
	 * addStroke feeds only this canvas. Canvases made by createNewEmpty3dCanvas are listed in
	 * canvases, but this class never adds strokes to them.
	 */
	private His3DCanvas myCanvas = new SessionScene3DCanvas();
	private Map<StaticSceneElementState.Element, StaticSceneElementState> staticSceneElementStates;
	

	public SessionScene() {
		canvases.add(myCanvas);
		staticSceneElementStates = AbstractBaseScene.getDefaultStaticElementStateMap();
	}

	public class SessionScene3DCanvas implements His3DCanvas {
		/**
		 * A stroke added with an existing id replaces the old one. Both getters return new HashSet
		 * copies, so callers cannot change this map through them.
		 */
		private Map<UUID, Stroke3D> strokes = new HashMap<UUID, Stroke3D>();
		private long creationTimeMilliseconds = 0;

		@Override
		public void addStroke(Stroke3D s3d) {
			strokes.put(s3d.getId(), s3d);
		}
		
		@Override
		public void eraseStroke(Stroke3D s) {
			strokes.remove(s.getId());
		} 
		//is not supported by SessionCanvas
		@Override
		public void addStrokeAndPaintCompletely(Stroke3D stroke) {
			
		} //is not supported by SessionCanvas
		@Override
		public void setVisibilityForStrokeWithoutNotifying(Stroke3D s3d, boolean isVisible) {
			
		} /*is not supported by SessionCanvas*/
		@Override
		public void addStrokeObserver(Stroke3DObserver observer) {
		}/*is not supported by SessionCanvas*/
		@Override
		public void removeStrokeObserver(Stroke3DObserver observer) {
		}

		@Override
		public Set<Stroke3D> getAllVisibleStrokes() {
			return new HashSet<Stroke3D>(strokes.values());
		}

		@Override
		public Set<Stroke3D> getAllSaveableStrokes() {
			return new HashSet<Stroke3D>(strokes.values());
		}

		@Override
		public void clear() {
			strokes.clear();
		}

		@Override
		public Stroke3D getStroke(UUID id) {
			return strokes.get(id);
		}

		@Override
		public boolean undo() {
			return false;
		}

		@Override
		public boolean redo() {
			return false;
		}

		@Override
		public long getCreationTimeMilliseconds() {
			return creationTimeMilliseconds;
		}

		@Override
		public void setCreationTimeMilliseconds(long creationTimeMillis) {
			this.creationTimeMilliseconds = creationTimeMillis;
		}
		
		@Override
		public void setStyleOfAllStrokes(StrokeInk.StrokeStyle style) {
			for (Stroke3D s : strokes.values()) {
				s.getInk().setStyle(style);
			}
		}

	}

	@Override
	public void addStroke(Stroke3D stroke) {
		strokes.put(stroke.getId(), stroke);
		myCanvas.addStroke(stroke);
		// Observers are called only after the stroke is in both the scene map and myCanvas, so
		// they can already look it up.
		for (SceneObserver o1 : sceneObservers) {
			o1.onStrokeAdded(this, stroke);
		}
	}

	@Override
	public void adaptTo(HisScene leadingScene) {
		throw new RuntimeException("this should not happen at the moment because it is not implemented yet");
	}

	@Override
	public void addSceneObserver(SceneObserver l) {
		sceneObservers.add(l);
		l.onStartedObservation(this);
	}

	@Override
	public void removeSceneObserver(SceneObserver l) {
		sceneObservers.remove(l);
		// onStoppedObservation is called even when l was never registered.
		l.onStoppedObservation(this);
	}

	@Override
	public Collection<Stroke3D> getAllStrokes() {
		// Returns the live values view, not a copy. If a stroke is added while a caller iterates
		// it, the iterator fails.
		return strokes.values();
	}

	@Override
	public void addStrokePoint(UUID id, Stroke3DPoint point, Set<SceneObserver> informedSceneObserver) {
		HisStroke s = strokes.get(id);
		if (s != null)
			s.addPoint(point);
		// For example, with informed = {A} and observers A and B, A is skipped and B receives {A,
		// B}, so neither gets the point again when B passes it on. Observers are notified even
		// when id matches no known stroke.
		Set<SceneObserver> newinformedSceneObserver = new HashSet<SceneObserver>(informedSceneObserver);
		newinformedSceneObserver.addAll(sceneObservers);
		for (SceneObserver o : sceneObservers) {
			if (informedSceneObserver.contains(o))
				continue;
			o.onStrokePointAdded(this, id, point, newinformedSceneObserver);
		}
	}

	@Override
	public void eraseStroke(UUID strokeId, Set<SceneObserver> informed) {
		// TODO: Implement this
	}

	@Override
	public void setStrokeVisibility(UUID strokeId, Boolean visibility, Set<SceneObserver> informed) {
		HisStroke s = strokes.get(strokeId);
		if (s != null)
			s.setVisibility(visibility);
		Set<SceneObserver> newinformedSceneObserver = new HashSet<SceneObserver>(informed);
		newinformedSceneObserver.addAll(sceneObservers);
		// Observers in informed are skipped. All others are told of the new visibility, even when
		// strokeId matches no known stroke.
		for (SceneObserver o : sceneObservers) {
			if (informed.contains(o))
				continue;
			o.onStrokeVisibilityChanged(this, strokeId, visibility);
		}
	}

	@Override
	public void setStrokeStrokeAnchorPoint(UUID strokeId, Vector3f vector) {
		HisStroke s = strokes.get(strokeId);
		if (s != null)
			s.setPosition(vector);
		// Every observer is notified here, because there is no informed set to skip any. This also
		// happens when strokeId is unknown.
		for (SceneObserver o : sceneObservers) {
			o.onStrokeMoved(this, strokeId, vector);
		}

	}
	

	@Override
	public HisSceneMemento getMemento() {
		// If building, writing or compressing the document throws one of the caught exceptions,
		// the stack trace is printed and the memento is returned without its compressed bytes set.
		HisSceneMemento m = new HisSceneMemento();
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
		System.out.println("WARNING SessionScene::public void adaptTo(HisSceneMemento sceneMemento) was called but nothing is implemented !");
	}
	
	@Override
	public Set<His3DCanvas> getAllCanvases() {
		return canvases;
	}

	@Override
	public His3DCanvas createNewEmpty3dCanvas() {
		His3DCanvas c = new SessionScene3DCanvas();
		canvases.add(c);
		return c;
	}
	
	/**
	 *  Sets the State for StaticSceneElementState. Calls  onStaticSceneElementStateHasChanged on all SceneObservers. 
	 */
	@Override
	public void setStaticSceneElementState(StaticSceneElementState state) {
		// If the map has no entry for state.element, get returns null and this line throws a
		// NullPointerException. The constructor fills the map from AbstractBaseScene's defaults.
		StaticSceneElementState currentstate = staticSceneElementStates.get(state.element).clone();
		
		// Only a state that differs by equals from the stored one is stored and announced, so
		// setting the same state twice notifies observers once.
		if (!state.equals(currentstate)) {
					staticSceneElementStates.put(state.element,
							state);
					for (SceneObserver o1 : sceneObservers) {
						o1.onStaticSceneElementStateHasChanged(this, state);
					}
		}
	}


	@Override
	public StaticSceneElementState getStaticSceneElementState(StaticSceneElementState.Element e) {
		return staticSceneElementStates.get(e);
	}

}
