/*
 * A Swing frame stands in for a physical trackpad. A TrackPanel reports 2D moves to feedToTrack,
 * which builds a 3D direction and passes it to the Hyve's onNavigationRequest. The vertical slider
 * sets an elevation angle that adds the y component, and the horizontal slider is bound both ways
 * to the Hyve's tilt NamedAngle through AngleSliderAdapter. setLocalHyve must be called first:
 * until then moves are dropped and the tilt slider is not connected.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyveswingapp.TrackPanel;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Simple Window for testing Trackpad input (when a real Trackpad is not connected)
 */
public class TrackPadImitationWindow extends JFrame implements TrackPanel.TrackValueReceiver {

	private static final long serialVersionUID = -3988608386265811714L;
	private Hyve localhyve;
	private JSlider sliderY;
	private JSlider tiltAngleSimulationSlider;
	private JLabel tiltLabel;
	
	/**
	 * Keeps one slider and label in step with a NamedAngle in both directions, with the slider
	 * holding whole degrees.
	 */
	private class AngleSliderAdapter implements PropertyChangeListener {
		
		private NamedAngle angle;
		private JSlider slider;
		private JLabel labelDegrees;
		
		public AngleSliderAdapter(NamedAngle angle, JSlider slider, JLabel labelDegrees) {
			this.slider = slider;
			this.angle = angle;
			this.labelDegrees = labelDegrees;
			
			// The slider is set here before its change listener is added, so this first value is
			// not written back to the angle.
			slider.setValue(toSlider(angle.getAngleInDegrees()));
			labelDegrees.setText(String.format("tilt angle: %.1f°", angle.getAngleInDegrees()));
			this.angle.addPropertyChangeListener(this);
			this.slider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider) e.getSource();
					float v = fromSlider(source.getValue());
					labelDegrees.setText(String.format("%.1f °", v));
					// The angle is written only when the slider differs from the angle's truncated
					// value, which stops a bean update from echoing back. For example, an angle of
					// 30.7 puts the slider at 30, and a change event at 30 leaves 30.7 untouched.
					if(toSlider(angle.getAngleInDegrees()) != source.getValue()) {
						angle.setAngleInDegrees(v);
					}
				}
			});
		}
		
		private int toSlider(float angle) {
			// The cast truncates toward zero, so 30.7 becomes 30 and -30.7 becomes -30.
			return (int) angle;
		}
		
		private float fromSlider(int value) {
			return value;
		}

		// react on updates from NamedAngle Bean
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getSource() != angle) return; // ignore
			if(!evt.getPropertyName().equals("angle")) return; // ignore
			// Bean updates are ignored while the user drags, so they do not move the knob under
			// the pointer.
			if(slider.getValueIsAdjusting()) {
				return;
			}
			// The cast expects the event's new value to be a Float, and any other type throws
			// ClassCastException.
			float newValueDeg = (float)evt.getNewValue();
			slider.setValue(toSlider(newValueDeg));
			labelDegrees.setText(String.format("%.1f °", newValueDeg));
		}
	}

	/**
	 * Create the frame.
	 */
	public TrackPadImitationWindow() {
		setTitle("Trackpad-Imitation");
		setSize(519, 385);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {30, 0, 0, 0};
		gridBagLayout.rowHeights = new int[] {30, 0, 30, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		TrackPanel panel = new TrackPanel();
		panel.setReceiver(this);
		panel.setBackground(Color.LIGHT_GRAY);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 1;
		getContentPane().add(panel, gbc_panel);
		
		// Sets the elevation angle in degrees, from -90 to 90, snapping to the 30 degree ticks.
		sliderY = new JSlider();
		sliderY.setSnapToTicks(true);
		sliderY.setValue(0);
		sliderY.setPaintTrack(false);
		sliderY.setMajorTickSpacing(90);
		sliderY.setMinorTickSpacing(30);
		sliderY.setPaintTicks(true);
		sliderY.setMinimum(-90);
		sliderY.setMaximum(90);
		sliderY.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints gbc_sliderY = new GridBagConstraints();
		gbc_sliderY.insets = new Insets(0, 0, 5, 0);
		gbc_sliderY.gridx = 2;
		gbc_sliderY.gridy = 1;
		getContentPane().add(sliderY, gbc_sliderY);
		
		tiltLabel = new JLabel("tilt angle: 0°");
		GridBagConstraints gbc_tiltLabel = new GridBagConstraints();
		gbc_tiltLabel.insets = new Insets(0, 0, 5, 5);
		gbc_tiltLabel.gridx = 1;
		gbc_tiltLabel.gridy = 2;
		getContentPane().add(tiltLabel, gbc_tiltLabel);
		
		tiltAngleSimulationSlider = new JSlider();
		tiltAngleSimulationSlider.setValue(0);
		tiltAngleSimulationSlider.setMaximum(90);
		tiltAngleSimulationSlider.setMinimum(-90);
		GridBagConstraints gbc_tiltAngleSimulationSlider = new GridBagConstraints();
		gbc_tiltAngleSimulationSlider.fill = GridBagConstraints.HORIZONTAL;
		gbc_tiltAngleSimulationSlider.insets = new Insets(0, 0, 0, 5);
		gbc_tiltAngleSimulationSlider.gridx = 1;
		gbc_tiltAngleSimulationSlider.gridy = 3;
		getContentPane().add(tiltAngleSimulationSlider, gbc_tiltAngleSimulationSlider);
	}
	
	public void setLocalHyve(Hyve localhyve) {
		this.localhyve = localhyve;
		// localhyve must not be null here, because its tilt angle is read at once.
		connectTiltAngle(localhyve.getTiltAngle());
	}
	
	private AngleSliderAdapter tiltAngleAdapter;
	private void connectTiltAngle(NamedAngle tiltAngle) {
		tiltAngleAdapter = new AngleSliderAdapter(tiltAngle, tiltAngleSimulationSlider, tiltLabel);
	}

	/**
	 * Receivedata from Trackpad
	 */
	@Override
	public void feedToTrack(Vector2f move) {
		// Moves that arrive before setLocalHyve are discarded.
		if(localhyve == null) return;

		// forward move vector to hyve
		Vector3f direction = new Vector3f();
		direction.x = move.x;
		direction.z = move.y;
		
		// vertical component from the elevation slider
		float angleDeg = sliderY.getValue();
		// The length is taken while y is still 0, so it covers only the horizontal move. For
		// example, a move of (3,4) has length 5, and with the slider at 30 y is 2.5, giving a
		// direction of (3, 2.5, 4).
		float y = FastMath.sin(angleDeg * FastMath.DEG_TO_RAD) * direction.length();
		direction.y = y;

		localhyve.onNavigationRequest(this, direction);
	}
}
