/*
 * A Swing window with two tabs binds its controls to a renderer's mask modifier and to a
 * projection calibrator. The constructor only builds and lays out the widgets. The two connect
 * overloads pass those widgets to inner adapter classes. Each adapter installs models seeded from
 * the target's current values, registers listeners that push every edit back to the target, and
 * then mirrors the target's state into the controls. Projection values pass through an integer
 * 0..1000 slider scale, while mask values use Double spinner models. No control affects anything
 * until the matching connect has run.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.ihyve3d.nina.CalibrationConfiguration;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.quavelin.ihyve3d.nina.NinaConfiguration;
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

/**
 * The widgets are fields rather than locals so the connect overloads, which run after
 * construction, can hand them to the adapters.
 */
public class HyveClientPreferencesWindow extends JFrame {
	
	private static final long serialVersionUID = -3988608386265811714L;
	private final MenuApplication app;
	private NinaConfiguration config;
	
	/**
	 * These three adapters stay null until the matching connect overload creates them.
	 */
	private MaskAdapter maskAdapter;
	private RingMaskAdapter ringMaskAdapter;
	private ProjCalibAdapter projectionCalibrationAdapter;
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
	private JPanel panel;
	
	/**
	 * Nothing here reads a configuration or a target object, so every control starts with Swing
	 * defaults until connect fills in real values.
	 */
	public HyveClientPreferencesWindow(MenuApplication app) {
		
		this.app = app;
		
		setSize(500, 400);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		JPanel panel_Brightness = new JPanel();
		tabbedPane.addTab("Brightness", null, panel_Brightness, null);
		// With a null layout, every control on this tab is placed by absolute setBounds pixel
		// coordinates, so moving one means editing its bounds by hand.
		panel_Brightness.setLayout(null);
		
		chckbx_Entrance = new JCheckBox("Entrance");
		chckbx_Entrance.setBounds(47, 37, 86, 23);
		// It is disabled, so a click can't toggle it. connect hands it to MaskAdapter as the
		// elliptical-mask checkbox, and it only displays the visibility that updateUI reads.
		chckbx_Entrance.setEnabled(false);
		panel_Brightness.add(chckbx_Entrance);
		
		chckbx_Top = new JCheckBox("Top");
		// It is disabled like Entrance. connect makes it the ring-mask checkbox, where it only
		// reflects the visibility that RingMaskAdapter.updateUI reads.
		chckbx_Top.setEnabled(false);
		
		chckbx_Top.setBounds(337, 37, 86, 23);
		panel_Brightness.add(chckbx_Top);
		
		// It starts with JSpinner's default model. MaskAdapter.setUIElements replaces that model
		// with a Double SpinnerNumberModel, and the listener's Double casts depend on that
		// replacement.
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
		
		// connect gives this spinner to RingMaskAdapter as the ring radius control, with range
		// 0.5..1.0 and step 0.002.
		spinner_Dimension = new JSpinner();
		
		spinner_Dimension.setBounds(337, 112, 86, 28);
		panel_Brightness.add(spinner_Dimension);
		
		JLabel lblDimension = new JLabel("Dimension");
		
		lblDimension.setBounds(344, 84, 96, 16);
		panel_Brightness.add(lblDimension);
		
		chckbxCommunicationLight = new JCheckBox("Communication\nlight");
		
		chckbxCommunicationLight.setBounds(251, 248, 171, 43);
		panel_Brightness.add(chckbxCommunicationLight);
		tabbedPane.setEnabledAt(0, true);
		
		
		JPanel panel_Calibration = new JPanel();
		tabbedPane.addTab("Calibration", null, panel_Calibration, null);
		panel_Calibration.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_CalibRows = new JPanel();
		panel_Calibration.add(panel_CalibRows, BorderLayout.CENTER);
		GridBagLayout gbl_panel_CalibRows = new GridBagLayout();
		gbl_panel_CalibRows.columnWidths = new int[]{80, 0, 0, 0};
		gbl_panel_CalibRows.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Column 1 and row 6 carry the only non-zero weights, so the sliders stretch with the
		// window width and the shift panel takes any spare height.
		gbl_panel_CalibRows.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panel_CalibRows.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_CalibRows.setLayout(gbl_panel_CalibRows);
		
		JLabel lblNewLabel_2 = new JLabel("Factor 1");
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblNewLabel_2 = new GridBagConstraints();
		gbc_lblNewLabel_2.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_2.gridwidth = 2;
		gbc_lblNewLabel_2.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_2.gridx = 0;
		gbc_lblNewLabel_2.gridy = 0;
		panel_CalibRows.add(lblNewLabel_2, gbc_lblNewLabel_2);
		
		lblVal_F1 = new JLabel("val");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 0;
		gbc_label.gridy = 1;
		panel_CalibRows.add(lblVal_F1, gbc_label);
		
		slider_F1 = new JSlider();
		GridBagConstraints gbc_slider_F1 = new GridBagConstraints();
		gbc_slider_F1.fill = GridBagConstraints.HORIZONTAL;
		gbc_slider_F1.insets = new Insets(0, 0, 5, 5);
		gbc_slider_F1.gridx = 1;
		gbc_slider_F1.gridy = 1;
		panel_CalibRows.add(slider_F1, gbc_slider_F1);
		// The slider uses an integer scale of 0..1000, with the minimum left at the default 0.
		// ProjCalibAdapter hard-codes the same 0..1000 bounds, so changing the maximum here means
		// changing slidermax there as well.
		slider_F1.setValue(0);
		slider_F1.setMinorTickSpacing(1);
		slider_F1.setMaximum(1000);
		slider_F1.setMajorTickSpacing(10);
		
		btnF1_Default = new JButton("Default");
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.insets = new Insets(0, 0, 5, 0);
		gbc_button.gridx = 2;
		gbc_button.gridy = 1;
		panel_CalibRows.add(btnF1_Default, gbc_button);
		
		JLabel lblFactor = new JLabel("Factor 2");
		GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.anchor = GridBagConstraints.WEST;
		gbc_label_1.insets = new Insets(0, 0, 5, 5);
		gbc_label_1.gridx = 0;
		gbc_label_1.gridy = 3;
		panel_CalibRows.add(lblFactor, gbc_label_1);
		
		lblVal_F2 = new JLabel("val");
		GridBagConstraints gbc_label_4 = new GridBagConstraints();
		gbc_label_4.insets = new Insets(0, 0, 5, 5);
		gbc_label_4.gridx = 0;
		gbc_label_4.gridy = 4;
		panel_CalibRows.add(lblVal_F2, gbc_label_4);
		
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
		GridBagConstraints gbc_button_1 = new GridBagConstraints();
		gbc_button_1.insets = new Insets(0, 0, 5, 0);
		gbc_button_1.gridx = 2;
		gbc_button_1.gridy = 4;
		panel_CalibRows.add(btnF2_Default, gbc_button_1);
		
		lblShift = new JLabel("Shift");
		GridBagConstraints gbc_lblShift = new GridBagConstraints();
		gbc_lblShift.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblShift.insets = new Insets(0, 0, 5, 5);
		gbc_lblShift.gridx = 0;
		gbc_lblShift.gridy = 6;
		panel_CalibRows.add(lblShift, gbc_lblShift);
		
		panel = new JPanel();
		
		// This nested panel uses absolute bounds and holds the two shift spinners, which
		// MaskAdapter binds to horizontal and vertical shift.
		panel.setLayout(null);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 6;
		panel_CalibRows.add(panel, gbc_panel);
		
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
	
	/**
	 * Both adapters share the one modifier. setUIElements must come before updateUI, because
	 * updateUI reads the fields that setUIElements assigns and writes Double values into the
	 * models it installs.
	 */
	public void connect(Jme3DualViewPortRenderer.MaskModifier maskModifier) {

		maskAdapter = new MaskAdapter(maskModifier);
		maskAdapter.setUIElements(chckbxCommunicationLight, chckbx_Entrance, spinner_height_new, spinner_placement_new, spinner_width_new, spinner_shiftH, spinner_shiftV);
		maskAdapter.updateUI();
		
		ringMaskAdapter = new RingMaskAdapter(maskModifier);
		ringMaskAdapter.setUIElements(chckbx_Top,spinner_Dimension);
		ringMaskAdapter.updateUI();
	}
	
	/**
	 * The arguments cross by position. slider_F2, on the Factor 2 row, becomes the ssf slider that
	 * drives sphere scale, and slider_F1 drives the viewport radius. The labels and Default
	 * buttons follow the same pairing.
	 */
	public void connect(ProjectionCalibrator projectionCalibrator) {
		projectionCalibrationAdapter = new ProjCalibAdapter(projectionCalibrator);
		projectionCalibrationAdapter.setUIElementsForProjectionCalibration(
				slider_F2, slider_F1, lblVal_F2, lblVal_F1, btnF2_Default, btnF1_Default);
		projectionCalibrationAdapter.updateUIForProjectionCalibration();
	}
	
	/**
	 * This enum picks the value range that toSlider and fromSlider use: ssf for sphere scale and
	 * svpr for viewport radius.
	 */
	private enum ProjCalibValue {
		ssf, svpr
	}
	
	/**
	 * The adapter keeps two sliders and their labels in step with the calibrator's sphere scale
	 * and viewport radius. It owns the conversion between float values and slider positions.
	 */
	private class ProjCalibAdapter {

		private CalibrationConfiguration projectionCalibrationConfig;
		private ProjectionCalibrator calibrator;
		private JSlider slider_ssf;
		private JSlider slider_svpr;
		private JLabel label_ssf;
		private JLabel label_svpr;

		public ProjCalibAdapter(ProjectionCalibrator projectionCalibrator) {
			calibrator = projectionCalibrator;
		}

		public void setUIElementsForProjectionCalibration(
				JSlider slider_ssf,
				JSlider slider_svpr,
				JLabel label_ssf,
				JLabel label_svpr,
				JButton button_default_ssf,
				JButton button_default_svpr) {
			this.slider_ssf = slider_ssf;
			this.slider_svpr = slider_svpr;
			this.label_ssf = label_ssf;
			this.label_svpr = label_svpr;
			// The action commands let one shared listener tell the two buttons apart inside
			// defaultPressed.
			button_default_ssf.setActionCommand("default ssf");
			button_default_svpr.setActionCommand("default svpr");
			ActionListener buttonActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					defaultPressed(arg0.getActionCommand());
				}
			};
			for (JButton b : new JButton[]{button_default_ssf, button_default_svpr}) {
				b.addActionListener(buttonActionListener);
			}
		}

