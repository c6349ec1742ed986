/*
 * Shows three rotations kept by Rotations (iPad raw, iPad and drawing area) in a small Swing
 * window, each as an axis-angle string in degrees. The constructor registers the window as a
 * listener and lays out heading and value label pairs in one column. It then calls update() to
 * fill the values from the current rotations. Later changes arrive through onRotationChanged,
 * which rewrites only the matching value label, on the Swing event thread.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.hyve.Rotations;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class RotationControlWindow extends JFrame implements Rotations.RotationsListener {



	private static final long serialVersionUID = -290790773401783845L;
	private JLabel label_iPadRaw;
	private JLabel label_iPad;
	private JLabel lblDrawingarea;
	private JLabel label_drawingarea;



	/**
	 * Create the frame.
	 */
	public RotationControlWindow() {



		
		setSize(500,400);
		setTitle("RotationControlWindow");
		
		// Registration comes before the value labels below exist, so onRotationChanged checks its
		// label for null before using it.
		Rotations.addListener(this);
		
		// The single column has weight 1.0, so it takes the window's width and centres each label;
		// rows 0, 3 and 6 get no component and stay empty between the heading and value pairs.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		JLabel lblIpadRaw = new JLabel("iPad raw");
		GridBagConstraints gbc_lblIpadRaw = new GridBagConstraints();
		gbc_lblIpadRaw.insets = new Insets(0, 0, 5, 0);
		gbc_lblIpadRaw.gridx = 0;
		gbc_lblIpadRaw.gridy = 1;
		getContentPane().add(lblIpadRaw, gbc_lblIpadRaw);
		
		label_iPadRaw = new JLabel("x");
		GridBagConstraints gbc_lblX = new GridBagConstraints();
		gbc_lblX.insets = new Insets(0, 0, 5, 0);
		gbc_lblX.gridx = 0;
		gbc_lblX.gridy = 2;
		getContentPane().add(label_iPadRaw, gbc_lblX);
		
		JLabel lblIpad = new JLabel("iPad");
		GridBagConstraints gbc_lblIpad = new GridBagConstraints();
		gbc_lblIpad.insets = new Insets(0, 0, 5, 0);
		gbc_lblIpad.gridx = 0;
		gbc_lblIpad.gridy = 4;
		getContentPane().add(lblIpad, gbc_lblIpad);
		
		label_iPad = new JLabel("x");
		GridBagConstraints gbc_label_iPad = new GridBagConstraints();
		gbc_label_iPad.insets = new Insets(0, 0, 5, 0);
		gbc_label_iPad.gridx = 0;
		gbc_label_iPad.gridy = 5;
		getContentPane().add(label_iPad, gbc_label_iPad);
		
		lblDrawingarea = new JLabel("DrawingArea");
		GridBagConstraints gbc_lblDrawingarea = new GridBagConstraints();
		gbc_lblDrawingarea.insets = new Insets(0, 0, 5, 0);
		gbc_lblDrawingarea.gridx = 0;
		gbc_lblDrawingarea.gridy = 7;
		getContentPane().add(lblDrawingarea, gbc_lblDrawingarea);
		
		label_drawingarea = new JLabel("rx=0.00 ry=0.00 rz=0.00");
		GridBagConstraints gbc_label_drawingarea = new GridBagConstraints();
		gbc_label_drawingarea.gridx = 0;
		gbc_label_drawingarea.gridy = 8;
		getContentPane().add(label_drawingarea, gbc_label_drawingarea);
		
		// Fills all three value labels from the current Rotations state, so they show real values
		// before any change event arrives.
		update();
	}



	private void update() {

		label_iPad.setText(MathUtils.quaternionToAxisAngleInDegreesString( Rotations.get(Rotations.RotationIdentifier.iPad)));
		label_iPadRaw.setText(MathUtils.quaternionToAxisAngleInDegreesString( Rotations.get(Rotations.RotationIdentifier.iPadRaw)));
		label_drawingarea.setText(MathUtils.quaternionToAxisAngleInDegreesString( Rotations.get(Rotations.RotationIdentifier.DrawingArea)));
	}



	@Override
	public void onRotationChanged(Rotations.RotationIdentifier which, final Quaternion newValue) {
		
		// Picks the value label for the identifier; any identifier without a label returns here
		// and changes nothing.
		final JLabel label;
		switch(which)
		{
		case DrawingArea:
			label = label_drawingarea;
			break;
		case iPad:
			label = label_iPad;
			break;
		case iPadRaw:
			label = label_iPadRaw;
			break;
		default:
			// don't update
			return;
		}
		if (label != null && newValue != null)
		{
			// setText is handed to the Swing event thread; label and newValue are final so the
			// anonymous Runnable can capture them.
			SwingUtilities.invokeLater(new Runnable() {
				
				
				@Override
				public void run() {

					label.setText(MathUtils.quaternionToAxisAngleInDegreesString(newValue));
				}
				
			});
		}
		
	}


}
