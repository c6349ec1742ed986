/*
 * Shows a Swing frame where the user sets scale, rotation, selectability, backface culling and
 * placement for an import, and writes each choice straight into the options object held by the
 * ImportProcess passed in. Edits to any of the four text fields, and toggles of the scale or
 * rotation checkbox, run testValidValues. It parses the enabled inputs, stores a Float scale or a
 * Quaternion rotation (or null when the checkbox is off) and enables the import button only when
 * every enabled section parses. Import runs the process on a new thread and then disposes the
 * window. Cancel disposes it without starting anything.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.jme3.math.Quaternion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImportOptionsWindow extends JFrame {

	/**
	 * Source of the options every handler writes into; cleanup sets it to null, so no handler that
	 * reaches the options can run once the window has been imported or cancelled.
	 */
	private ImportProcess importProcess;
	private static final long serialVersionUID = -3253626827793826139L;
	private JTextField textField_scaleFloatValue;
	private JPanel panelScale;
	private JCheckBox chckbxScale;
	private JButton btnImport;
	private JButton button_scale_5;
	private JButton button_scale_4;
	private JButton button_scale_3;
	private JButton button_scale_1;
	private JButton button_scale_2;
	private JLabel lblScaleFactor;
	private JLabel lblErrorScale;
	private JCheckBox chckbxApplyRotation;
	private JPanel panelrotation;
	private JButton btnAllZero;
	private JLabel lblX;
	private JLabel lblY;
	private JLabel lblZ;
	private JTextField textFieldRotationX;
	private JTextField textFieldRotationY;
	private JTextField textFieldRotationZ;
	private JLabel lblerrorrotation;
	private JButton btnFaceUp;
	private JButton btnFaceDown;
	private JCheckBox checkBoxIsSelectable;
	private JPanel panel;
	private JRadioButton rdbtnInZeroPosition;
	private JLabel lblPlacement;
	private JRadioButton rdbtnInViewFront;
	/**
	 * Used only to report an exception raised while creating or starting the import thread.
	 */
	private ErrorVisualizer errorVisualizer;
	private JPanel panel_1;
	private JCheckBox chckbxBackfaceCulling;


	/**
	 * Create the frame.
	 */
	public ImportOptionsWindow(ImportProcess importProcess,
			ErrorVisualizer errorVisualizer) {

		// The constructor reads the initial selectable, backface culling and placement values from
		// importProcess.getOptions(), so both must be non-null here. Scale and rotation are not
		// read from the options: their fields start at "1.0" and "0.0", and the options' scale and
		// rotation stay untouched until testValidValues first runs.
		this.errorVisualizer = errorVisualizer;
		this.importProcess = importProcess;

		setTitle("Import Options");
		setSize(525, 457);

		JPanel panel_bottom = new JPanel();
		getContentPane().add(panel_bottom, BorderLayout.SOUTH);
		panel_bottom.setLayout(new BorderLayout(0, 0));

		JButton btnCancel = new JButton("cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		panel_bottom.add(btnCancel, BorderLayout.WEST);

		btnImport = new JButton("import");
		btnImport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				startTheProcess();
			}
		});
		panel_bottom.add(btnImport);

		JPanel panel_center = new JPanel();
		getContentPane().add(panel_center, BorderLayout.CENTER);
		GridBagLayout gbl_panel_center = new GridBagLayout();
		// All content sits in column 2, between columns 0 and 3, which have weight 1.0 and absorb
		// spare width to keep the content centred; the trailing Double.MIN_VALUE entries belong to
		// the GridBagLayout sizing arrays.
		gbl_panel_center.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panel_center.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panel_center.columnWeights = new double[] { 1.0, 0.0, 1.0, 1.0,
				Double.MIN_VALUE };
		gbl_panel_center.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 1.0,
				1.0, 0.0, 1.0, 1.0, Double.MIN_VALUE };
		panel_center.setLayout(gbl_panel_center);

		chckbxScale = new JCheckBox("apply scale factor");
		chckbxScale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scaleCheckBoxHit();
			}
		});
		GridBagConstraints gbc_chckbxScale = new GridBagConstraints();
		gbc_chckbxScale.anchor = GridBagConstraints.WEST;
		gbc_chckbxScale.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxScale.gridx = 2;
		gbc_chckbxScale.gridy = 1;
		panel_center.add(chckbxScale, gbc_chckbxScale);

		panelScale = new JPanel();
		GridBagConstraints gbc_panelScale = new GridBagConstraints();
		gbc_panelScale.insets = new Insets(0, 0, 5, 5);
		gbc_panelScale.fill = GridBagConstraints.BOTH;
		gbc_panelScale.gridx = 2;
		gbc_panelScale.gridy = 2;
		panel_center.add(panelScale, gbc_panelScale);
		GridBagLayout gbl_panelScale = new GridBagLayout();
		gbl_panelScale.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_panelScale.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelScale.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0,
				0.0, Double.MIN_VALUE };
		gbl_panelScale.rowWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		panelScale.setLayout(gbl_panelScale);

		lblScaleFactor = new JLabel("scale factor");

		GridBagConstraints gbc_lblScaleFactor = new GridBagConstraints();
		gbc_lblScaleFactor.anchor = GridBagConstraints.WEST;
		gbc_lblScaleFactor.insets = new Insets(0, 0, 5, 5);
		gbc_lblScaleFactor.gridx = 0;
		gbc_lblScaleFactor.gridy = 0;
		panelScale.add(lblScaleFactor, gbc_lblScaleFactor);

		textField_scaleFloatValue = new JTextField();
		textField_scaleFloatValue.setHorizontalAlignment(SwingConstants.RIGHT);
		textField_scaleFloatValue.setText("1.0");
		// Despite the variable name, these constraints place the scale text field, spanning grid
		// columns 1 to 3 of row 0 in the scale panel.
		GridBagConstraints gbc_textFieldRotationX = new GridBagConstraints();
		gbc_textFieldRotationX.gridwidth = 3;
		gbc_textFieldRotationX.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldRotationX.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRotationX.gridx = 1;
		gbc_textFieldRotationX.gridy = 0;
		panelScale.add(textField_scaleFloatValue, gbc_textFieldRotationX);
		textField_scaleFloatValue.setColumns(10);

		// One listener serves all four preset buttons: the clicked button's own label is the value
		// copied into the scale field, so changing a label changes the preset. The resulting text
		// change fires the document listener, which revalidates and stores the new scale.
		ActionListener scaleTextButtonActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String buttontext = ((JButton) ae.getSource()).getText();
				setScaleText(buttontext);
			}
		};

		button_scale_1 = new JButton("0.1");
		button_scale_1.addActionListener(scaleTextButtonActionListener);

		GridBagConstraints gbc_button_scale_1 = new GridBagConstraints();
		gbc_button_scale_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_scale_1.insets = new Insets(0, 0, 5, 5);
		gbc_button_scale_1.gridx = 4;
		gbc_button_scale_1.gridy = 0;
		panelScale.add(button_scale_1, gbc_button_scale_1);

		button_scale_2 = new JButton("0.01");
		button_scale_2.addActionListener(scaleTextButtonActionListener);

		GridBagConstraints gbc_button_scale_2 = new GridBagConstraints();
		gbc_button_scale_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_scale_2.insets = new Insets(0, 0, 5, 0);
		gbc_button_scale_2.gridx = 5;
		gbc_button_scale_2.gridy = 0;
		panelScale.add(button_scale_2, gbc_button_scale_2);

		button_scale_3 = new JButton("1.0");
		button_scale_3.addActionListener(scaleTextButtonActionListener);

		// Starts with placeholder text that is cleared once the scale panel is initialised; from
		// then on testValidValues sets its message.
		lblErrorScale = new JLabel("error");
		lblErrorScale.setForeground(Color.RED);
		lblErrorScale.setEnabled(false);
		GridBagConstraints gbc_lblErrorScale = new GridBagConstraints();
		gbc_lblErrorScale.gridwidth = 3;
		gbc_lblErrorScale.insets = new Insets(0, 0, 0, 5);
		gbc_lblErrorScale.gridx = 0;
		gbc_lblErrorScale.gridy = 1;
		panelScale.add(lblErrorScale, gbc_lblErrorScale);

		GridBagConstraints gbc_button_scale_3 = new GridBagConstraints();
		gbc_button_scale_3.anchor = GridBagConstraints.EAST;
		gbc_button_scale_3.insets = new Insets(0, 0, 0, 5);
		gbc_button_scale_3.gridx = 3;
		gbc_button_scale_3.gridy = 1;
		panelScale.add(button_scale_3, gbc_button_scale_3);

		button_scale_5 = new JButton("10.0");
		button_scale_5.addActionListener(scaleTextButtonActionListener);

		GridBagConstraints gbc_button_scale_5 = new GridBagConstraints();
		gbc_button_scale_5.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_scale_5.insets = new Insets(0, 0, 0, 5);
		gbc_button_scale_5.gridx = 4;
		gbc_button_scale_5.gridy = 1;
		panelScale.add(button_scale_5, gbc_button_scale_5);

		button_scale_4 = new JButton("100.0");
		button_scale_4.addActionListener(scaleTextButtonActionListener);

		GridBagConstraints gbc_button_scale_4 = new GridBagConstraints();
		gbc_button_scale_4.fill = GridBagConstraints.HORIZONTAL;
		gbc_button_scale_4.gridx = 5;
		gbc_button_scale_4.gridy = 1;
		panelScale.add(button_scale_4, gbc_button_scale_4);

		// Shared by the scale field and the three rotation fields, so a change in any one field
		// re-runs validation of both sections. A setText on a field can arrive as a removal
		// followed by an insertion, so validation may briefly see an empty field before the final
		// call sees the new text.
		DocumentListener documentChangeListener = new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				testValidValues();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				testValidValues();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				testValidValues();
			}
		};

		// Registered only after the initial setText("1.0"), so that default does not trigger
		// validation during construction.
		textField_scaleFloatValue.getDocument().addDocumentListener(
				documentChangeListener);

		// The checkbox starts unselected, so the scale controls start disabled and the options'
		// scale is not set until the user changes something.
		setScalePanelEnabled(chckbxScale.isSelected());
		lblErrorScale.setText("");

		chckbxApplyRotation = new JCheckBox("apply rotation");
		chckbxApplyRotation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rotationcheckboxHit();
			}
		});
		GridBagConstraints gbc_chckbxApplyRotation = new GridBagConstraints();
		gbc_chckbxApplyRotation.anchor = GridBagConstraints.WEST;
		gbc_chckbxApplyRotation.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxApplyRotation.gridx = 2;
		gbc_chckbxApplyRotation.gridy = 3;
		panel_center.add(chckbxApplyRotation, gbc_chckbxApplyRotation);

		panelrotation = new JPanel();
		GridBagConstraints gbc_panelrotation = new GridBagConstraints();
		gbc_panelrotation.insets = new Insets(0, 0, 5, 5);
		gbc_panelrotation.fill = GridBagConstraints.BOTH;
		gbc_panelrotation.gridx = 2;
		gbc_panelrotation.gridy = 4;
		panel_center.add(panelrotation, gbc_panelrotation);
		GridBagLayout gbl_panelrotation = new GridBagLayout();
		gbl_panelrotation.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panelrotation.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_panelrotation.columnWeights = new double[] { 1.0, 1.0, 1.0, 0.0,
				0.0, Double.MIN_VALUE };
		gbl_panelrotation.rowWeights = new double[] { 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		panelrotation.setLayout(gbl_panelrotation);

		lblX = new JLabel("X");
		GridBagConstraints gbc_lblX = new GridBagConstraints();
		gbc_lblX.insets = new Insets(0, 0, 5, 5);
		gbc_lblX.gridx = 0;
		gbc_lblX.gridy = 0;
		panelrotation.add(lblX, gbc_lblX);

		lblY = new JLabel("Y");
		GridBagConstraints gbc_lblY = new GridBagConstraints();
		gbc_lblY.insets = new Insets(0, 0, 5, 5);
		gbc_lblY.gridx = 1;
		gbc_lblY.gridy = 0;
		panelrotation.add(lblY, gbc_lblY);

		lblZ = new JLabel("Z");
		GridBagConstraints gbc_lblZ = new GridBagConstraints();
		gbc_lblZ.insets = new Insets(0, 0, 5, 5);
		gbc_lblZ.gridx = 2;
		gbc_lblZ.gridy = 0;
		panelrotation.add(lblZ, gbc_lblZ);

		btnAllZero = new JButton("all zero");
		btnAllZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotationTexts("0.0", "0.0", "0.0");
			}
		});
		GridBagConstraints gbc_btnAllZero = new GridBagConstraints();
		gbc_btnAllZero.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnAllZero.insets = new Insets(0, 0, 5, 0);
		gbc_btnAllZero.gridx = 4;
		gbc_btnAllZero.gridy = 0;
		panelrotation.add(btnAllZero, gbc_btnAllZero);

		textFieldRotationX = new JTextField();
		textFieldRotationX.setText("0.0");
		textFieldRotationX.setHorizontalAlignment(SwingConstants.RIGHT);
		// Created disabled; the call at the end of the constructor syncs the whole rotation panel
		// with its checkbox anyway.
		textFieldRotationX.setEnabled(false);
		textFieldRotationX.setColumns(10);
		GridBagConstraints gbc_textFieldRotationX2 = new GridBagConstraints();
		gbc_textFieldRotationX2.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldRotationX2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRotationX2.gridx = 0;
		gbc_textFieldRotationX2.gridy = 1;
		panelrotation.add(textFieldRotationX, gbc_textFieldRotationX2);

		textFieldRotationY = new JTextField();
		textFieldRotationY.setText("0.0");
		textFieldRotationY.setHorizontalAlignment(SwingConstants.RIGHT);
		textFieldRotationY.setEnabled(false);
		textFieldRotationY.setColumns(10);
		GridBagConstraints gbc_textFieldRotationY = new GridBagConstraints();
		gbc_textFieldRotationY.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldRotationY.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRotationY.gridx = 1;
		gbc_textFieldRotationY.gridy = 1;
		panelrotation.add(textFieldRotationY, gbc_textFieldRotationY);

		textFieldRotationZ = new JTextField();
		textFieldRotationZ.setText("0.0");
		textFieldRotationZ.setHorizontalAlignment(SwingConstants.RIGHT);
		textFieldRotationZ.setEnabled(false);
		textFieldRotationZ.setColumns(10);
		GridBagConstraints gbc_textFieldRotationZ = new GridBagConstraints();
		gbc_textFieldRotationZ.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldRotationZ.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRotationZ.gridx = 2;
		gbc_textFieldRotationZ.gridy = 1;
		panelrotation.add(textFieldRotationZ, gbc_textFieldRotationZ);

		// Attached after the "0.0" defaults are set, so building the fields runs no validation.
		textFieldRotationZ.getDocument().addDocumentListener(
				documentChangeListener);
		textFieldRotationY.getDocument().addDocumentListener(
				documentChangeListener);
		textFieldRotationX.getDocument().addDocumentListener(
				documentChangeListener);

		// Preset buttons write degrees as text; conversion to radians happens in testValidValues
		// when the document events arrive.
		btnFaceUp = new JButton("X = -90");
		btnFaceUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotationTexts("-90.0", "0.0", "0.0");
			}
		});
		GridBagConstraints gbc_btnFaceUp = new GridBagConstraints();
		gbc_btnFaceUp.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnFaceUp.insets = new Insets(0, 0, 5, 0);
		gbc_btnFaceUp.gridx = 4;
		gbc_btnFaceUp.gridy = 1;
		panelrotation.add(btnFaceUp, gbc_btnFaceUp);

		lblerrorrotation = new JLabel("");
		lblerrorrotation.setForeground(Color.RED);

		GridBagConstraints gbc_lblerrorrotation = new GridBagConstraints();
		gbc_lblerrorrotation.gridwidth = 3;
		gbc_lblerrorrotation.insets = new Insets(0, 0, 0, 5);
		gbc_lblerrorrotation.gridx = 0;
		gbc_lblerrorrotation.gridy = 2;
		panelrotation.add(lblerrorrotation, gbc_lblerrorrotation);

		btnFaceDown = new JButton("X = +90");
		btnFaceDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotationTexts("90.0", "0.0", "0.0");
			}
		});
		GridBagConstraints gbc_btnFaceDown = new GridBagConstraints();
		gbc_btnFaceDown.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnFaceDown.gridx = 4;
		gbc_btnFaceDown.gridy = 2;
		panelrotation.add(btnFaceDown, gbc_btnFaceDown);

		// Initial checkbox states mirror the current options, so reopening with the same options
		// object shows the earlier choices.
		boolean initiallySelected = importProcess.getOptions()
				.getIsSelectable();
		boolean initiallyBackFaceCulling = importProcess.getOptions()
				.getBackfaceCulling();

		panel_1 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(0, 0, 5, 5);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 2;
		gbc_panel_1.gridy = 5;
		panel_center.add(panel_1, gbc_panel_1);

		checkBoxIsSelectable = new JCheckBox("selectable",
				initiallySelected);
		panel_1.add(checkBoxIsSelectable);
		
		chckbxBackfaceCulling = new JCheckBox("backface culling", initiallyBackFaceCulling);
		chckbxBackfaceCulling.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bfcCheckBoxHit();
			}
		});
		panel_1.add(chckbxBackfaceCulling);
		checkBoxIsSelectable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectableCheckBoxHit();
			}
			
		});

		panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 2;
		gbc_panel.gridy = 7;
		panel_center.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0, 0.0,
				Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		lblPlacement = new JLabel("Placement");
		GridBagConstraints gbc_lblPlacement = new GridBagConstraints();
		gbc_lblPlacement.insets = new Insets(0, 0, 0, 5);
		gbc_lblPlacement.gridx = 0;
		gbc_lblPlacement.gridy = 0;
		panel.add(lblPlacement, gbc_lblPlacement);

		// The flag is reused for placement. If the placement equals neither VIEW_FRONT nor
		// ZERO_POSITION, both radio buttons start unselected.
		initiallySelected = importProcess.getOptions().getPlacement()
				.equals(ImportOptions.Placement.VIEW_FRONT);
		rdbtnInViewFront = new JRadioButton("in view front ",
				initiallySelected);
		// The two radio buttons share no ButtonGroup; RadioButtonClicked keeps them mutually
		// exclusive by hand.
		rdbtnInViewFront.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RadioButtonClicked(rdbtnInViewFront);
			}
		});
		GridBagConstraints gbc_rdbtnInViewFront = new GridBagConstraints();
		gbc_rdbtnInViewFront.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnInViewFront.gridx = 2;
		gbc_rdbtnInViewFront.gridy = 0;
		panel.add(rdbtnInViewFront, gbc_rdbtnInViewFront);

		initiallySelected = importProcess.getOptions().getPlacement()
				.equals(ImportOptions.Placement.ZERO_POSITION);
		rdbtnInZeroPosition = new JRadioButton("in root position",
				initiallySelected);
		rdbtnInZeroPosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RadioButtonClicked(rdbtnInZeroPosition);
			}
		});
		GridBagConstraints gbc_rdbtnInZeroPosition = new GridBagConstraints();
		gbc_rdbtnInZeroPosition.gridx = 4;
		gbc_rdbtnInZeroPosition.gridy = 0;
		panel.add(rdbtnInZeroPosition, gbc_rdbtnInZeroPosition);

		// Called last because it touches every rotation control, all of which must exist by now.
		setRotationPanelEnabled(chckbxApplyRotation.isSelected());

	}

	/**
	 * Without a ButtonGroup, clicking a radio button toggles it, so the other is set to the
	 * opposite state. Example: view front is selected and is clicked again; it becomes unselected,
	 * zero position becomes selected and ZERO_POSITION is stored. After this step exactly one
	 * button is selected, and the placement follows rdbtnInViewFront.
	 */
	protected void RadioButtonClicked(JRadioButton which) {
		if (which == rdbtnInViewFront) {
			rdbtnInZeroPosition.setSelected(!rdbtnInViewFront.isSelected());
		} else if (which == rdbtnInZeroPosition) {
			rdbtnInViewFront.setSelected(!rdbtnInZeroPosition.isSelected());
		}

		importProcess
				.getOptions()
				.setPlacement(
						rdbtnInViewFront.isSelected() ? ImportOptions.Placement.VIEW_FRONT
								: ImportOptions.Placement.ZERO_POSITION);
	}

	/**
	 * Takes effect at once; a boolean needs no validation and does not change whether import is
	 * allowed.
	 */
	protected void selectableCheckBoxHit() {
		boolean selectable = checkBoxIsSelectable.isSelected();
		importProcess.getOptions().setIsSelectable(selectable);
	}
	
	protected void bfcCheckBoxHit () {
		boolean bfc = chckbxBackfaceCulling.isSelected();
		importProcess.getOptions().setBackfaceCulling(bfc);
	}

	/**
	 * Each setText fires the document listener, so validation runs after every field. Intermediate
	 * combinations are validated too, but the call after the Z field sees all three new values and
	 * wins.
	 */
	protected void setRotationTexts(String rotationX, String rotationY,
			String rotationZ) {
		textFieldRotationX.setText(rotationX);
		textFieldRotationY.setText(rotationY);
		textFieldRotationZ.setText(rotationZ);
	}

	/**
	 * Enable first, then revalidate, so unticking stores a null rotation and ticking stores the
	 * parsed one or disables import.
	 */
	protected void rotationcheckboxHit() {
		setRotationPanelEnabled(chckbxApplyRotation.isSelected());
		testValidValues();
	}

	/**
	 * Only visual; testValidValues decides from the checkbox selection, not from these enabled
	 * flags.
	 */
	private void setRotationPanelEnabled(boolean enabled) {
		panelrotation.setEnabled(enabled);
		textFieldRotationX.setEnabled(enabled);
		textFieldRotationY.setEnabled(enabled);
		textFieldRotationZ.setEnabled(enabled);
		lblerrorrotation.setEnabled(enabled);
		btnFaceDown.setEnabled(enabled);
		btnFaceUp.setEnabled(enabled);
		btnAllZero.setEnabled(enabled);
		lblX.setEnabled(enabled);
		lblY.setEnabled(enabled);
		lblZ.setEnabled(enabled);
	}

	private void setScalePanelEnabled(boolean enabled) {
		panelScale.setEnabled(enabled);
		textField_scaleFloatValue.setEnabled(enabled);
		lblScaleFactor.setEnabled(enabled);
		button_scale_5.setEnabled(enabled);
		button_scale_1.setEnabled(enabled);
		button_scale_2.setEnabled(enabled);
		button_scale_3.setEnabled(enabled);
		button_scale_4.setEnabled(enabled);
		lblErrorScale.setEnabled(enabled);

	}

	protected void setScaleText(String text) {
		textField_scaleFloatValue.setText(text);
	}

	/**
	 * Like the rotation toggle: unticking stores a null scale and clears any scale error from the
	 * import decision.
	 */
	protected void scaleCheckBoxHit() {
		setScalePanelEnabled(chckbxScale.isSelected());
		testValidValues();
	}

	/**
	 * Rebuilds the whole validation state on every call rather than tracking which field changed.
	 * Invalid input shows a message and disables import but leaves the last valid scale or
	 * rotation in the options. Example: "2.5" stores 2.5 and clears the label; "-1" shows "must be
	 * > 0"; "abc" shows "no valid number".
	 */
	private void testValidValues() {
		boolean isValid = true;
		boolean scaleEnabled = chckbxScale.isSelected();
		if (scaleEnabled) {
			try {
				Float f = Float.parseFloat(textField_scaleFloatValue.getText()
						.trim());
				if (f <= 0.0f) {
					lblErrorScale.setText("must be > 0");
					isValid = false;
				} else {
					setScale(f);
					lblErrorScale.setText("");
				}
			} catch (NumberFormatException nfe) {
				lblErrorScale.setText("no valid number");
				isValid = false;
			}
		} else {
			// With the checkbox off, null is stored regardless of what the field holds, and the
			// scale never blocks import.
			setScale(null);
		}

		boolean rotationEnabled = chckbxApplyRotation.isSelected();
		if (rotationEnabled) {
			try {
				// Any of the three parses can throw; the first failure skips the rest, so no
				// partial rotation is stored.
				float fx = Float.parseFloat(textFieldRotationX.getText().trim());
				float fy = Float.parseFloat(textFieldRotationY.getText().trim());
				float fz = Float.parseFloat(textFieldRotationZ.getText().trim());
				// Converts degrees to radians: π/180 ≈ 0.017453, so the "-90.0" preset becomes
				// about -1.5708 rad about X.
				float DEGREE = (float) Math.PI / 180.0f;

				float[] angles = new float[] { DEGREE * fx, DEGREE * fy, DEGREE * fz };

				// jME's Quaternion(float[]) builds the rotation from the three angles in radians,
				// in the array order x, y, z.
				Quaternion rot = new Quaternion(angles);
				setRotation(rot);
				lblerrorrotation.setText("");
			} catch (NumberFormatException nfe) {
				lblerrorrotation.setText("no valid number");
				isValid = false;
			} catch (Exception e) {
				lblerrorrotation.setText("error");
				isValid = false;
			}
		} else {
			setRotation(null);
		}

		// Import is enabled only when both sections are either unticked or parsed successfully;
		// one failing section is enough to disable it.
		if (isValid ) {
			btnImport.setEnabled(true);
		} else {
			btnImport.setEnabled(false);
		}
	}

	/**
	 * Called with null whenever the rotation checkbox is unticked.
	 */
	private void setRotation(Quaternion r) {
		importProcess.getOptions().setRotation(r);
	}

	/**
	 * Hides the frame before disposing it; the process is never started, and the options keep
	 * whatever was written so far.
	 */
	private void cancel() {
		this.setVisible(false);
		cleanup();

	}

	/**
	 * Disposes the frame and drops the reference to the process; any thread already started keeps
	 * its own reference.
	 */
	private void cleanup() {
		this.dispose();
		importProcess = null;
	}

	/**
	 * Takes a boxed Float so that null can be stored when the scale checkbox is unticked.
	 */
	private void setScale(Float scale) {
		importProcess.getOptions().setScaleFactor(scale);
	}

	/**
	 * importProcess runs as a Runnable on a new thread named from describeMe(), so the import does
	 * not block the Swing event thread. cleanup runs only after start() returns. If building the
	 * name, creating the thread or starting it throws, the error is shown and the window stays
	 * open for another try.
	 */
	private void startTheProcess() {

		try {
			Thread importThread = new Thread(importProcess, "importing "
					+ importProcess.describeMe());
			importThread.start();
			cleanup();
		} catch (Exception e) {
			errorVisualizer.showReasonOfException(e);
			e.printStackTrace();
		}

	}

}
