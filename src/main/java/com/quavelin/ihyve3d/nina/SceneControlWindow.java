/*
 * Builds a Swing window that edits the lights of a Jme3HyveSceneManager: an ambient white level
 * and, for each of two directional lights, an enabled flag, an x/y/z direction and a white level.
 * The constructor only lays out widgets; setSceneManager wraps each light in small adapters that
 * register with the light as change listeners and pass each change on to control objects bound to
 * spinners and check boxes. Edits flow from widget to control to adapter to light, and light
 * changes flow back from adapter to control to widget. A "connect 3d-cursor" button per
 * directional light asks the Hyve given to connectHyve for a drawing-area direction source through
 * a MyDirectionObserver, which then drives that light's direction until the button cancels or
 * disconnects it. connectHyve must have been called before such a button is pressed.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.hyve.DrawingAreaDirectionAdapter;
import com.quavelin.hyve3d.hyve.DrawingAreaDirectionAdapter.DirectionObserver;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager.LightAdapter;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager.LightAdapter.HasChangedListener;
import com.quavelin.ihyve3d.nina.SceneControlWindow.ValueAdapter.ValueHasChangedListener;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widgets are kept as fields because setSceneManager binds them after construction, so the
 * constructor must run before setSceneManager.
 */
public class SceneControlWindow extends JFrame {

	// The spinner controls remove their ChangeListener while updating their
	// models from the adapters, which prevents endless update loops.

	private JSpinner spinner_dirX;
	private JSpinner spinner_dirY;

	private JSpinner spinner_dirZ;

	private static final long serialVersionUID = -2460828522637831435L;

	/**
	 * Set by setSceneManager; the bindings it creates hold the lights read from the manager during
	 * that call, not this field.
	 */
	private Jme3HyveSceneManager sceneManager;
	private JLabel lblDirectionalLightSource;
	private JSpinner spinner_ambient_white;

	private JSpinner spinner_dl2_x;
	private JSpinner spinner_dl2_y;
	private JSpinner spinner_dl2_z;
	private JPanel panel;
	private JLabel lblWhitevalue;
	private JSpinner spinner_dl1_color;
	private JSpinner spinner_dl2_color;

	private JPanel panel_2;
	private JLabel lblWhitevalue_1;

	private JCheckBox cb_enabled_dl1;
	private JLabel lblX;
	private JLabel lblY;
	private JLabel lblZ;

	private JPanel panel_3;
	private JCheckBox cb_enabled_dl2;
	private JLabel label_2;
	private JLabel label_3;
	private JLabel label_4;
	private JLabel label_5;
	private JLabel label_6;

	/**
	 * Set by connectHyve and read when a connect button is pressed, to register the direction
	 * observer.
	 */
	private Hyve localHyve;

	/**
	 * Create the frame.
	 */
	public SceneControlWindow() {
		// The outer grid has five columns and seven rows; the three light panels sit in column 1
		// spanning three columns, in rows 1, 3 and 5, while the weighted empty rows 0, 2 and 6 and
		// the edge columns take up spare space.
		setSize(468, 497);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 1, true), "Ambient Light",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.gridwidth = 3;
		gbc_panel_2.insets = new Insets(0, 0, 5, 5);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 1;
		gbc_panel_2.gridy = 1;
		getContentPane().add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel_2.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_2.columnWeights = new double[] { 1.0, 1.0, 1.0, Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);

		lblWhitevalue_1 = new JLabel("whitevalue");
		GridBagConstraints gbc_lblWhitevalue_1 = new GridBagConstraints();
		gbc_lblWhitevalue_1.gridwidth = 3;
		gbc_lblWhitevalue_1.insets = new Insets(0, 0, 5, 0);
		gbc_lblWhitevalue_1.gridx = 0;
		gbc_lblWhitevalue_1.gridy = 0;
		panel_2.add(lblWhitevalue_1, gbc_lblWhitevalue_1);