		/**
		 * Calling slider.setValue first fires the change listener, which may set the calibrator to
		 * a value rebuilt from a truncated slider position. The explicit setter that follows then
		 * leaves exactly 1.0, and the label is written last so it shows "1.0 ". An unrecognised
		 * command does nothing.
		 */
		protected void defaultPressed(String actionCommand) {
			if (actionCommand.equals("default ssf")) {
				slider_ssf.setValue(toSlider(1.0f, ProjCalibValue.ssf));
				calibrator.setSphereScale(1.0f);
				label_ssf.setText(String.format("%.1f ", 1.0f));
			}
			else if(actionCommand.equals("default svpr")) {
				slider_svpr.setValue(toSlider(1.0f, ProjCalibValue.svpr));
				calibrator.setViewPortRadius(1.0f);
				label_svpr.setText(String.format("%.1f ", 1.0f));
			}
		}

		/**
		 * Each slider is set before its listener is added, so this initial sync doesn't write back
		 * to the calibrator. Every call registers another pair of listeners, so repeated calls
		 * would push each slider change more than once.
		 */
		public void updateUIForProjectionCalibration() {
			float cd = calibrator.getSphereScale();
			slider_ssf.setValue(toSlider(cd, ProjCalibValue.ssf));
			// The label uses one decimal place, so a sphere scale of 0.97 shows as "1.0 ".
			label_ssf.setText(String.format("%.1f ", cd));
			slider_ssf.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					float v = fromSlider(source.getValue(), ProjCalibValue.ssf);
					label_ssf.setText(String.format("%.1f ", v));
					// The equality check skips the setter when the value rebuilt from the slider
					// already matches the calibrator.
					if(calibrator.getSphereScale() != v) {
						calibrator.setSphereScale(v);
					}
				}
			});
			
			float cd1 = calibrator.getViewPortRadius();
			slider_svpr.setValue(toSlider(cd1, ProjCalibValue.svpr));
			label_svpr.setText(String.format("%.1f ", cd1));
			slider_svpr.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					float v = fromSlider(source.getValue(), ProjCalibValue.svpr);
					label_svpr.setText(String.format("%.1f ", v));
					if(calibrator.getViewPortRadius() != v) {
						calibrator.setViewPortRadius(v);
					}
				}
			});
		}

		/**
		 * Sphere scale uses the range 0.01..2.0 and viewport radius uses -2.0..2.0; both map onto
		 * slider range 0..1000. The int cast truncates any fraction, so the round trip through
		 * fromSlider need not return the original float.
		 */
		private int toSlider(float value, ProjCalibValue v) {
			float min, max, slidermin, slidermax;
			switch (v) {
			case ssf:
				min = 0.01f;
				max = 2.0f;
				break;
			default:
				min = -2.0f;
				max = 2.0f;
				break;
			}
			slidermin = 0.0f;
			slidermax = 1000.0f;
			return (int)Interpolation.inttrf(value, min, max, slidermin, slidermax);
		}

		/**
		 * This reverses toSlider by giving Interpolation.inttrf the same ranges with source and
		 * target swapped. A slider at 0 therefore stands for the lower bound, 0.01 or -2.0, and a
		 * slider at 1000 stands for 2.0.
		 */
		private float fromSlider(int value, ProjCalibValue v) {
			float min, max, slidermin, slidermax;
			switch (v) {
			case ssf:
				min = 0.01f;
				max = 2.0f;
				break;
			default:
				min = -2.0f;
				max = 2.0f;
				break;
			}
			slidermin = 0.0f;
			slidermax = 1000.0f;
			return Interpolation.inttrf(value, slidermin, slidermax, min, max);
		}
	}
	
	
	/**
	 * The adapter binds one checkbox to the ring mask's visibility and one spinner to its radius
	 * on the shared mask modifier.
	 */
	private class RingMaskAdapter {

		private Jme3DualViewPortRenderer.MaskModifier maskModifier;
		private JSpinner spinner_radius;
		private JCheckBox chckbxRingMask;

		public RingMaskAdapter(Jme3DualViewPortRenderer.MaskModifier maskModifier) {
			this.maskModifier = maskModifier;
		}

		public void setUIElements(JCheckBox chckbxRingMask, JSpinner spinner_radius) {
			this.chckbxRingMask = chckbxRingMask;
			this.spinner_radius = spinner_radius;
			// The programmatic setSelected in updateUI fires no ActionEvent, so mirroring state
			// into the checkbox never calls back into the modifier.
			chckbxRingMask.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

					// ring mask
					if (RingMaskAdapter.this.chckbxRingMask.isSelected())
						RingMaskAdapter.this.maskModifier.setRingMaskVisibility(true);
					else
						RingMaskAdapter.this.maskModifier.setRingMaskVisibility(false);
				}
			});
			
			ChangeListener changelistener = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					// radius modification
					if (e.getSource() == RingMaskAdapter.this.spinner_radius) {
						// This cast holds only because the Double model below replaces the
						// spinner's default integer model before any change can fire.
						float value = ((Double)RingMaskAdapter.this.spinner_radius.getValue()).floatValue();
						RingMaskAdapter.this.maskModifier.setRingRadius(value);
					} 
					// ignored rest
				}
			};
			
			double step, max, min;
			step = 0.002;
			max = 1.0;
			min = 0.5;
			double value = (double)maskModifier.getRingRadius();
			// SpinnerNumberModel throws IllegalArgumentException if the current radius lies
			// outside 0.5..1.0. A radius of 0.4, for example, would make connect fail at this
			// point.
			SpinnerNumberModel mdl_radius = new SpinnerNumberModel(value, min, max, step);
			this.spinner_radius.setModel(mdl_radius);
			this.spinner_radius.addChangeListener(changelistener);
			
		}

		/**
		 * This reads the modifier's visibility and radius back into the controls.
		 * SpinnerNumberModel.setValue fires only when the value differs, and the model was just
		 * seeded from the same getter, so nothing is normally written back.
		 */
		public void updateUI() {
			chckbxRingMask.setSelected(maskModifier.getRingMaskVisibility());
			spinner_radius.getModel().setValue(asDouble(maskModifier.getRingRadius()));

		}

	}
	
	/**
	 * The adapter binds the elliptical mask's visibility, colour, height, width, placement and two
	 * shift values to checkboxes and spinners on the shared mask modifier.
	 */
	private class MaskAdapter {

		private Jme3DualViewPortRenderer.MaskModifier maskModifier;
		private JSpinner spinner_height;
		private JSpinner spinner_placement;
		private JSpinner spinner_width;
		private JSpinner spinner_shiftH;
		private JSpinner spinner_shiftV;
		private JCheckBox chckbxEllipticalMask;
		private JCheckBox chckbxCommunicationLight;

		public MaskAdapter(Jme3DualViewPortRenderer.MaskModifier maskModifier) {
			this.maskModifier = maskModifier;
		}

		public void setUIElements(JCheckBox chckbxCommunicationLight, JCheckBox chckbxEllipticalMask,
				JSpinner spinner_height,
				JSpinner spinner_placement, JSpinner spinner_width,
				JSpinner spinner_shiftH, JSpinner spinner_shiftV) {
			this.chckbxCommunicationLight = chckbxCommunicationLight;
			this.chckbxEllipticalMask = chckbxEllipticalMask;
			this.spinner_height = spinner_height;
			this.spinner_placement = spinner_placement;
			this.spinner_width = spinner_width;
			this.spinner_shiftH = spinner_shiftH;
			this.spinner_shiftV = spinner_shiftV;

			chckbxEllipticalMask.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// use jme3 elliptical mask
					if (MaskAdapter.this.chckbxEllipticalMask.isSelected())
						MaskAdapter.this.maskModifier.setMaskVisibility(true);
					else
						MaskAdapter.this.maskModifier.setMaskVisibility(false);
				}
			});
			
			// When selected, the ellipse takes NinaConfiguration.CalibrationColor; when cleared,
			// it turns black. updateUI restores the tick from colorIsCalibrationColor.
			chckbxCommunicationLight.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// use internal calibration color
					if (MaskAdapter.this.chckbxCommunicationLight.isSelected())
						MaskAdapter.this.maskModifier.setEllipseColor(NinaConfiguration.CalibrationColor);
					else
						MaskAdapter.this.maskModifier.setEllipseColor(ColorRGBA.Black);
				}
			});

			// One listener serves all five spinners and picks the setter by comparing the event
			// source with each stored spinner. Any other source is ignored.
			ChangeListener changelistener = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					
					if (e.getSource() == MaskAdapter.this.spinner_height) {
						float value = ((Double)MaskAdapter.this.spinner_height.getValue()).floatValue();
						MaskAdapter.this.maskModifier.setEllipseHeight(value); 
					} else if (e.getSource() == MaskAdapter.this.spinner_width) {
						float value = ((Double)MaskAdapter.this.spinner_width.getValue()).floatValue();
						MaskAdapter.this.maskModifier.setEllipseWidth(value); 
					} else if (e.getSource() == MaskAdapter.this.spinner_placement) {
						float value = ((Double)MaskAdapter.this.spinner_placement.getValue()).floatValue();
						MaskAdapter.this.maskModifier.setEllipsePosition(value); 
					} else if (e.getSource() == MaskAdapter.this.spinner_shiftH) {
						float value = ((Double)MaskAdapter.this.spinner_shiftH.getValue()).floatValue();
						MaskAdapter.this.maskModifier.setShiftHorizontal(value); 
					} else if (e.getSource() == MaskAdapter.this.spinner_shiftV) {
						float value = ((Double)MaskAdapter.this.spinner_shiftV.getValue()).floatValue();
						MaskAdapter.this.maskModifier.setShiftVertical(value); 
					}
				}
			};
			
			// Height, width and placement share the range -3.0..3.0 with step 0.001. A current
			// value outside that range makes the model constructor throw.
			double step, max, min;
			step = 0.001;
			max = 3.0;
			min = -3.0;
			double value = (double)maskModifier.getEllipseHeight();
			SpinnerNumberModel mdl_height = new SpinnerNumberModel(value, min, max, step);
			this.spinner_height.setModel(mdl_height);
			this.spinner_height.addChangeListener(changelistener);

			value = (double)maskModifier.getEllipseWidth();
			SpinnerNumberModel mdl_width = new SpinnerNumberModel(value, min, max, step);
			this.spinner_width.setModel(mdl_width);
			this.spinner_width.addChangeListener(changelistener);

			value = (double)maskModifier.getEllipsePosition();
			SpinnerNumberModel mdl_placement = new SpinnerNumberModel(value, min, max, step);
			this.spinner_placement.setModel(mdl_placement);
			this.spinner_placement.addChangeListener(changelistener);
			
			// min, max and step are reassigned here, so the two shift spinners get the range
			// -50..50 with step 1.0. A current shift of 60 would throw in the constructor.
			step = 1.0;
			max = 50.0;
			min = -50.0;
			value = (double)maskModifier.getShiftHorizontal();
			SpinnerNumberModel mdl_ShiftH = new SpinnerNumberModel(value, min, max, step);
			this.spinner_shiftH.setModel(mdl_ShiftH);
			this.spinner_shiftH.addChangeListener(changelistener);
			
			value = (double)maskModifier.getShiftVertical();
			SpinnerNumberModel mdl_ShiftV = new SpinnerNumberModel(value, min, max, step);
			this.spinner_shiftV.setModel(mdl_ShiftV);
			this.spinner_shiftV.addChangeListener(changelistener);
		}

		/**
		 * This copies the modifier's current state into every control. Values go in as Double to
		 * match the installed models, and they fire change events only when they differ from the
		 * model's current value.
		 */
		public void updateUI() {
			chckbxEllipticalMask.setSelected(maskModifier.getMaskVisibility());
			spinner_height.getModel().setValue(asDouble(maskModifier.getEllipseHeight()));
			spinner_width.getModel().setValue(asDouble(maskModifier.getEllipseWidth()));
			spinner_placement.getModel().setValue(asDouble(maskModifier.getEllipsePosition()));
			chckbxCommunicationLight.setSelected(maskModifier.colorIsCalibrationColor());
			spinner_shiftH.getModel().setValue(asDouble(maskModifier.getShiftHorizontal()));
			spinner_shiftV.getModel().setValue(asDouble(maskModifier.getShiftVertical()));
		}
	}
	
	/**
	 * This boxes a float into the Double type that the spinner models hold, so the (Double) casts
	 * in the change listeners keep working after updateUI writes values.
	 */
	private  Double asDouble(float f) {
		return Float.valueOf(f).doubleValue();
	}
}
