/*
 * A display panel for one rotation angle, held in radians, shown as a label, a read-only text
 * field and a disabled slider. setAngle stores a changed value, fires "rotationangle" and calls
 * update(). update() writes degrees with one decimal to the text field and whole degrees to the
 * slider. The updating flag keeps that programmatic slider move from passing through
 * sliderListener, which otherwise feeds slider values through Interpolation.inttrf into
 * requestNewValue and back to setAngle.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.utils.Interpolation;
import com.jme3.math.FastMath;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SwingSingleAxisRotationValueVisualizer extends JPanel
{

	private static final long serialVersionUID = 7371630043417435448L;

	// radians to degrees
	private static final float RAD_TO_DEG = 57.295776F;

	private JTextField textField;
	private JLabel lblXaxis;
	private JSlider slider;

	public SwingSingleAxisRotationValueVisualizer()
	{
		// The default panel spans 0 to 360 slider degrees.
		this("X-Axis", 0, 360);
	}

	public SwingSingleAxisRotationValueVisualizer(String desc, int min, int max)
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		lblXaxis = new JLabel(desc);
		GridBagConstraints gbc_lblXaxis = new GridBagConstraints();
		gbc_lblXaxis.insets = new Insets(0, 0, 5, 0);
		gbc_lblXaxis.gridx = 0;
		gbc_lblXaxis.gridy = 0;
		add(lblXaxis, gbc_lblXaxis);

		textField = new JTextField();
		// Display only: the field is read-only and the slider below is disabled.
		textField.setEditable(false);
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		// update() at the end of the constructor replaces this text with the formatted angle,
		// 0.0°.
		textField.setText("23,45\u00b0");
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(0, 0, 5, 0);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 0;
		gbc_textField.gridy = 1;
		add(textField, gbc_textField);
		textField.setColumns(10);

		slider = new JSlider();
		slider.setEnabled(false);
		// 0 is set while the slider's default 0..100 range applies; if min were above 0,
		// setMinimum would raise the value to min.
		slider.setValue(0);
		slider.setMinimum(min);
		slider.setMaximum(max);
		// Attached after the value and range are set, so building the panel keeps the angle at 0.
		slider.addChangeListener(sliderListener);
		GridBagConstraints gbc_slider = new GridBagConstraints();
		gbc_slider.fill = GridBagConstraints.HORIZONTAL;
		gbc_slider.gridx = 0;
		gbc_slider.gridy = 2;
		add(slider, gbc_slider);

		update();
	}

	ChangeListener sliderListener = new ChangeListener()
	{

		@Override
		public void stateChanged(ChangeEvent e)
		{
			// Skips events caused by update()'s own setValue, so a displayed angle is not
			// converted back and set again.
			if (updating)
			{
				return;
			}
			JSlider source = (JSlider) e.getSource();
			float v = source.getValue();
			float sourceIntervalBorderA = source.getMinimum();
			float sourceIntervalBorderB = source.getMaximum();
			float targetIntervalBorderA = 0;
			float targetIntervalBorderB = FastMath.TWO_PI;
			// The slider value, the slider's range and 0..TWO_PI as the target range go to
			// Interpolation.inttrf, and the result goes to requestNewValue.
			float angleRad = Interpolation.inttrf(v, sourceIntervalBorderA, sourceIntervalBorderB, targetIntervalBorderA, targetIntervalBorderB);
			requestNewValue(angleRad);
		}
	};

	public void addRotationListener(PropertyChangeListener listener)
	{
		// Registers only for "rotationangle" events.
		this.addPropertyChangeListener("rotationangle", listener);
	}

	
	/**
	 * Held in radians; the slider and text field show degrees.
	 */
	private float angle = 0;

	private boolean updating = false;

	public void setAngle(float v)
	{
		float oldValue = angle;
		// Exact float comparison: only a changed value fires and redraws.
		if (v != angle)
		{
			angle = v;
			firePropertyChange("rotationangle", oldValue, angle);
			update();
		}

	}

	private void update()
	{
		// Locale.ENGLISH keeps a decimal point, so 1.0 rad shows as "57.3°".
		textField.setText(String.format(Locale.ENGLISH, "%.1f\u00b0", RAD_TO_DEG * angle));
		// The cast truncates toward zero: -0.5 rad is -28.6° and slider value -28. JSlider clamps
		// to its range, so 2.0 rad on the -90..90 X panel reads 114.6° in the text but 90 on the
		// slider.
		int v = (int) (RAD_TO_DEG * angle);
		updating = true;
		try
		{
			slider.setValue(v);
		}
		finally
		{
			// finally resets the flag even if a change listener throws.
			updating = false;
		}
	}

	public float getAngle()
	{
		return angle;
	}

	/**
	 * Hook for slider-driven changes; here it simply stores the value through setAngle.
	 */
	protected void requestNewValue(float v)
	{
		setAngle(v);
	}

}