		// Starts with the default JSpinner model, a plain integer; setSceneManager replaces it
		// with a float model bounded 0 to 1.
		spinner_ambient_white = new JSpinner();
		GridBagConstraints gbc_spinner_ambient_white = new GridBagConstraints();
		gbc_spinner_ambient_white.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_ambient_white.insets = new Insets(0, 0, 0, 5);
		gbc_spinner_ambient_white.gridx = 1;
		gbc_spinner_ambient_white.gridy = 1;
		panel_2.add(spinner_ambient_white, gbc_spinner_ambient_white);

		// Inside each directional-light panel, column 2 holds the x, y and z spinners in rows 2 to
		// 4 with their labels in column 1, and column 4 holds the white value spinner above the
		// connect button, which spans rows 3 and 4.
		panel = new JPanel();
		panel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 1, true), "Directional Light 1",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 3;
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 3;
		getContentPane().add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		cb_enabled_dl1 = new JCheckBox("enabled");
		GridBagConstraints gbc_cb_enabled_dl1 = new GridBagConstraints();
		gbc_cb_enabled_dl1.gridwidth = 3;
		gbc_cb_enabled_dl1.insets = new Insets(0, 0, 5, 5);
		gbc_cb_enabled_dl1.gridx = 2;
		gbc_cb_enabled_dl1.gridy = 0;
		panel.add(cb_enabled_dl1, gbc_cb_enabled_dl1);

		lblDirectionalLightSource = new JLabel("direction");
		GridBagConstraints gbc_lblDirectionalLightSource = new GridBagConstraints();
		gbc_lblDirectionalLightSource.insets = new Insets(0, 0, 5, 5);
		gbc_lblDirectionalLightSource.gridx = 2;
		gbc_lblDirectionalLightSource.gridy = 1;
		panel.add(lblDirectionalLightSource, gbc_lblDirectionalLightSource);

		lblWhitevalue = new JLabel("whitevalue");
		GridBagConstraints gbc_lblWhitevalue = new GridBagConstraints();
		gbc_lblWhitevalue.insets = new Insets(0, 0, 5, 5);
		gbc_lblWhitevalue.gridx = 4;
		gbc_lblWhitevalue.gridy = 1;
		panel.add(lblWhitevalue, gbc_lblWhitevalue);

		lblX = new JLabel("x");
		GridBagConstraints gbc_lblX = new GridBagConstraints();
		gbc_lblX.insets = new Insets(0, 0, 5, 5);
		gbc_lblX.gridx = 1;
		gbc_lblX.gridy = 2;
		panel.add(lblX, gbc_lblX);

		spinner_dirX = new JSpinner();
		GridBagConstraints gbc_spinner_dirX = new GridBagConstraints();
		gbc_spinner_dirX.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dirX.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dirX.gridx = 2;
		gbc_spinner_dirX.gridy = 2;
		panel.add(spinner_dirX, gbc_spinner_dirX);

		spinner_dl1_color = new JSpinner();
		GridBagConstraints gbc_spinner_dl1_color = new GridBagConstraints();
		gbc_spinner_dl1_color.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dl1_color.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dl1_color.gridx = 4;
		gbc_spinner_dl1_color.gridy = 2;
		panel.add(spinner_dl1_color, gbc_spinner_dl1_color);

		lblY = new JLabel("y");
		GridBagConstraints gbc_lblY = new GridBagConstraints();
		gbc_lblY.insets = new Insets(0, 0, 5, 5);
		gbc_lblY.gridx = 1;
		gbc_lblY.gridy = 3;
		panel.add(lblY, gbc_lblY);

		spinner_dirY = new JSpinner();
		GridBagConstraints gbc_spinner_dirY = new GridBagConstraints();
		gbc_spinner_dirY.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dirY.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dirY.gridx = 2;
		gbc_spinner_dirY.gridy = 3;
		panel.add(spinner_dirY, gbc_spinner_dirY);

		lblZ = new JLabel("z");
		GridBagConstraints gbc_lblZ = new GridBagConstraints();
		gbc_lblZ.insets = new Insets(0, 0, 0, 5);
		gbc_lblZ.gridx = 1;
		gbc_lblZ.gridy = 4;
		panel.add(lblZ, gbc_lblZ);

		spinner_dirZ = new JSpinner();
		GridBagConstraints gbc_spinner_dirZ = new GridBagConstraints();
		gbc_spinner_dirZ.insets = new Insets(0, 0, 0, 5);
		gbc_spinner_dirZ.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dirZ.gridx = 2;
		gbc_spinner_dirZ.gridy = 4;
		panel.add(spinner_dirZ, gbc_spinner_dirZ);

		// ButtonControl records this text as the one restored after a wait is cancelled.
		btn_dl1 = new JButton("connect 3d-cursor");
		GridBagConstraints gbc_btn_dl1 = new GridBagConstraints();
		gbc_btn_dl1.gridheight = 2;
		gbc_btn_dl1.insets = new Insets(0, 0, 0, 5);
		gbc_btn_dl1.gridx = 4;
		gbc_btn_dl1.gridy = 3;
		panel.add(btn_dl1, gbc_btn_dl1);

		// Laid out like the Directional Light 1 panel, but bound to the second directional light.
		panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 1, true), "Directional Light 2",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.gridwidth = 3;
		gbc_panel_3.insets = new Insets(0, 0, 5, 5);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 1;
		gbc_panel_3.gridy = 5;
		getContentPane().add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);

		cb_enabled_dl2 = new JCheckBox("enabled");
		GridBagConstraints gbc_cb_enabled_dl2 = new GridBagConstraints();
		gbc_cb_enabled_dl2.gridwidth = 3;
		gbc_cb_enabled_dl2.insets = new Insets(0, 0, 5, 5);
		gbc_cb_enabled_dl2.gridx = 2;
		gbc_cb_enabled_dl2.gridy = 0;
		panel_3.add(cb_enabled_dl2, gbc_cb_enabled_dl2);

		label_2 = new JLabel("direction");
		GridBagConstraints gbc_label_2 = new GridBagConstraints();
		gbc_label_2.insets = new Insets(0, 0, 5, 5);
		gbc_label_2.gridx = 2;
		gbc_label_2.gridy = 1;
		panel_3.add(label_2, gbc_label_2);

		label_3 = new JLabel("whitevalue");
		GridBagConstraints gbc_label_3 = new GridBagConstraints();
		gbc_label_3.insets = new Insets(0, 0, 5, 5);
		gbc_label_3.gridx = 4;
		gbc_label_3.gridy = 1;
		panel_3.add(label_3, gbc_label_3);

		label_4 = new JLabel("x");
		GridBagConstraints gbc_label_4 = new GridBagConstraints();
		gbc_label_4.insets = new Insets(0, 0, 5, 5);
		gbc_label_4.gridx = 1;
		gbc_label_4.gridy = 2;
		panel_3.add(label_4, gbc_label_4);

		spinner_dl2_x = new JSpinner();
		GridBagConstraints gbc_spinner_dl2_x = new GridBagConstraints();
		gbc_spinner_dl2_x.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dl2_x.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dl2_x.gridx = 2;
		gbc_spinner_dl2_x.gridy = 2;
		panel_3.add(spinner_dl2_x, gbc_spinner_dl2_x);

		spinner_dl2_color = new JSpinner();
		GridBagConstraints gbc_spinner_dl2_color = new GridBagConstraints();
		gbc_spinner_dl2_color.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dl2_color.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dl2_color.gridx = 4;
		gbc_spinner_dl2_color.gridy = 2;
		panel_3.add(spinner_dl2_color, gbc_spinner_dl2_color);

		label_5 = new JLabel("y");
		GridBagConstraints gbc_label_5 = new GridBagConstraints();
		gbc_label_5.insets = new Insets(0, 0, 5, 5);
		gbc_label_5.gridx = 1;
		gbc_label_5.gridy = 3;
		panel_3.add(label_5, gbc_label_5);

		spinner_dl2_y = new JSpinner();
		GridBagConstraints gbc_spinner_dl2_y = new GridBagConstraints();
		gbc_spinner_dl2_y.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dl2_y.insets = new Insets(0, 0, 5, 5);
		gbc_spinner_dl2_y.gridx = 2;
		gbc_spinner_dl2_y.gridy = 3;
		panel_3.add(spinner_dl2_y, gbc_spinner_dl2_y);

		// Its text is likewise recorded by ButtonControl as the text to restore after a cancel.
		btn_dl2 = new JButton("connect 3d-cursor");
		GridBagConstraints gbc_button_1 = new GridBagConstraints();
		gbc_button_1.gridheight = 2;
		gbc_button_1.insets = new Insets(0, 0, 5, 5);
		gbc_button_1.gridx = 4;
		gbc_button_1.gridy = 3;
		panel_3.add(btn_dl2, gbc_button_1);

		label_6 = new JLabel("z");
		GridBagConstraints gbc_label_6 = new GridBagConstraints();
		gbc_label_6.insets = new Insets(0, 0, 0, 5);
		gbc_label_6.gridx = 1;
		gbc_label_6.gridy = 4;
		panel_3.add(label_6, gbc_label_6);

		spinner_dl2_z = new JSpinner();
		GridBagConstraints gbc_spinner_dl2_z = new GridBagConstraints();
		gbc_spinner_dl2_z.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinner_dl2_z.insets = new Insets(0, 0, 0, 5);
		gbc_spinner_dl2_z.gridx = 2;
		gbc_spinner_dl2_z.gridy = 4;
		panel_3.add(spinner_dl2_z, gbc_spinner_dl2_z);
	}

	/**
	 * Connect the sceneManager to the SceneControlWindow by creating controls
	 * that bind the spinners, checkboxes and buttons to its lights.
	 * 
	 * @param sm
	 *            the scene manager whose lights are controlled
	 */
	public void setSceneManager(final Jme3HyveSceneManager sm) {
		// Each call builds a fresh set of adapters and controls on the same widgets, replacing the
		// spinner models and adding further listeners to the check boxes and buttons.
		this.sceneManager = sm;

		// Direction components are edited from -1 to 1 in steps of 0.01, so one click up from 0.50
		// gives 0.51; the SpinnerNumberModel constructor throws if a current component lies
		// outside that range.
		new Vector3fSpinnerControl(this.createAdapter(sm.getDirectional1()), spinner_dirX, spinner_dirY, spinner_dirZ,
				-1f, 1f, 0.01f);

		new Vector3fSpinnerControl(this.createAdapter(sm.getDirectional2()), spinner_dl2_x, spinner_dl2_y,
				spinner_dl2_z, -1f, 1f, 0.01f);

		// White values run from 0 to 1 in steps of 0.05, so a click up from 0.35 gives 0.40; a
		// current value outside that range makes the model constructor throw.
		new FloatSpinnerControl(this.createColorAdapter(sm.getAmbient()), spinner_ambient_white, 0, 1f, 0.05f);

		new FloatSpinnerControl(this.createColorAdapter(sm.getDirectional1()), spinner_dl1_color, 0, 1f, 0.05f);

		new FloatSpinnerControl(this.createColorAdapter(sm.getDirectional2()), spinner_dl2_color, 0, 1f, 0.05f);

		// The checkbox controls take EnabledValueAdapter directly rather than the
		// BooleanValueAdapter interface.
		new CheckBoxControl(new EnabledValueAdapter(sm.getDirectional1()), cb_enabled_dl1);
		new CheckBoxControl(new EnabledValueAdapter(sm.getDirectional2()), cb_enabled_dl2);

		// create 3dCursor connect buttons with cancel mechanics
		new ButtonControl(btn_dl1, sm.getDirectional1());
		new ButtonControl(btn_dl2, sm.getDirectional2());
	}

	/**
	 * This should create consistently objects implementing FloatValueAdapter
	 * for a LightAdapter, for the chosen kind of color channel (white for now).
	 */
	private FloatValueAdapter createColorAdapter(final LightAdapter l) {
		// Each call returns a new adapter that registers itself with the light, so every control
		// gets its own listener chain.
		return new LightColorWhiteValueAdapter(l);
	}

	/**
	 * ValueAdapter simply consists of the "add" method, expecting a
	 * ValueHasChangedListener implementation.
	 */
	public interface ValueAdapter {
		/**
		 * Called after the adapted value has changed, so implementations re-read it through the
		 * adapter's getters.
		 */
		interface ValueHasChangedListener {
			void hasChanged();
		}

		/**
		 * Adapters keep listeners in a set, so adding the same listener twice still notifies it
		 * once.
		 */
		void add(ValueHasChangedListener l);
	}

	/**
	 * BooleanValueAdapter support get/set for Boolean values
	 */
	public interface BooleanValueAdapter extends ValueAdapter {
		void set(Boolean enabled);

		Boolean get();

	}

	/**
	 * The Vector3fValueAdapter interface provides "selectors" and "mutators"
	 * for the x,y,z components of e.g. a Vector3f.
	 */
	public interface Vector3fValueAdapter extends ValueAdapter {
		void setX(Float x);

		Float getX();

		void setY(Float y);

		Float getY();

		void setZ(Float z);

		Float getZ();
	}

	/**
	 * The FloatValueAdapter interface provides selecting and modifying of a
	 * value of type float.
	 */
	public interface FloatValueAdapter extends ValueAdapter {
		void set(Float value);

		Float get();
	}

	/**
	 * Exposes the enabled state of a LightAdapter and forwards its change
	 * events to the registered listeners.
	 */
	private class EnabledValueAdapter implements BooleanValueAdapter, HasChangedListener {

		/**
		 * A HashSet, so the order in which listeners are notified is not fixed.
		 */
		private Set<ValueHasChangedListener> listeners = new HashSet<>();

		private LightAdapter la;

		public EnabledValueAdapter(LightAdapter la) {
			this.la = la;
			// Subscribing here makes each light change reach hasChanged, which forwards it to
			// every registered control.
			la.add(this);
		}

		public void add(ValueHasChangedListener l) {
			listeners.add(l);
		}

		public void hasChanged() {
			for (ValueHasChangedListener l : listeners) {
				l.hasChanged();
			}
		}

		public Boolean get() {
			// CheckBoxControl unboxes this result, so the light must report a non-null enabled
			// state.
			return la.getEnabled();
		}

		public void set(Boolean b) {
			la.setEnabled(b);
		}
	}

	/**
	 * Exposes the color of a LightAdapter as a single white value and forwards
	 * its change events to the registered listeners.
	 */
	private class LightColorWhiteValueAdapter implements FloatValueAdapter, HasChangedListener {

		private LightAdapter l;
		private Set<ValueHasChangedListener> listeners = new HashSet<>();

		@Override
		public void add(ValueHasChangedListener l) {
			listeners.add(l);
		}

		public LightColorWhiteValueAdapter(LightAdapter l) {
			this.l = l;
			l.add(this);
		}

		@Override
		public void set(Float x) {
			// The color is cloned and changed, then handed back through setColor, so the light
			// receives a new object instead of seeing its current color altered in place.
			ColorRGBA c = l.getColor().clone();
			// All three channels get the same value and alpha is kept: setting 0.35 on a color
			// with alpha 1 gives (0.35, 0.35, 0.35, 1).
			c.set(x, x, x, c.a);
			l.setColor(c);
		}

		@Override
		public Float get() {
			// Reads only blue, which equals red and green after set; for a color such as (0.2,
			// 0.4, 0.6) set elsewhere, the spinner shows 0.6.
			return l.getColor().getBlue();
		}

		@Override
		public void hasChanged() {
			for (ValueHasChangedListener l : listeners) {
				l.hasChanged();
			}
		}

	}

	/**
	 * Exposes a light's direction as three float components and forwards the light's change events
	 * to the registered controls.
	 */
	private class LightVector3fValueAdapter implements Vector3fValueAdapter, HasChangedListener {
		private LightAdapter lightAdapter;

		private Set<ValueHasChangedListener> listeners = new HashSet<>();

		public LightVector3fValueAdapter(LightAdapter la) {
			this.lightAdapter = la;
			la.add(this);
		}

		@Override
		public void setZ(Float z) {

			// Each setter clones the current direction, replaces one component and sets the whole
			// vector back, so the other two components are kept as they were and the light gets a
			// new vector.
			Vector3f v = lightAdapter.getDirection().clone();
			v.z = z;

			lightAdapter.setDirection(v);
			// Logs the direction read back from the light after each component edit.
			print(lightAdapter.getDirection());
		}

		@Override
		public void setY(Float y) {
			Vector3f v = lightAdapter.getDirection().clone();
			v.y = y;

			lightAdapter.setDirection(v);
			print(lightAdapter.getDirection());
		}

		@Override
		public void setX(Float x) {
			Vector3f v = lightAdapter.getDirection().clone();
			v.x = x;

			lightAdapter.setDirection(v);
			print(lightAdapter.getDirection());

		}

		private void print(Vector3f direction) {
			System.out.println("direction: " + direction);
		}

		@Override
		public Float getZ() {
			return lightAdapter.getDirection().getZ();
		}

		@Override
		public Float getY() {
			return lightAdapter.getDirection().getY();
		}

		@Override
		public Float getX() {
			return lightAdapter.getDirection().getX();
		}

		@Override
		public void add(ValueHasChangedListener l) {
			listeners.add(l);
		}

		@Override
		public void hasChanged() {
			for (ValueHasChangedListener l : listeners) {
				l.hasChanged();
			}
		}

	}

	private Vector3fValueAdapter createAdapter(LightAdapter la) {
		// Each call creates a new adapter that subscribes to the light.
		return new LightVector3fValueAdapter(la);
	}

	/**
	 * Keeps a JCheckBox and an EnabledValueAdapter in sync in both
	 * directions.
	 */
	private class CheckBoxControl implements ValueHasChangedListener {

		private JCheckBox cb;
		private EnabledValueAdapter va;

		public CheckBoxControl(EnabledValueAdapter va, JCheckBox cb) {
			this.va = va;
			this.cb = cb;
			// The check box takes the light's state before any listener exists, so this first
			// update writes nothing back.
			boolean b = va.get();
			this.cb.setSelected(b);

			// now add the checkbox listener that updates
			// our va.
			this.cb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// An ActionListener fires on user clicks but not on setSelected, so the
					// refresh in hasChanged does not loop back into the light.
					boolean b = CheckBoxControl.this.cb.isSelected();
					CheckBoxControl.this.va.set(b);
				}
			});

			// and subscribe for changed events triggered
			// from the va.
			this.va.add(this);
		}

		/**
		 * Called from the adapter after the light changes; re-reads the state rather than trusting
		 * the event.
		 */
		public void hasChanged() {
			boolean b = va.get();
			cb.setSelected(b);
		}
	}

	/**
	 * Binds one JSpinner to a FloatValueAdapter in both directions, detaching its change listener
	 * while refreshing from the adapter.
	 */
	private class FloatSpinnerControl implements ValueHasChangedListener {

		private SpinnerNumberModel nmx;

		private ChangeListener cl = new ChangeListener() {

			public void stateChanged(ChangeEvent ce) {
				// The cast holds because the model is built from Float values and
				// SpinnerNumberModel keeps the value type when stepping.
				va.set((Float) nmx.getValue());
			}

		};

		private FloatValueAdapter va;

		public FloatSpinnerControl(FloatValueAdapter va, JSpinner x, float min, float max, float step) {
			this.va = va;
			// The model is built from the adapter's current value, bounded by min and max and
			// stepped by step.
			nmx = new SpinnerNumberModel(va.get(), Float.valueOf(min), Float.valueOf(max), Float.valueOf(step));
			x.setModel(nmx);
			// Runs before the change listener is attached, so it does not write the value back to
			// the light.
			nmx.setValue(va.get());
			nmx.addChangeListener(cl);
			// Subscribes last, once the model is installed and listening.
			va.add(this);
		}

		/**
		 * Detaching the listener while setting the model stops the refresh from calling va.set
		 * again, which would notify the light and come back here in a loop.
		 */
		public void hasChanged() {
			nmx.removeChangeListener(cl);
			nmx.setValue(va.get());
			nmx.addChangeListener(cl);

		}

	}

	/**
	 * Control Button that can be used to connect to a
	 * DrawingAreaDirectionAdapter. This will change the TEXT of the button to
	 * "waiting ... (press to cancel)" and offer to reset this state.
	 */
	private class ButtonControl {

		/**
		 * The actionListener listens for the "Connect&Wait" Button and
		 * changes the Button to be the "Cancel" Button.
		 */
		private ActionListener connectAndWait = new ActionListener() {
			// Pressing while idle starts a request for a 3d-cursor connection.
			@Override
			public void actionPerformed(ActionEvent e) {
				request();
			}
		};;

		/**
		 * The cancel Listener listens for the "Cancel" Button and will stop
		 * waiting for connection to 3d cursor.
		 */
		private ActionListener cancel = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This does nothing when no request is pending. While still waiting, the observer
				// has no adapter yet, so cancelFromButton only marks it to release a later
				// connection at once, and the button state is reset.
				if (diro != null) {
					diro.cancelFromButton();
					cancel();
				}
			}
		};

		/**
		 * Exactly one of connectAndWait and cancel is attached to this button at any time:
		 * connectAndWait while idle, cancel from request until cancel runs.
		 */
		private JButton button;
		private LightAdapter light;
		private String regularText;
		/**
		 * Non-null only between request and cancel; the cancel listener ignores presses while it
		 * is null.
		 */
		private MyDirectionObserver diro;

		public ButtonControl(JButton button, LightAdapter light) {
			// Captured before any state change so cancel can restore the original label.
			this.regularText = button.getText();
			this.button = button;
			this.light = light;
			button.addActionListener(connectAndWait);

		}

		/**
		 * Swaps the listeners before the button can be pressed again, so a second press cancels
		 * instead of registering a second observer.
		 */
		private void request() {
			button.removeActionListener(connectAndWait);
			// Requires connectHyve to have been called, since this registers the observer with the
			// local Hyve.
			diro = connectDrawingAreaDirectionObserver(light, this);
			button.setText("waiting ... (press to cancel)");
			button.addActionListener(cancel);

		}

		/**
		 * Reached from the cancel listener and from MyDirectionObserver.cancel when the direction
		 * source ends; either way the button goes back to its idle label and listener.
		 */
		public void cancel() {
			button.setText(regularText);
			button.removeActionListener(cancel);
			button.addActionListener(connectAndWait);
			this.diro = null;
		}

		/**
		 * Only the label changes; the cancel listener stays attached, so pressing "disconnect"
		 * runs the cancel path, which destroys the connected adapter.
		 */
		private void onConnect() {
			button.setText("disconnect");
		}
	}

	/**
	 * Binds three JSpinners to the x, y and z components of a
	 * Vector3fValueAdapter and keeps them synchronized.
	 */
	private class Vector3fSpinnerControl implements ValueHasChangedListener {

		/**
		 * One listener serves all three models; the event source picks which component to write.
		 */
		private ChangeListener cl = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent ce) {
				// Comparing by identity works because each model is a distinct object created in
				// the constructor.
				if (ce.getSource() == nmx) {
					va.setX((Float) nmx.getValue());
				} else if (ce.getSource() == nmy) {
					va.setY((Float) nmy.getValue());
				} else if (ce.getSource() == nmz) {
					va.setZ((Float) nmz.getValue());
				}
			}
		};

		private Vector3fValueAdapter va;
		private SpinnerNumberModel nmx;
		private SpinnerNumberModel nmy;
		private SpinnerNumberModel nmz;

		public Vector3fSpinnerControl(Vector3fValueAdapter va, JSpinner x, JSpinner y, JSpinner z, float min, float max,
				float step) {
			this.va = va;
			// Subscribes to the adapter, so light changes call hasChanged.
			this.va.add(this);

			// Each model starts at the matching component of the light's current direction: a
			// direction of (0, -1, 0.5) shows 0, -1 and 0.5.
			nmx = new SpinnerNumberModel(va.getX(), Float.valueOf(min), Float.valueOf(max), Float.valueOf(step));
			nmx.addChangeListener(cl);
			x.setModel(nmx);

			nmy = new SpinnerNumberModel(va.getY(), Float.valueOf(min), Float.valueOf(max), Float.valueOf(step));
			nmy.addChangeListener(cl);
			y.setModel(nmy);

			nmz = new SpinnerNumberModel(va.getZ(), Float.valueOf(min), Float.valueOf(max), Float.valueOf(step));
			nmz.addChangeListener(cl);
			z.setModel(nmz);
		}

		/**
		 * Refreshes all three spinners from the light with the listener detached from all of them.
		 */
		public void hasChanged() {
			nmx.removeChangeListener(cl);
			nmy.removeChangeListener(cl);
			nmz.removeChangeListener(cl);

			// Setting x while the listener was attached would call setX, push a new direction to
			// the light and trigger another refresh before y and z were read.
			nmx.setValue(va.getX());
			nmy.setValue(va.getY());
			nmz.setValue(va.getZ());

			nmx.addChangeListener(cl);
			nmy.addChangeListener(cl);
			nmz.addChangeListener(cl);

		}

	}

	/**
	 * this DirectionObserver uses knowledge of it's "owner", in particular know
	 * the associated LightAdapter and the owner of the "waiting" state
	 * (ButtonControl). The window keeps track of the created
	 * MyDirectionObservers (mapped to the ButtonControl they're associated
	 * with). onDirectionChange is set directly onto the LightAdapter.
	 */
	private class MyDirectionObserver implements DirectionObserver {
		/**
		 * Set once connect accepts an adapter; stays null while the request is still waiting.
		 */
		private DrawingAreaDirectionAdapter adapter;
		private LightAdapter la;
		private ButtonControl button;
		/**
		 * Set only by cancelFromButton and never cleared, so a cancelled observer refuses any
		 * later connection.
		 */
		private boolean cancelled;

		/**
		 * Only remembers the light and button; registration with the Hyve happens in
		 * connectDrawingAreaDirectionObserver.
		 */
		public MyDirectionObserver(LightAdapter la, ButtonControl b) {
			this.la = la;
			this.button = b;

		}

		@Override
		public void onDirectionChange(Vector3f newDirection) {
			// Passes each cursor direction straight to the light, whose change event then
			// refreshes the direction spinners.
			la.setDirection(newDirection);

		}

		@Override
		public void connect(DrawingAreaDirectionAdapter adapter) {
			// A connection that arrives after the user cancelled is destroyed at once and never
			// drives the light.
			if (cancelled) {
				adapter.destroy();
				return;
			}
			this.adapter = adapter;
			// Observing the adapter makes later cursor moves arrive in onDirectionChange.
			this.adapter.addObserver(this);
			// Copies the adapter's current direction at once, so the light matches the cursor
			// before the first move.
			la.setDirection(adapter.getDirection());
			// Switches the button label to "disconnect" while keeping its cancel listener.
			button.onConnect();
		}

		@Override
		public void cancel() {
			// If the user already cancelled, the button was reset by its own listener, so this
			// returns without resetting it again.
			if (cancelled) {
				return;
			}
			// When the direction source ends on its own, the button goes back to its idle state.
			button.cancel();
		}

		/**
		 * The flag is set before destroying the adapter, so a cancel call coming back from destroy
		 * returns at once.
		 */
		public void cancelFromButton() {
			cancelled = true;
			// While still waiting there is no adapter to destroy; the flag makes connect destroy
			// it on arrival.
			if (this.adapter != null) {
				adapter.destroy();
			}
		}

	}

	/**
	 * Maps each ButtonControl to its latest observer; put replaces an older entry for the same
	 * button, so it holds at most one entry per button, two in this window.
	 */
	private Map<ButtonControl, MyDirectionObserver> waiting = new HashMap<>();
	private JButton btn_dl1;

	private JButton btn_dl2;

	/**
	 * connect a LightAdapter (and a ButtonControl) to a DrawingAreaAdapter.
	 * This creates a MyDirectionObserver and registers it at the local Hyve to
	 * request the connection. Disconnect is done with MyDirectionObserver.
	 * 
	 * @param la
	 *            the light whose direction is controlled
	 * @param b
	 *            the button that owns the waiting state
	 */
	private MyDirectionObserver connectDrawingAreaDirectionObserver(LightAdapter la, ButtonControl b) {
		// A new observer is made for every request, so an earlier cancelled observer keeps
		// refusing connections while the new one waits.
		MyDirectionObserver diro = new MyDirectionObserver(la, b);
		waiting.put(b, diro);
		// The Hyve later calls back connect or cancel on the observer.
		localHyve.registerDrawingAreaDirectionObserver(diro);
		return diro;
	}

	/**
	 * Must be called before a connect button is pressed, as request uses this Hyve.
	 */
	public void connectHyve(Hyve localHyve) {
		this.localHyve = localHyve;

	}
}
