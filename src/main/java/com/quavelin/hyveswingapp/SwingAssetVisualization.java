/*
 * Shows a scene Node as a draggable panel on a top-down plane, with a vertical slider for height.
 * Panel drags map to the node's x and z and the slider to its y, each scaled by scaleFactor and
 * written back as a new Transformation keeping the old rotation. The node's property change events
 * then move the panel and slider, so the panel follows the node's transformation rather than the
 * mouse directly. Rotation requests replace only the rotation.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.domainobjects.Node;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SwingAssetVisualization extends MovingPanel implements PropertyChangeListener, SwingRotationValueVisualizer.RotationChangeRequestor {
	private static final long serialVersionUID = 4533513771924484122L;
	private Node asset;

	public SwingAssetVisualization(Node node) {
		this.asset = node;
		this.asset.addPropertyChangeListener(this);

		setSize(200, 200);
		
		slider = new JSlider();
		slider.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints gbc_slider = new GridBagConstraints();
		gbc_slider.fill = GridBagConstraints.VERTICAL;
		gbc_slider.gridx = 2;
		gbc_slider.gridy = 1;
		add(slider, gbc_slider);
		
		// With scaleFactor 0.4 the slider range -10..290 maps to heights -4..116.
		slider.setMaximum(290);
		slider.setMinimum(-10);
		slider.setValue(0);
		slider.addChangeListener(sliderListener);

		update();
	}
	
	/**
	 * React to value changes (slider moved) by querying value and requesting new location of the asset
	 */
	ChangeListener sliderListener = new ChangeListener() {
		
		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider source = (JSlider)e.getSource();
	        int v = source.getValue();
	        requestNewLocation(v);
		}
	};
	
	/**
	 * Request a new location for this node by updating the transformation (only vertically). 
	 * @param v slider value for the new vertical position (y)
	 *  
	 */
	protected void requestNewLocation(int v) {
    	// request vertical position change for the asset
    	final Vector3f pos = this.asset.getTransformation().getPosition().clone();
    	final float newPos = (float)v*scaleFactor;
    	// A write happens only on a real height change; slider value 25 gives 25*0.4 = 10, and
    	// nothing is sent if y is already 10.
    	if (pos.y != newPos) {
	    	pos.y = newPos;
	    	Transformation t = new Transformation(pos, this.asset.getTransformation().getRotation().clone());
	    	this.asset.setTransformation(t);
    	}
    	
	}
	
	
	/**
	 * Call when the panel is discarded, or the node keeps a reference to it and keeps sending it
	 * change events.
	 */
	public void destroy() {
		this.asset.removePropertyChangeListener(this);
	}
	
	
	private float scaleFactor = 0.4f;


	private JSlider slider;

	
	public void update() {
		this.setLabelText("Asset\n" + this.asset.getId().toString());
		
		// update location
		Vector3f pos = this.asset.getTransformation().getPosition();
		// Screen position is model x and z divided by scaleFactor, so x = 40 becomes 100 pixels.
		setLocation((int)(pos.x/this.scaleFactor), (int)(pos.z/this.scaleFactor));
		
		repaint();
	}


	@Override
	protected void requestNewLocation(int x, int y) {
		// request horizontal position change for the asset
    	final Vector3f pos = this.asset.getTransformation().getPosition().clone();
    	// Inverse of the mapping in update: pixel (100,50) becomes x 40 and z 20, while the height
    	// y is kept.
    	pos.x = x*this.scaleFactor;
    	pos.z = y*this.scaleFactor;
		Transformation t = new Transformation(pos, this.asset.getTransformation().getRotation().clone());
		this.asset.setTransformation(t);
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// only react to property changes of this.asset
		if (evt.getSource() == this.asset) {
			String prop = evt.getPropertyName();
			// Any property name ending in transformation matches; the new value is cast to
			// Transformation and applied on the event thread.
			if (prop.endsWith("transformation")) {
				final Transformation t = (Transformation) evt.getNewValue();
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						setLocation((int)(t.getPosition().x/scaleFactor), (int)(t.getPosition().z/scaleFactor));
						setSliderValueFromSpace((int)(t.getPosition().y/scaleFactor));
					}
				};
				if (!"AWT-EventQueue-0".equals(Thread.currentThread().getName())) {
					SwingUtilities.invokeLater(r);
				}  else {
					r.run();
				}
			}
		} 
	}
	
	/**
	 * Detaching the listener while setting the value keeps a model-driven slider move from being
	 * sent back to the node as a new height request.
	 */
	private void setSliderValueFromSpace(int v){
		slider.removeChangeListener(sliderListener);
		slider.setValue(v);
		slider.addChangeListener(sliderListener);
	}

	/**
	 * Callback for any request to change the rotation of the asset this visualization represents
	 */
	@Override
	public void requestNewValue(Quaternion newRot) {
		// Keeps a copy of the current position and replaces only the rotation.
		Transformation t = new Transformation(this.asset.getTransformation().getPosition().clone(), newRot);
		this.asset.setTransformation(t);
	}


}
