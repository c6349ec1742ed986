/*
 * Shows a quaternion rotation as Euler angles on three axis panels: X spans -90..90 slider
 * degrees, and Y and Z span -180..180. setRotation is the entry point. It ignores null or equal
 * values, fires "rotationquaternion", and then converts the quaternion through MathUtils into
 * per-axis radians pushed to each panel. The inner Listener goes the other way: it merges one
 * axis-angle event into the current Euler angles and hands a rebuilt quaternion to the
 * RotationChangeRequestor given at construction.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class SwingRotationValueVisualizer extends JPanel
{

	/**
	 * The property name the axis panels fire; the Listener reacts only to it.
	 */
	private final String prop = "rotationangle";

	/**
	 * Receives each rebuilt quaternion. SwingDrawingAreaVisualization implements it to store the
	 * rotation in its area's transformation.
	 */
	public static interface RotationChangeRequestor
	{
		void requestNewValue(Quaternion newRot);
	}

	private RotationChangeRequestor valueChangeRequestor;

	public SwingRotationValueVisualizer()
	{
		this(null);
	}

	/**
	 * 
	 * @param r
	 *            receives requests for a new rotation value
	 */
	public SwingRotationValueVisualizer(RotationChangeRequestor r)
	{
		this.valueChangeRequestor = r;

		GridBagLayout gridBagLayout = new GridBagLayout();
		// One stretching column and three rows of equal weight, one row per axis.
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0 };
		gridBagLayout.rowWeights = new double[] { 1.0, 1.0, 1.0 };
		setLayout(gridBagLayout);

		x = new SwingSingleAxisRotationValueVisualizer("X-Axis", -90, 90);
		GridBagConstraints gbc_x = new GridBagConstraints();
		gbc_x.fill = GridBagConstraints.BOTH;
		gbc_x.insets = new Insets(0, 0, 5, 0);
		gbc_x.gridx = 0;
		gbc_x.gridy = 0;
		add(x, gbc_x);

		y = new SwingSingleAxisRotationValueVisualizer("Y-Axis", -180, 180);
		// The cast holds because the axis panel constructor installs a GridBagLayout. Its
		// four-entry row arrays are replaced by three zero-weight rows.
		GridBagLayout gbl_y = (GridBagLayout) y.getLayout();
		gbl_y.rowWeights = new double[] { 0.0, 0.0, 0.0 };
		gbl_y.rowHeights = new int[] { 0, 0, 0 };
		gbl_y.columnWeights = new double[] { 1.0 };
		gbl_y.columnWidths = new int[] { 0 };
		GridBagConstraints gbc_y = new GridBagConstraints();
		gbc_y.insets = new Insets(0, 0, 5, 0);
		gbc_y.fill = GridBagConstraints.BOTH;
		gbc_y.gridx = 0;
		gbc_y.gridy = 1;
		add(y, gbc_y);

		z = new SwingSingleAxisRotationValueVisualizer("Z-Axis", -180, 180);
		GridBagLayout gbl_z = (GridBagLayout) z.getLayout();
		gbl_z.rowWeights = new double[] { 0.0, 0.0, 0.0 };
		gbl_z.rowHeights = new int[] { 0, 0, 0 };
		gbl_z.columnWeights = new double[] { 1.0 };
		gbl_z.columnWidths = new int[] { 0 };
		GridBagConstraints gbc_z = new GridBagConstraints();
		gbc_z.fill = GridBagConstraints.BOTH;
		gbc_z.gridx = 0;
		gbc_z.gridy = 2;
		add(z, gbc_z);
	}

	private Listener l = new Listener();

	private class Listener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals(prop))
			{
				// Starts from the Euler angles of the stored rotation and replaces only the angle
				// of the axis that fired, so the other two axes keep their values.
				float[] angles = MathUtils.quaternionToEulerAnglesInRad(rotation);
				if (evt.getSource() == x)
				{
					angles[0] = (Float) evt.getNewValue();
				}
				else if (evt.getSource() == y)
				{
					angles[1] = (Float) evt.getNewValue();
				}
				else if (evt.getSource() == z)
				{
					angles[2] = (Float) evt.getNewValue();
				}
				Quaternion newRot = new Quaternion();
				// fromAngles reads the array in the same x, y, z order that update() uses.
				newRot.fromAngles(angles);
				valueChangeRequestor.requestNewValue(newRot);
			}
		}
	}

	private static final long serialVersionUID = 7371630043417435448L;
	private SwingSingleAxisRotationValueVisualizer z;
	private SwingSingleAxisRotationValueVisualizer y;
	private SwingSingleAxisRotationValueVisualizer x;

	/**
	 * Starts as the identity quaternion, so a first setRotation with identity changes nothing and
	 * fires nothing.
	 */
	private Quaternion rotation = new Quaternion();

	public void setRotation(Quaternion rotation)
	{
		if (rotation != null)
		{
			// Null and equal quaternions are ignored, which stops repeated transformation events
			// from refiring and redrawing.
			if (!rotation.equals(this.rotation))
			{
				Quaternion old = this.rotation;
				this.rotation = rotation;
				// Fired before the axis panels are updated; listeners receive the old and new
				// quaternion objects.
				firePropertyChange("rotationquaternion", old, this.rotation);
				update();
			}
		}
	}

	private void update()
	{
		// Indexes 0, 1 and 2 go to the X, Y and Z panels, which convert radians to degrees for
		// display.
		float[] a = MathUtils.quaternionToEulerAnglesInRad(rotation);
		x.setAngle(a[0]);
		y.setAngle(a[1]);
		z.setAngle(a[2]);
	}
}
