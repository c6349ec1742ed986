/*
 * Keeps a Swing canvas and a data table in step with one session at a time. visualize(Session)
 * tears down the previous session, registers as its observer and replays all existing entities
 * through onDataAdded. onDataAdded and onDataRemoved dispatch by type into four
 * key-to-visualization maps, while strokes go to the canvas directly. Map bookkeeping and
 * destroy() run on the calling thread, and adding or removing components is queued to the Swing
 * event thread with invokeLater.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Node;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SessionVisualizer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SwingSessionVisualizer implements DataModelObserver ,SessionVisualizer
{
	private Canvas canvas;
	private JLabel sessionlabel;

	private Session session;

	/**
	 * One map per visualization type, keyed by data key, so removal can find and destroy the
	 * component for a key.
	 */
	private Map<DataModelKey, SwingAssetVisualization> assetVisualizations = new HashMap<DataModelKey, SwingAssetVisualization>();
	private Map<DataModelKey, SwingDrawingAreaVisualization> drawingAreaVisualizations = new HashMap<DataModelKey, SwingDrawingAreaVisualization>();
	private Map<DataModelKey, SwingSpaceVisualization> spaceVisualizations = new HashMap<>();
	private Map<DataModelKey, SwingBackGroundVisualization> bgVisualizations = new HashMap<DataModelKey, SwingBackGroundVisualization>();

	private Hyve localhyve;


	private HyveDataTableModel table;

	private HyveApplication app;

	
	// whether the data table is kept in sync with the session
	private boolean useTable = true;
	
	public SwingSessionVisualizer(HyveApplication app, Canvas canvas, JLabel sessionlabel, HyveDataTableModel tm)
	{
		this.app = app;
		this.localhyve = app.getLocalHyve();
		this.canvas = canvas;
		this.sessionlabel = sessionlabel;
		// When useTable is false the table stays null, and every table call below checks the same
		// flag.
		if (useTable)
		{
			this.table = tm;
		}
	}

	/**
	 * The observer is detached first so no callbacks arrive during teardown. destroy() detaches
	 * each visualization from its data object. Component removal is queued to the event thread.
	 */
	private void clear()
	{
		Logger.getAnonymousLogger().info("clear");
		if (session != null)
		{
			session.removeObserver(this);
		}
		for (SwingBackGroundVisualization davis : bgVisualizations.values())
		{
			davis.destroy();
		}
		bgVisualizations.clear();
		for (SwingDrawingAreaVisualization davis : drawingAreaVisualizations.values())
		{
			davis.destroy();
		}
		drawingAreaVisualizations.clear();

		for (SwingSpaceVisualization vis : spaceVisualizations.values())
		{
			vis.destroy();
		}
		spaceVisualizations.clear();

		
		for (SwingAssetVisualization vis : assetVisualizations.values())
		{
			vis.destroy();
		}
		assetVisualizations.clear();
		canvas.clear();
		// Cleared at once: the new session's entities are put into the table right after this
		if(useTable){
			table.clear();	
		}
		
		// Label and component removal are queued; the maps were already emptied and destroyed on
		// the calling thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			
			@Override
			public void run()
			{
				sessionlabel.setText("");
				canvas.removeAll();
				canvas.repaint();
			}
		});
	}

	@Override
	public void visualize(final Session session)
	{
		Logger.getAnonymousLogger().info("Session " + session.getName() + " " + session.getId());

		// Runs before the session field is replaced, so the observer is removed from the old
		// session.
		clear();

		Logger.getAnonymousLogger().info("visualize");
		this.session = session;
		// Registered before the existing entities are replayed.
		this.session.addObserver(this);

		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				// Reads the field when the task runs, so if another session is shown first, the
				// label shows the newer id.
				sessionlabel.setText(SwingSessionVisualizer.this.session.getId().toString());
			}
		});

		// Existing entities go through onDataAdded, so the initial load and later additions share
		// one path.
		for (HyveData d : this.session.getEntities())
		{
			this.onDataAdded(d.getKey(), d);
		}
	}

	@Override
	public void onDataAdded(DataModelKey key, HyveData data)
	{
		// DrawingArea, Space and Asset are tested as one chain where the first match wins; Stroke
		// and BackGround are tested separately.
		if (data instanceof DrawingArea)
		{
			visualize(key, (DrawingArea) data);
		}
		else if (data instanceof Space)
		{
			visualize(key, (Space) data);
		}
		else if (data instanceof Asset)
		{
			visualize(key, (Node) data);
		}
		
		if(data instanceof Stroke){
			// Strokes go straight onto the canvas and get no map entry.
			canvas.add((Stroke) data);
		}
		
		if (data instanceof BackGround)
		{
			visualize(key, (BackGround) data);
		}

		if(useTable){
			// Every added object enters the table, including types with no visualization.
			table.put(data);	
		}
	}

	/**
	 * The visualization is built and stored on the calling thread, so onDataRemoved can find it at
	 * once. Adding it to the canvas and its first update run on the event thread; the three
	 * overloads below follow the same pattern.
	 */
	private void visualize(DataModelKey key, BackGround data)
	{
		final SwingBackGroundVisualization spaceVis = new SwingBackGroundVisualization(data);
		bgVisualizations.put(key, spaceVis);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				canvas.add(spaceVis);
				spaceVis.update();
				canvas.repaint();
			}
		});
	}

	private void visualize(DataModelKey key, Node asset)
	{
		final SwingAssetVisualization assetVis = new SwingAssetVisualization(asset);
		assetVisualizations.put(key, assetVis);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				canvas.add(assetVis);
				assetVis.update();
				canvas.repaint();
			}
		});
	}

	private void visualize(DataModelKey key, Space space)
	{

		final SwingSpaceVisualization spaceVis = new SwingSpaceVisualization(space);
		spaceVisualizations.put(key, spaceVis);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				canvas.add(spaceVis);
				spaceVis.update();
				canvas.repaint();
			}
		});

	}

	private void visualize(DataModelKey key, DrawingArea da)
	{
		final SwingDrawingAreaVisualization davis = new SwingDrawingAreaVisualization(da);
		drawingAreaVisualizations.put(key, davis);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				canvas.add(davis);
				davis.update();
				canvas.repaint();
			}
		});
	}

	@Override
	public void onDataRemoved(DataModelKey key, HyveData data)
	{

		// The key alone does not reveal the type, so all four maps are checked. destroy and map
		// removal happen now, while component removal is queued.
		final SwingDrawingAreaVisualization davis = drawingAreaVisualizations.get(key);
		if (davis != null)
		{
			davis.destroy();
			drawingAreaVisualizations.remove(key);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					canvas.remove(davis);
					canvas.repaint();
				}
			});
		}

		final SwingAssetVisualization assetVis = assetVisualizations.get(key);
		if (assetVis != null)
		{
			assetVis.destroy();
			assetVisualizations.remove(key);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					canvas.remove(assetVis);
					canvas.repaint();
				}
			});
		}

		final SwingSpaceVisualization spacevis = spaceVisualizations.get(key);
		if (spacevis != null)
		{
			spacevis.destroy();
			spaceVisualizations.remove(key);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					canvas.remove(spacevis);
					canvas.repaint();
				}
			});
		}

		final SwingBackGroundVisualization bgvis = bgVisualizations.get(key);
		if (bgvis != null)
		{
			bgvis.destroy();
			bgVisualizations.remove(key);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					canvas.remove(bgvis);
					canvas.repaint();
				}
			});
		}

		
		// Strokes are taken off the canvas directly, matching how they were added.
		if(data instanceof Stroke){
			canvas.remove((Stroke) data);
		}
		if(useTable){		
			table.remove(data);	
		}
	}

	
	@Override
	public UUID getIdOfCurrentShownSession(){
		// Null until the first session is visualized.
		if(session == null){
			return null;
		}else{
			return session.getId();
		}
	}

}
