/*
 * A draggable Swing panel that mirrors one DrawingArea's position, height, rotation and frame
 * color, and writes user edits back into the area's transformation. Panel x and y map to space x
 * and z, and the vertical slider maps to space y, all through scaleFactor. The rotation sub-panel
 * hands quaternions to requestNewValue. Every edit builds a new Transformation for
 * drawingarea.setTransformation, and the panel then redraws from the property-change event that
 * comes back. destroy() detaches the panel from the area.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SwingDrawingAreaVisualization extends MovingPanel implements PropertyChangeListener,SwingRotationValueVisualizer.RotationChangeRequestor
{


	private static final long serialVersionUID = -5670357697430506478L;

	private DrawingArea drawingarea;
	/**
	 * Space units per panel pixel and per slider step: panel and slider values are multiplied by
	 * it to get space coordinates, and space values are divided by it to place the panel, so x =
	 * 20.0 shows at pixel 50.
	 */
	private float scaleFactor = 0.4f;

	private SwingRotationValueVisualizer rotationVis;
	private JSlider slider;

	public SwingDrawingAreaVisualization(DrawingArea da)
	{
		rotationVis = new SwingRotationValueVisualizer(this);
		GridBagConstraints gbc_rotationVis = new GridBagConstraints();
		gbc_rotationVis.fill = GridBagConstraints.HORIZONTAL;
		gbc_rotationVis.gridwidth = 2;
		gbc_rotationVis.insets = new Insets(0, 0, 0, 5);
		gbc_rotationVis.gridx = 0;
		gbc_rotationVis.gridy = 1;
		
		rotationVis.addPropertyChangeListener("rotationquaternion", this);
		this.drawingarea = da;
		this.drawingarea.addPropertyChangeListener(this);
		setSize(200, 200);
		
		slider = new JSlider();
		slider.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints gbc_slider = new GridBagConstraints();
		gbc_slider.fill = GridBagConstraints.VERTICAL;
		gbc_slider.gridx = 2;
		gbc_slider.gridy = 1;
		add(slider, gbc_slider);
		add(rotationVis, gbc_rotationVis);
		
		// The range -10..290 covers space heights from -4.0 to 116.0 at the 0.4 scale.
		slider.setMaximum(290);
		slider.setMinimum(-10);
		slider.setValue(0);
		
		// Attached after setValue(0), so building the panel writes no transformation.
		slider.addChangeListener(sliderListener);
		
		update();

	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	ChangeListener sliderListener = new ChangeListener()
	{
		
		
		@Override
		public void stateChanged(ChangeEvent e)
		{
			JSlider source = (JSlider) e.getSource();
			int v = source.getValue();
			requestNewLocation(v);
			
		}
	};
	
	/**
	 * Turns a slider value into the area's height: v = 25 gives y = 10.0, while x, z and rotation
	 * are kept.
	 */
	protected void requestNewLocation(int v)
	{
		// Cloned so the area's current position object is not changed in place before
		// setTransformation receives the new value.
		Vector3f pos = drawingarea.getTransformation().getPosition().clone();
		float newPos = v * scaleFactor;
		// Writing only on a real change skips a redundant transformation event when the height
		// already matches.
		if(pos.y != newPos){
			pos.y = newPos;
			
			// The rotation is cloned too, so the new Transformation shares no objects with the old
			// one.
			Transformation t = new Transformation(pos, drawingarea.getTransformation().getRotation().clone());

			drawingarea.setTransformation(t);
		}
	}

	public void destroy()
	{
		drawingarea.removePropertyChangeListener(this);
	}

	public void update()
	{
		setLabelText("DrawingArea\n" + drawingarea.getId().toString());
		ColorRGBA jc = drawingarea.getRegularFrameColor();
		Color c = new Color(jc.r, jc.g, jc.b, jc.a);
		setBackground(c);
		Vector3f pos = drawingarea.getTransformation().getPosition();
		// The cast truncates: x = 10.3 gives 25.75, so the panel lands at pixel 25.
		setLocation((int) (pos.x / scaleFactor), (int) (pos.z / scaleFactor));
		repaint();
	}

	/**
	 * Drag hook from MovingPanel: panel x becomes space x and panel y becomes space z, leaving
	 * height and rotation unchanged. Unlike the slider path, it writes even when nothing changed.
	 */
	@Override
	protected void requestNewLocation(int x, int y)
	{
		Vector3f pos = drawingarea.getTransformation().getPosition().clone();
		pos.x = x * scaleFactor;
		pos.z = y * scaleFactor;

		Transformation t = new Transformation(pos, drawingarea.getTransformation().getRotation().clone());

		drawingarea.setTransformation(t);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only events from the drawing area are acted on, so the panel's own writes return through
		// here as committed values.
		if (evt.getSource() == drawingarea)
		{
			String prop = evt.getPropertyName();
			// endsWith accepts any property name with this suffix.
			if (prop.endsWith("transformation"))
			{
				final Transformation t = (Transformation) evt.getNewValue();
				Runnable r = new Runnable()
				{
					public void run()
					{
						setLocation((int) (t.getPosition().x / scaleFactor), (int) (t.getPosition().z / scaleFactor));
						// Goes through setSliderValueFromSpace, so moving the slider here does not
						// call requestNewLocation and write the height back.
						SwingDrawingAreaVisualization.this.setSliderValueFromSpace((int) (t.getPosition().y / scaleFactor));
						setRotation(t.getRotation());
					}
				};
				// The work runs inline only on a thread named exactly AWT-EventQueue-0. Any other
				// thread queues it with invokeLater, so Swing components are touched on the event
				// thread.
				if (!"AWT-EventQueue-0".equals(Thread.currentThread().getName()))
				{
					SwingUtilities.invokeLater(r);
				}
				else
				{
					r.run();
				}
			}
			else if (prop.endsWith("regularFrameColor"))
			{
				ColorRGBA jc = (ColorRGBA) evt.getNewValue();
				final Color c = new Color(jc.r, jc.g, jc.b, jc.a);
				Runnable r = new Runnable()
				{
					public void run()
					{
						setBackground(c);
					}
				};
				if (!"AWT-EventQueue-0".equals(Thread.currentThread().getName()))
				{
					SwingUtilities.invokeLater(r);
				}
				else
				{
					r.run();
				}
			}
		}
	}

	private void setSliderValueFromSpace(int v)
	{
		// The listener is detached around setValue so a programmatic move fires no write. JSlider
		// clamps values outside its range, so a height of 120.0 (value 300) sits at 290.
		slider.removeChangeListener(sliderListener);

		slider.setValue(v);
		
		slider.addChangeListener(sliderListener);
	}

	protected void setRotation(Quaternion rotation)
	{
		rotationVis.setRotation(rotation);

	}

	@Override
	public void requestNewValue(Quaternion newRot)
	{
		// Keeps a clone of the current position and adopts the quaternion built by the rotation
		// panel.
		Transformation t = new Transformation(drawingarea.getTransformation().getPosition().clone(), newRot);
		drawingarea.setTransformation(t);
	}
}
