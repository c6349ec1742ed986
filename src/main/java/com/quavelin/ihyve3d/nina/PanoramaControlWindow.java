/*
 * A Swing window with a button that clears the local session and imports a fixed OBJ panorama, and
 * a vertical slider linked both ways to a NamedFloat. setApp supplies the application and local
 * hyve; until it is called, the button does nothing. connect binds the slider through
 * HeightSliderAdapter and adds a listener that moves the local space to the new value on y while
 * keeping its rotation. Slider positions are hundredths of the value, so -500 to 500 covers -5.00
 * to 5.00.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.config.NamedFloat;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.utils.FileAndFolderUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanoramaControlWindow extends JFrame {

	private static final long serialVersionUID = -3988608386265811714L;
	private Hyve localhyve;
	private JSlider tiltAngleSimulationSlider;
	private JLabel tiltLabel;
	private NamedFloat height;
	private HyveApplication hyveApp;
	private HeightSliderAdapter tiltAngleAdapter;

	/**
	 * Two-way binding: slider moves write the value, and value changes move the slider unless the
	 * user is dragging it.
	 */
	private class HeightSliderAdapter implements PropertyChangeListener
	{
		
		private NamedFloat height;
		private JSlider slider;
		private JLabel labelHeight;

		
		public HeightSliderAdapter(NamedFloat value, JSlider slider, JLabel labelDegrees)
		{
			this.slider = slider;
			this.height = value;
			this.labelHeight = labelDegrees;
			
			// Puts the slider and label on the current value before the listeners are attached, so
			// this first sync triggers neither listener.
			slider.setValue(toSlider(value.getValue()));
			labelDegrees.setText(String.format("tilt angle: %.1f\u00b0",value.getValue()));
			
			height.addPropertyChangeListener(this);
			
			this.slider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider) e.getSource();
					float v = fromSlider(source.getValue());
					labelHeight.setText(String.format("%.1f \u00b0", v));
					// Writes only when the rounded value differs, so a slider move caused by
					// propertyChange does not write the same value back and loop.
					if(toSlider(height.getValue()) != source.getValue())
					{
						System.out.println(String.format("%s %.2f", e.getSource(), v));
						height.setValue(v);
					}
				}
			});
		}
		
		private int toSlider(float angle)
		{
			// Rounds to the nearest hundredth: 1.239 becomes 124.
			return Math.round(angle * 100);
		}
		
		private float fromSlider(int value)
		{
			// Inverse of toSlider: 124 becomes 1.24.
			return value / 100f;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if(evt.getSource() == height && evt.getPropertyName().equals("value"))
			{
				
				// While the user drags, outside updates are ignored so the knob is not moved under
				// the pointer.
				if(slider.getValueIsAdjusting()) return;
				
				// The event's new value must be a Float; any other type throws ClassCastException.
				float newValueDeg = (Float)evt.getNewValue();
				
				slider.setValue(toSlider(newValueDeg));
				labelHeight.setText(String.format("%.2f ",newValueDeg));
			}
		}
	}


	/**
	 * Create the frame.
	 */
	public PanoramaControlWindow() {
		setTitle("Panorama Settings");
		setSize(519, 385);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{30, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{30, 0, 30, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		JButton btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				activatePano();
			}
		});
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.insets = new Insets(0, 0, 5, 5);
		gbc_btnNewButton.gridx = 1;
		gbc_btnNewButton.gridy = 1;
		getContentPane().add(btnNewButton, gbc_btnNewButton);
		
		
		
		tiltAngleSimulationSlider = new JSlider();
		// The maximum is raised first, so the value 0 and the minimum -500 can then be set within
		// range.
		tiltAngleSimulationSlider.setMaximum(500);
		tiltAngleSimulationSlider.setOrientation(SwingConstants.VERTICAL);
		tiltAngleSimulationSlider.setValue(0);
		tiltAngleSimulationSlider.setMinimum(-500);
		GridBagConstraints gbc_tiltAngleSimulationSlider = new GridBagConstraints();
		gbc_tiltAngleSimulationSlider.insets = new Insets(0, 0, 5, 0);
		gbc_tiltAngleSimulationSlider.fill = GridBagConstraints.HORIZONTAL;
		gbc_tiltAngleSimulationSlider.gridx = 2;
		gbc_tiltAngleSimulationSlider.gridy = 1;
		getContentPane().add(tiltAngleSimulationSlider, gbc_tiltAngleSimulationSlider);
		
		tiltLabel = new JLabel("height: 1.0");
		GridBagConstraints gbc_tiltLabel = new GridBagConstraints();
		gbc_tiltLabel.insets = new Insets(0, 0, 5, 0);
		gbc_tiltLabel.gridx = 2;
		gbc_tiltLabel.gridy = 2;
		getContentPane().add(tiltLabel, gbc_tiltLabel);
	}
	
	/**
	 * Each subdirectory of the application's panos folder that Pano.create accepts is returned; a
	 * failing folder is skipped after its stack trace is printed.
	 */
	private List<Pano> getAvailablePanos()
	{
		ArrayList<Pano> panos = new ArrayList<>();
		
		File panoFolder = new File(hyveApp.getApplicationFolder(), "panos");
		
		List<File> panosDirs = FileAndFolderUtils.getSubDirectories(panoFolder);
		
		List<String> errors = new ArrayList<>();
		
		for(File d : panosDirs)
		{
			try
			{
				Pano p = Pano.create(d);
				panos.add(p);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				errors.add(d.getName() + " > " + e.getLocalizedMessage());
			}
		}
		
		
		
		return panos;
	}

	/**
	 * Only after setApp has set localhyve; otherwise the click is ignored.
	 */
	protected void activatePano() {
		
		if(localhyve == null) return;
		
		localhyve.currentSession().eraseAll();
		
		LocalFileScene storage = new LocalFileScene();
		ImportOptions options = ImportOptions.createDefaultOptions();
		options.setPlacement(ImportOptions.Placement.ZERO_POSITION);
		
		storage.filename = "CanonG10Crop.obj";
		storage.directory = new File(hyveApp.getApplicationFolder(), "panos/Canon/").getAbsolutePath();
		
		FileTypes type = FileTypes.OBJ;
		
		hyveApp.importFile(storage,type, options.toImportOptionsString());
		GlobalSettings.panoramaMode = true;
		
		Space ls = localhyve.getLocalSpace();
		// Puts the local space at y = 1 with the identity rotation.
		ls.setTransformation(new Transformation(Vector3f.UNIT_Y, new Quaternion()));


	}

	/**
	 * Must come before the button is used or connect's listener fires, since both read localhyve
	 * and hyveApp.
	 */
	public void setApp(HyveApplication app) {
		this.hyveApp = app;
		localhyve = hyveApp.getLocalHyve();
	}

	public void connect(NamedFloat panoHeight) {
		this.height = panoHeight;
		
		this.tiltAngleAdapter = new HeightSliderAdapter(height, tiltAngleSimulationSlider, tiltLabel);
		
		// This listener does not check the property name, so any change event from panoHeight is
		// taken as a new height.
		panoHeight.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				float newValueDeg = (Float)evt.getNewValue();
				
				System.out.println(String.format("%s %.2f", evt.getSource(), newValueDeg));
				
				Space ls = localhyve.getLocalSpace();
				
				Quaternion spacerot = ls.getTransformation().getRotation();
				
				// Replaces the whole translation, so x and z are reset to 0 and only the rotation
				// is kept.
				ls.setTransformation(new Transformation(new Vector3f(0, newValueDeg, 0), spacerot));
			}
		});
	}

}
