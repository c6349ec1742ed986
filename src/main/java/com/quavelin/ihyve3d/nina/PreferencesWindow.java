/*
 * Builds a two-tab Swing window whose controls edit a live mask modifier and a projection
 * calibrator. The constructor only lays out widgets, and nothing reacts until the caller wires
 * them. connect(MaskModifier) hands the Brightness-tab controls to MaskAdapter and
 * RingMaskAdapter, and connect(ProjectionCalibrator) hands the Calibration-tab sliders and Default
 * buttons to ProjCalibAdapter. Each adapter first copies the target's current values into its
 * widgets, then sends later user edits straight back to that target through Swing listeners.
 * connectConfig must run before connect(ProjectionCalibrator), which reads the calibration section
 * from the stored configuration.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.utils.Interpolation;
import com.jme3.math.ColorRGBA;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesWindow extends JFrame
{
	private static final long serialVersionUID = -3988608386265811714L;
	/**
	 * Set by connectConfig and read only by connect(ProjectionCalibrator), so it must be non-null
	 * before that call.
	 */
	private NinaConfiguration config;
	private MaskAdapter maskAdapter;
	private RingMaskAdapter ringMaskAdapter;
	private ProjCalibAdapter projectionCalibrationAdapter;
	private Nina app;
	private JLabel lblVal_F1;
	private JLabel lblVal_F2;
	private JSlider slider_F2;
	private JSlider slider_F1;
	private JButton btnF1_Default;
	private JButton btnF2_Default;
	private JSpinner spinner_placement_new;
	private JSpinner spinner_width_new;
	private JSpinner spinner_height_new;
	private JSpinner spinner_Dimension;
	private JCheckBox chckbxCommunicationLight;
	private JCheckBox chckbx_Top;
	private JCheckBox chckbx_Entrance;
	private JLabel lblShift;
	private JSpinner spinner_shiftH;
	private JSpinner spinner_shiftV;
	/**
	 * Holds the two shift spinners and their labels at absolute positions; it sits in row 6 of the
	 * calibration grid, which takes the spare height.
	 */
	private JPanel panel;

	public PreferencesWindow(Nina app)
	{
		this.app = app;
		this.setSize(500,400);
	    this.getContentPane().setLayout(new BorderLayout(0, 0));
	    
	    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	    this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
	    
	    JPanel panel_Brightness = new JPanel();
	    tabbedPane.addTab("Brightness", null, panel_Brightness, null);
	    // With a null layout every Brightness control is placed by explicit setBounds pixel
	    // rectangles, so resizing the window does not reflow them.
	    panel_Brightness.setLayout(null);
	    
	    // Entrance and Top both start disabled. Their checked state is set later by the adapters'
	    // updateUI, which reads mask and ring-mask visibility from the modifier.
	    chckbx_Entrance = new JCheckBox("Entrance");
	    chckbx_Entrance.setBounds(47, 37, 86, 23);
	    chckbx_Entrance.setEnabled(false);
	    panel_Brightness.add(chckbx_Entrance);
	    
	    chckbx_Top = new JCheckBox("Top");
	    chckbx_Top.setEnabled(false);
	    chckbx_Top.setBounds(337, 37, 86, 23);
	    panel_Brightness.add(chckbx_Top);
	    
	    // Until connect runs, these spinners keep JSpinner's default integer model; MaskAdapter
	    // later replaces it with a double model and attaches listeners.
	    spinner_placement_new = new JSpinner();
	    spinner_placement_new.setBounds(47, 112, 86, 28);
	    panel_Brightness.add(spinner_placement_new);
	    
	    spinner_width_new = new JSpinner();
	    spinner_width_new.setBounds(47, 183, 86, 28);
	    panel_Brightness.add(spinner_width_new);
	    
	    JLabel lblWidth = new JLabel("Width");
	    lblWidth.setBounds(57, 155, 61, 16);
	    panel_Brightness.add(lblWidth);
	    
	    JLabel lblPlacement = new JLabel("Placement");
	    lblPlacement.setBounds(54, 84, 96, 16);
	    panel_Brightness.add(lblPlacement);
	    
	    JLabel lblHeight = new JLabel("Height");
	    lblHeight.setBounds(57, 235, 61, 16);
	    panel_Brightness.add(lblHeight);
	    
	    spinner_height_new = new JSpinner();
	    spinner_height_new.setBounds(47, 263, 86, 28);
	    panel_Brightness.add(spinner_height_new);
	    
	    // RingMaskAdapter turns this spinner into the ring-radius control with a 0.5..1 model.
	    spinner_Dimension = new JSpinner();
	    spinner_Dimension.setBounds(337, 112, 86, 28);
	    panel_Brightness.add(spinner_Dimension);
	    
	    JLabel lblDimension = new JLabel("Dimension");
	    lblDimension.setBounds(344, 84, 96, 16);
	    panel_Brightness.add(lblDimension);
	    
		// MaskAdapter makes this box switch the ellipse color between the calibration color and
		// black.
		chckbxCommunicationLight = new JCheckBox("Communication\nlight");
		chckbxCommunicationLight.setBounds(251, 248, 171, 43);
		panel_Brightness.add(chckbxCommunicationLight);
		
		tabbedPane.setEnabledAt(0, true);
	    
	    JPanel panel_Calibration = new JPanel();
	    tabbedPane.addTab("Calibration", null, panel_Calibration, null);
	    panel_Calibration.setLayout(new BorderLayout(0, 0));
	    
	    JPanel panel_CalibRows = new JPanel();
	    panel_Calibration.add(panel_CalibRows, BorderLayout.CENTER);
	    // Column 0 is fixed at 80 px for labels, column 1 takes all extra width so the sliders
	    // stretch, and column 2 holds the Default buttons. Row 6 takes all extra height for the
	    // shift panel, and the trailing Double.MIN_VALUE entries are the usual GridBagLayout
	    // filler.
	    GridBagLayout gbl_panel_CalibRows = new GridBagLayout();
	    gbl_panel_CalibRows.columnWidths = new int[]{80, 0, 0, 0};
	    gbl_panel_CalibRows.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	    gbl_panel_CalibRows.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
	    gbl_panel_CalibRows.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
	    panel_CalibRows.setLayout(gbl_panel_CalibRows);
	    
	    // The heading spans columns 0 and 1. connect(ProjectionCalibrator) binds the slider on the
	    // row below it to the viewport radius.
	    JLabel lblNewLabel_2 = new JLabel("Factor 1");
	    lblNewLabel_2.setHorizontalAlignment(SwingConstants.CENTER);
	    GridBagConstraints gbc_lblNewLabel_2 = new GridBagConstraints();
	    gbc_lblNewLabel_2.anchor = GridBagConstraints.WEST;
	    gbc_lblNewLabel_2.gridwidth = 2;
	    gbc_lblNewLabel_2.insets = new Insets(0, 0, 5, 5);
	    gbc_lblNewLabel_2.gridx = 0;
	    gbc_lblNewLabel_2.gridy = 0;
	    panel_CalibRows.add(lblNewLabel_2, gbc_lblNewLabel_2);
	    
	    // The "val" text stays until ProjCalibAdapter writes the formatted calibrator value here.
	    lblVal_F1 = new JLabel("val");
	    GridBagConstraints gbc_lblVal_F1 = new GridBagConstraints();
	    gbc_lblVal_F1.insets = new Insets(0, 0, 5, 5);
	    gbc_lblVal_F1.gridx = 0;
	    gbc_lblVal_F1.gridy = 1;
	    panel_CalibRows.add(lblVal_F1, gbc_lblVal_F1);
	    
	    slider_F1 = new JSlider();
	    GridBagConstraints gbc_slider_F1 = new GridBagConstraints();
	    gbc_slider_F1.fill = GridBagConstraints.HORIZONTAL;
	    gbc_slider_F1.insets = new Insets(0, 0, 5, 5);
	    gbc_slider_F1.gridx = 1;
	    gbc_slider_F1.gridy = 1;
	    panel_CalibRows.add(slider_F1, gbc_slider_F1);
	    // The slider runs over the integers 0 to 1000, keeping the default minimum of 0.
	    // ProjCalibAdapter maps that span onto each quantity's float range.
	    slider_F1.setValue(0);
	    slider_F1.setMinorTickSpacing(1);
	    slider_F1.setMaximum(1000);
	    slider_F1.setMajorTickSpacing(10);
	    
	    btnF1_Default = new JButton("Default");
	    GridBagConstraints gbc_btnF1_Default = new GridBagConstraints();
	    gbc_btnF1_Default.insets = new Insets(0, 0, 5, 0);
	    gbc_btnF1_Default.gridx = 2;
	    gbc_btnF1_Default.gridy = 1;
	    panel_CalibRows.add(btnF1_Default, gbc_btnF1_Default);
	    
	    // connect(ProjectionCalibrator) binds the slider on the row below this label to the sphere
	    // scale.
	    JLabel lblFactor = new JLabel("Factor 2");
	    GridBagConstraints gbc_lblFactor = new GridBagConstraints();
	    gbc_lblFactor.anchor = GridBagConstraints.WEST;
	    gbc_lblFactor.insets = new Insets(0, 0, 5, 5);
	    gbc_lblFactor.gridx = 0;
	    gbc_lblFactor.gridy = 3;
	    panel_CalibRows.add(lblFactor, gbc_lblFactor);
	    
	    lblVal_F2 = new JLabel("val");
	    GridBagConstraints gbc_lblVal_F2 = new GridBagConstraints();
	    gbc_lblVal_F2.insets = new Insets(0, 0, 5, 5);
	    gbc_lblVal_F2.gridx = 0;
	    gbc_lblVal_F2.gridy = 4;
	    panel_CalibRows.add(lblVal_F2, gbc_lblVal_F2);
	    
	    slider_F2 = new JSlider();
	    GridBagConstraints gbc_slider_F2 = new GridBagConstraints();
	    gbc_slider_F2.fill = GridBagConstraints.HORIZONTAL;
	    gbc_slider_F2.insets = new Insets(0, 0, 5, 5);
	    gbc_slider_F2.gridx = 1;
	    gbc_slider_F2.gridy = 4;
	    panel_CalibRows.add(slider_F2, gbc_slider_F2);
	    slider_F2.setValue(0);
	    slider_F2.setMinorTickSpacing(1);
	    slider_F2.setMaximum(1000);
	    slider_F2.setMajorTickSpacing(10);
	    
	    btnF2_Default = new JButton("Default");
	    GridBagConstraints gbc_btnF2_Default = new GridBagConstraints();
	    gbc_btnF2_Default.insets = new Insets(0, 0, 5, 0);
	    gbc_btnF2_Default.gridx = 2;
	    gbc_btnF2_Default.gridy = 4;
	    panel_CalibRows.add(btnF2_Default, gbc_btnF2_Default);
	    
	    lblShift = new JLabel("Shift");
	    GridBagConstraints gbc_lblShift = new GridBagConstraints();
	    gbc_lblShift.anchor = GridBagConstraints.NORTHWEST;
	    gbc_lblShift.insets = new Insets(0, 0, 5, 5);
	    gbc_lblShift.gridx = 0;
	    gbc_lblShift.gridy = 6;
	    panel_CalibRows.add(lblShift, gbc_lblShift);
	    
	    panel = new JPanel();
	    panel.setLayout(null);
	    GridBagConstraints gbc_panel = new GridBagConstraints();
	    gbc_panel.insets = new Insets(0, 0, 5, 5);
	    gbc_panel.fill = GridBagConstraints.BOTH;
	    gbc_panel.gridx = 1;
	    gbc_panel.gridy = 6;
	    panel_CalibRows.add(panel, gbc_panel);
	    
	    // MaskAdapter gives both shift spinners a -50..50 model with step 1.
	    spinner_shiftH = new JSpinner();
	    spinner_shiftH.setBounds(133, 14, 75, 28);
	    panel.add(spinner_shiftH);
	    
	    spinner_shiftV = new JSpinner();
	    spinner_shiftV.setBounds(133, 54, 75, 28);
	    panel.add(spinner_shiftV);
	    
	    JLabel lblHorizontal = new JLabel("horizontal");
	    lblHorizontal.setBounds(50, 20, 75, 16);
	    panel.add(lblHorizontal);
	    
	    JLabel lblVertical = new JLabel("vertical");
	    lblVertical.setBounds(50, 60, 75, 16);
	    panel.add(lblVertical);
	    
	    tabbedPane.setEnabledAt(1, true);
	}
	
	public void connectConfig(NinaConfiguration cfg){this.config = cfg;}
	
	/**
	 * Register change listeners on all ui elements and updates elements.
	 * @param maskModifier
	 */
	public void connect(Jme3DualViewPortRenderer.MaskModifier maskModifier)
	{
		// setUIElements must come before updateUI, because updateUI reads the checkbox that
		// setUIElements stores. Calling connect again builds new adapters while the earlier
		// listeners stay attached to the same widgets.
		maskAdapter = new MaskAdapter(maskModifier);
		// Entrance becomes the elliptical-mask visibility toggle, and the spinners drive ellipse
		// height, placement, width and the horizontal and vertical shifts.
		maskAdapter.setUIElements(chckbxCommunicationLight, chckbx_Entrance, spinner_height_new, spinner_placement_new, spinner_width_new, spinner_shiftH, spinner_shiftV);
		maskAdapter.updateUI();
		
		ringMaskAdapter = new RingMaskAdapter(maskModifier);
		ringMaskAdapter.setUIElements(chckbx_Top, spinner_Dimension);
		ringMaskAdapter.updateUI();
		
	}
	
	/**
	 * Updates ui elements and registers change listeners to UI elements.
	 * @param projectionCalibrator
	 */
	public void connect(ProjectionCalibrator projectionCalibrator)
	{
		// Dereferences config, so connectConfig must already have been called or this throws
		// NullPointerException.
		CalibrationConfiguration projcalibconf = config.getProjectionCalibration();
		projectionCalibrationAdapter = new ProjCalibAdapter(projectionCalibrator, projcalibconf, config);
		// The argument order binds slider_F2 and its label and button to sphere scale (ssf), and
		// slider_F1 to viewport radius (svpr).
		projectionCalibrationAdapter.setUIElementsForProjectionCalibration(slider_F2, slider_F1, lblVal_F2, lblVal_F1, btnF2_Default, btnF1_Default);
		projectionCalibrationAdapter.updateUIForProjectionCalibration();
	}
	
	
	/**
	 * Selects the float range used by toSlider and fromSlider: ssf maps over 0.01..2, and svpr
	 * falls to the default branch, -2..2.
	 */
	private enum ProjCalibValue{ssf,svpr};
	
	/**
	 * ProjCalibAdapter for connecting ProjectionCalibrator, UI and ProjectionCalibrationConfig
	 * what is what: 
	 * <br> ssf: sphere scale of the calibrator
	 * <br> svpr: viewport radius of the calibrator
	 * 
	 */
	private class ProjCalibAdapter
	{
		private CalibrationConfiguration projectionCalibrationConfig;
		private NinaConfiguration conf;
		private ProjectionCalibrator calibrator;
		private JSlider slider_ssf;
		private JSlider slider_svpr;
		private JLabel label_ssf;
		private JLabel label_svpr;

		
		public ProjCalibAdapter(ProjectionCalibrator projectionCalibrator, CalibrationConfiguration projectionCalibration, NinaConfiguration config)
		{
			this.calibrator = projectionCalibrator;
			this.projectionCalibrationConfig = projectionCalibration;
			this.conf = config;
			// Registers the calibration configuration as a change listener of the calibrator, once
			// for each adapter created.
			calibrator.registerChangeListener(projectionCalibrationConfig);
		}

		public void setUIElementsForProjectionCalibration(JSlider slider_ssf, JSlider slider_svpr, JLabel label_ssf, JLabel label_svpr, JButton button_default_ssf, JButton button_default_svpr)
		{
			this.slider_ssf = slider_ssf;
			this.slider_svpr = slider_svpr;
			this.label_ssf = label_ssf;
			this.label_svpr = label_svpr;
			
			// The distinct action commands let one shared listener tell the two Default buttons
			// apart in defaultPressed.
			button_default_ssf.setActionCommand("default ssf");
			button_default_svpr.setActionCommand("default svpr");
			
			ActionListener buttonActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					defaultPressed(arg0.getActionCommand());
				}
			};
			for(JButton b:new JButton[]{button_default_ssf, button_default_svpr}) b.addActionListener(buttonActionListener);
		}
		
		/**
		 * Resets one quantity to 1. Setting the slider first can fire its change listener with a
		 * value recovered from the truncated slider position, which may differ slightly from 1.
		 * The explicit setter and label write that follow therefore leave both at exactly 1.0.
		 * Unknown commands do nothing.
		 */
		protected void defaultPressed(String actionCommand)
		{
			if(actionCommand.equals("default ssf"))
			{
				slider_ssf.setValue(toSlider(1f, ProjCalibValue.ssf));
				calibrator.setSphereScale(1f);
				label_ssf.setText(String.format("%.1f ", 1f));
			}
			else if(actionCommand.equals("default svpr"))
			{
				slider_svpr.setValue(toSlider(1f, ProjCalibValue.svpr));
				calibrator.setViewPortRadius(1f);
				label_svpr.setText(String.format("%.1f ", 1f));
			}
		}

		
		/**
		 * Copies each current calibrator value into its slider and label before adding the
		 * listener, so this first setValue cannot echo a truncated value back into the calibrator.
		 * Each call adds one more listener per slider, so it should run once per adapter.
		 */
		public void updateUIForProjectionCalibration()
		{
			{
				float cd = calibrator.getSphereScale();
				slider_ssf.setValue(toSlider(cd,ProjCalibValue.ssf));
				label_ssf.setText(String.format("%.1f ",cd));
				
				
				slider_ssf.addChangeListener(new ChangeListener()
				{
							
					public void stateChanged(ChangeEvent e)
					{
						JSlider source = (JSlider)e.getSource();
						float v = fromSlider(source.getValue(),ProjCalibValue.ssf);
						label_ssf.setText(String.format("%.1f ",v));
						// The calibrator is written only when the slider-derived value differs
						// from the current one.
						if(calibrator.getSphereScale()!=v)
							calibrator.setSphereScale(v);
					}
				});
			}
			
			{
				float cd = calibrator.getViewPortRadius();
				slider_svpr.setValue(toSlider(cd, ProjCalibValue.svpr));
				label_svpr.setText(String.format("%.1f ",cd));
				
				
				slider_svpr.addChangeListener(new ChangeListener()
				{
							
					public void stateChanged(ChangeEvent e)
					{
						JSlider source = (JSlider)e.getSource();
						float v = fromSlider(source.getValue(),ProjCalibValue.svpr);
						label_svpr.setText(String.format("%.1f ",v));
						if(calibrator.getViewPortRadius()!=v)
							calibrator.setViewPortRadius(v);
					}
				});
			}
			
		}

		/**
		 * Maps a calibrator value from the quantity's range onto the slider's 0..1000 span through
		 * Interpolation.inttrf. The int cast truncates toward zero, so a mapped 497.9 becomes 497,
		 * and a round trip through fromSlider need not return the original float.
		 */
		private int toSlider(float value,ProjCalibValue v)
		{
			float min,max;
			switch(v)
			{
			case ssf: min = 0.01f; max=2; break;
			default: min=-2; max = 2; break;
			}
			
			float slidermin = 0f;
			
			float slidermax = 1000f;
			return (int)Interpolation.inttrf(value, min, max, slidermin, slidermax);
		}
		
		/**
		 * The inverse of toSlider: it uses the same ranges with source and target swapped, and
		 * returns the float without rounding.
		 */
		private float fromSlider(int value,ProjCalibValue v)
		{
			float min,max;
			switch(v)
			{
			case ssf: min = 0.01f; max=2; break;
			default: min=-2; max = 2; break;
			}
			
			float slidermin = 0f;
			
			float slidermax = 1000f;
			return Interpolation.inttrf(value, slidermin, slidermax, min, max);
		}
	
	}
	
	/**
	 * RingMaskAdapter for connecting maskModifier and UI
	 *
	 */
	private class RingMaskAdapter
	{
		private Jme3DualViewPortRenderer.MaskModifier maskModifier;
		private JSpinner spinner_radius;
		private JCheckBox chckbxRingMask;
				
		public RingMaskAdapter(Jme3DualViewPortRenderer.MaskModifier maskModifier)
		{
			super();
			this.maskModifier = maskModifier;
		}
		
		
	
		public void setUIElements(JCheckBox chckbxRingMask, JSpinner spinner_radius)
		{
			this.chckbxRingMask = chckbxRingMask;
			this.spinner_radius = spinner_radius;
			
			// An ActionListener fires on user clicks but not on setSelected, so updateUI can set
			// the box without writing back to the modifier.
			chckbxRingMask.addActionListener(new ActionListener()
			{
				
				public void actionPerformed(ActionEvent arg0)
				{
					if(chckbxRingMask.isSelected())
					{
						maskModifier.setRingMaskVisibility(true);
					}
					else
					{
						maskModifier.setRingMaskVisibility(false);
					}
					
				}
			});
		
			
			ChangeListener changelistener = new ChangeListener()
			{
				
				public void stateChanged(ChangeEvent e)
				{
					// The source check limits this listener to the radius spinner.
					if(e.getSource() == RingMaskAdapter.this.spinner_radius)
					{
						// The cast holds because the model is built from double arguments and so
						// stores Double values.
						float value = ((Double)RingMaskAdapter.this.spinner_radius.getValue()).floatValue();
						maskModifier.setRingRadius(value);
					}
				}
			};
			
			double step = .002;
			double max = 1;
			double min = .5f;
			double value = maskModifier.getRingRadius();
			// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so
			// the current ring radius must lie within 0.5..1. After that, edits move in steps of
			// 0.002.
			SpinnerNumberModel mdl_radius = new SpinnerNumberModel(value,min,max,step);
			
			spinner_radius.setModel(mdl_radius);
			spinner_radius.addChangeListener(changelistener);
		
		}



		public void updateUI()
		{
			// Needs setUIElements to have stored the checkbox first.
			chckbxRingMask.setSelected(maskModifier.getRingMaskVisibility());
		}
	}
	
	/**
	 * MaskAdapter for connecting maskModifier and UI
	 *
	 */
	private class MaskAdapter
	{
		private Jme3DualViewPortRenderer.MaskModifier maskModifier;
		private JSpinner spinner_height;
		private JSpinner spinner_placement;
		private JSpinner spinner_width;
		private JSpinner spinner_shiftH;
		private JSpinner spinner_shiftV;
		private JCheckBox chckbxEllipticalMask;
		private JCheckBox chckbxCommunicationLight;
		
				
		public MaskAdapter(Jme3DualViewPortRenderer.MaskModifier maskModifier)
		{
			super();
			this.maskModifier = maskModifier;
		}
		
		public void setUIElements(JCheckBox chckbxCommunicationLight, JCheckBox chckbxEllipticalMask, JSpinner spinner_height, JSpinner spinner_placement, JSpinner spinner_width, JSpinner spinner_shiftH, JSpinner spinner_shiftV)
		{
			this.chckbxCommunicationLight = chckbxCommunicationLight;
			this.chckbxEllipticalMask = chckbxEllipticalMask;
			this.spinner_height = spinner_height;
			this.spinner_placement = spinner_placement;
			this.spinner_width = spinner_width;
			this.spinner_shiftH = spinner_shiftH;
			this.spinner_shiftV = spinner_shiftV;
			
			chckbxEllipticalMask.addActionListener(new ActionListener()
			{
				
				public void actionPerformed(ActionEvent arg0)
				{
					if(chckbxEllipticalMask.isSelected())
					{
						maskModifier.setMaskVisibility(true);
					}
					else
					{
						maskModifier.setMaskVisibility(false);
					}
					
				}
			});
			
			// Selected paints the ellipse in NinaConfiguration.CalibrationColor; unselected
			// returns it to black.
			chckbxCommunicationLight.addActionListener(new ActionListener()
			{
							
				public void actionPerformed(ActionEvent arg0)
				{
					if(chckbxCommunicationLight.isSelected())
					{
						maskModifier.setEllipseColor(NinaConfiguration.CalibrationColor);
					}
					else
					{
						maskModifier.setEllipseColor(ColorRGBA.Black);
					}
				}
			});
		
			
			// One listener serves all five spinners. It picks the target by event source and
			// converts the spinner's Double value to float for the matching modifier setter.
			ChangeListener changelistener = new ChangeListener()
			{
				
				public void stateChanged(ChangeEvent e)
				{
					if(e.getSource() == MaskAdapter.this.spinner_height)
					{
						float value = ((Double)MaskAdapter.this.spinner_height.getValue()).floatValue();
						maskModifier.setEllipseHeight(value);
					}
					
					else if(e.getSource() == MaskAdapter.this.spinner_width)
					{
						float value = ((Double)MaskAdapter.this.spinner_width.getValue()).floatValue();
						maskModifier.setEllipseWidth(value);
					}
					
					else if(e.getSource() == MaskAdapter.this.spinner_placement)
					{
						float value = ((Double)MaskAdapter.this.spinner_placement.getValue()).floatValue();
						maskModifier.setEllipsePosition(value);
					}
					
					else if(e.getSource() == MaskAdapter.this.spinner_shiftH)
					{
						float value = ((Double)MaskAdapter.this.spinner_shiftH.getValue()).floatValue();
						maskModifier.setShiftHorizontal(value);
					}
					
					else if(e.getSource() == MaskAdapter.this.spinner_shiftV)
					{
						float value = ((Double)MaskAdapter.this.spinner_shiftV.getValue()).floatValue();
						maskModifier.setShiftVertical(value);
					}
					
					
				}
			};
			
			double step = .001;
			double max = 3;
			double min = -3;
			double value = maskModifier.getEllipseHeight();
			// Height, width and placement share the range -3..3 with step 0.001. Each current
			// modifier value must fall in that range, or the model constructor throws
			// IllegalArgumentException.
			SpinnerNumberModel mdl_height = new SpinnerNumberModel(value,min,max,step);
			
			spinner_height.setModel(mdl_height);
			spinner_height.addChangeListener(changelistener);
			
			
			
			value = maskModifier.getEllipseWidth();
			SpinnerNumberModel mdl_width = new SpinnerNumberModel(value,min,max,step);
			
			spinner_width.setModel(mdl_width);
			spinner_width.addChangeListener(changelistener);
			
			
			
			value = maskModifier.getEllipsePosition();
			SpinnerNumberModel mdl_placement = new SpinnerNumberModel(value,min,max,step);
			
			spinner_placement.setModel(mdl_placement);
			spinner_placement.addChangeListener(changelistener);
			
			// The shifts switch to whole steps over -50..50, and the current shift values must lie
			// in that range for the same reason.
			step = 1;
			max = 50;
			min = -50;

			value = maskModifier.getShiftHorizontal();
			SpinnerNumberModel mdl_ShiftH = new SpinnerNumberModel(value,min,max,step);
			
			spinner_shiftH.setModel(mdl_ShiftH);
			spinner_shiftH.addChangeListener(changelistener);
			
			
			value = maskModifier.getShiftVertical();
			SpinnerNumberModel mdl_ShiftV = new SpinnerNumberModel(value,min,max,step);
			
			spinner_shiftV.setModel(mdl_ShiftV);
			spinner_shiftV.addChangeListener(changelistener);
			

		}
		

		public void updateUI()
		{
			// Copies mask visibility onto the Entrance checkbox; setSelected fires no ActionEvent,
			// so the modifier is not called back.
			chckbxEllipticalMask.setSelected(maskModifier.getMaskVisibility());
		}
	}

}
