/*
 * Shows one Space as a draggable panel: its position's x and z set the panel location and its y
 * sets a vertical slider, each divided by scaleFactor. Dragging or sliding builds a new
 * Transformation that keeps the current rotation and sets it on the Space. The Space reports the
 * change back through propertyChange, which moves the panel and the slider. Slider updates coming
 * from the Space detach the slider listener so they do not echo back to the Space. destroy must be
 * called to unregister from the Space.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Vector3f;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SwingSpaceVisualization extends MovingPanel implements PropertyChangeListener{

	private static final long serialVersionUID = -5670357697430506478L;
	
	private Space space;
	/**
	 * World-to-pixel factor: with 0.1, a position x of 2.5 becomes 25 pixels, and pixel 25 becomes
	 * 2.5 again.
	 */
	private float scaleFactor=0.1f;
	private JSlider slider;
	
	public SwingSpaceVisualization(Space space) {
		super();
		
		// Relies on the superclass having installed a GridBagLayout. Column 0 takes all extra
		// width, while the slider column keeps its preferred width.
		GridBagLayout gridBagLayout = (GridBagLayout) getLayout();
		gridBagLayout.rowWeights = new double[]{1.0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0};
		
		
		this.space = space;
		this.space.addPropertyChangeListener(this);
		
		setBackground(Color.MAGENTA);
		
		int sizeH=200;
		int sizeV=200;
		setSize(sizeH+72, sizeV+49);
		
		slider = new JSlider();
		slider.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints gbc_slider = new GridBagConstraints();
		gbc_slider.fill = GridBagConstraints.VERTICAL;
		gbc_slider.gridx = 1;
		gbc_slider.gridy = 0;
		add(slider, gbc_slider);
		// Through scaleFactor the range -10..290 covers y values from -1.0 to 29.0.
		slider.setMaximum(290);
		slider.setMinimum(-10);
		slider.setValue(0);
		slider.addChangeListener(sliderListener);
		
		update();
	}

	ChangeListener sliderListener = new ChangeListener(){

		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider source = (JSlider) e.getSource();
			int v = source.getValue();
			SwingSpaceVisualization.this.requestNewLocation(v);		
		}
	};
	
	protected void requestNewLocation(int v) {
		Vector3f pos = space.getTransformation().getPosition().clone();
		float newPos = v*scaleFactor;
		// Only an actual change of y produces a new Transformation; the rotation is copied
		// unchanged.
		if(pos.y!=newPos){
			pos.y=newPos;
			Transformation t = new Transformation(pos, space.getTransformation().getRotation().clone());
			space.setTransformation(t);
		}
	}

	public void destroy(){
		space.removePropertyChangeListener(this);
	}
	
	public void update(){
		setLabelText("Space\n"+space.getId().toString()+"\n"+space.getName());
		
		Vector3f pos = space.getTransformation().getPosition();
		setLocation((int) (pos.x/scaleFactor), (int)(pos.z/scaleFactor));
		setSliderValueFromSpace((int) (pos.y/scaleFactor));
		repaint();
	}

	private void setSliderValueFromSpace(int v) {
		// Detaching the listener keeps this programmatic setValue from calling requestNewLocation
		// and writing the same value back to the Space.
		slider.removeChangeListener(sliderListener);
		slider.setValue(v);
		slider.addChangeListener(sliderListener);
	}

	@Override
	protected void requestNewLocation(int x, int y) {
		Vector3f pos = space.getTransformation().getPosition().clone();
		pos.x = x*scaleFactor;
		pos.z = y*scaleFactor;
		
		Transformation t = new Transformation(pos, space.getTransformation().getRotation().clone());
		space.setTransformation(t);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from the watched Space whose property name ends in transformation are
		// handled; the new value must be a Transformation.
		if(evt.getSource()==space){
			String prop = evt.getPropertyName();
			if(prop.endsWith("transformation")){
				final Transformation t = (Transformation)evt.getNewValue();
				Runnable r = new Runnable(){

					@Override
					public void run() {
						setLocation((int) (t.getPosition().x/scaleFactor), (int)(t.getPosition().z/scaleFactor));	
						setSliderValueFromSpace((int) (t.getPosition().y/scaleFactor));
					}				
				};
				// Runs at once on the thread with this name, otherwise it is queued with
				// invokeLater so the panel and slider are changed on the Swing event thread.
				if(!"AWT-EventQueue-0".equals(Thread.currentThread().getName())){
					SwingUtilities.invokeLater(r);
				}else{
					r.run();
				}
			}
		}
	}
}
