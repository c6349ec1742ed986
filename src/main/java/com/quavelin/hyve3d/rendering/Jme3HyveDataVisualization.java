package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.hyve.QueuedRunner;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.debug.Arrow;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class Jme3HyveDataVisualization implements PropertyChangeListener, QueuedRunner {
	private Node rootNode;
	protected AssetManager assetManager;
	private HyveData data;
	private Jme3SessionVisualizer.Updater	updater;
	/**
	 * Changes are keyed by slot, so a second change to the same slot replaces the first before it
	 * runs, and the TreeMap runs slots in sorted key order.
	 */
	private TreeMap<String, Runnable> changes = new TreeMap<String, Runnable>();
	private List<Runnable>  todos = new ArrayList<Runnable>();
	private ProgressVisualizer progressVisualizer;
	protected ProgressVisualizer getProgressVisualizer(){
		return progressVisualizer;
	}

	public Jme3HyveDataVisualization(
			AssetManager assetManager,
			HyveData data,
			Jme3SessionVisualizer.Updater updater,
			ProgressVisualizer progVis) {
		this.progressVisualizer  = progVis;
		this.assetManager=assetManager;
		// The class name and hashCode in the node name tell the root nodes of different
		// visualizations apart in the scene graph.
		this.rootNode = new Node(getClass().getSimpleName()+" ("+hashCode()+") Root");
		this.data = data;
		this.data.addPropertyChangeListener(this);
		this.updater = updater;
	}
	public Node getRootNode(){
		return this.rootNode;
	}
	public HyveData getData() {
		return this.data;
	}
	protected void addChange(String slot, Runnable r){
		synchronized(changes){
			changes.put(slot, r);
		}
		// Registration happens after the lock is released, so the updater's own lock is never
		// taken while this one is held.
		updater.registerForUpdate(this);
	}
	@Override
	public void addTodo(Runnable r){
		synchronized(todos){
			todos.add(r);
		}
		updater.registerForUpdate(this);
	}
	/**
	 * Every shape gets a fresh unshaded wireframe material in a single flat color; the geometry
	 * name is the same for all shapes.
	 */
	protected Geometry putShape(Mesh shape, ColorRGBA color) {
		Geometry g = new Geometry("coordinate axis", shape);
		Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setWireframe(true);
		mat.setColor("Color", color);
		g.setMaterial(mat);
		return g;
	}
	protected Node createCoordinateAxes(Vector3f pos){
		// The default length is 2 along each axis.
		return createCoordinateAxes(pos, new Vector3f(2,2,2));
	}
	protected Node createArrow(Vector3f pos, Vector3f dir, ColorRGBA color, float thickness){
		Node node = new Node("axes");

		Arrow arrow = new Arrow(dir);
		arrow.setLineWidth(thickness); // make arrow thicker
		Geometry g = putShape(arrow, color);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}
	/**
	 * Builds three arrows from the same origin pos: red along x, green along y and blue along z,
	 * each as long as the matching component of sizeEachDimension.
	 */
	protected Node createCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension){
		Node node = new Node("axes");

		Arrow arrow = new Arrow(new Vector3f(sizeEachDimension.x, 0, 0));
		arrow.setLineWidth(2); // make arrow thicker
		Geometry g = putShape(arrow, ColorRGBA.Red);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, sizeEachDimension.y, 0));
		arrow.setLineWidth(2); // make arrow thicker
		g = putShape(arrow, ColorRGBA.Green);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, 0, sizeEachDimension.z));
		arrow.setLineWidth(2); // make arrow thicker
		g = putShape(arrow, ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}
	public void destroy() {
		if (data != null) {
			data.removePropertyChangeListener(this);
		}
	}
	public void processChangesAndTodos(){
		synchronized(changes){
			for (Runnable r : changes.values()){
				r.run();
			}
			changes.clear();
		}
		List<Runnable> todosCopy;
		synchronized(todos){
			todosCopy = new ArrayList<Runnable>(todos);
			todos.clear();
		}
		for (Runnable r : todosCopy){
			r.run();
		}
	}
}
