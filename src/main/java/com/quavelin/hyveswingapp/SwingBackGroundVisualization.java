/*
 * Draggable panel that lets the user edit a BackGround's element names as space-separated text.
 * Pressing apply splits the text into a set and stores it in the background; element changes on
 * the background come back as property events and rewrite the text. Dragging only moves the panel
 * and leaves the model alone.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.domainobjects.BackGround;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class SwingBackGroundVisualization extends MovingPanel implements PropertyChangeListener {
	private static final long serialVersionUID = -6693205330481086862L;
	
	private BackGround backGround;
	private JTextPane txtElements;

	/**
	 * Instantiate a swing visualization for a background.
	 * To apply changes to the list of elements that make up the background texture, the apply button needs to be clicked.
	 * 
	 * @param backGround
	 */
	public SwingBackGroundVisualization(BackGround backGround) {

		setSize(200, 200);
		
		this.backGround = backGround;
		this.backGround.addPropertyChangeListener(this);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{234, 0};
		gridBagLayout.rowHeights = new int[]{11, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		txtElements = new JTextPane();
		txtElements.setText("<empty>");
		txtElements.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		txtElements.setBackground(Color.WHITE);
		GridBagConstraints gbc_txtElements = new GridBagConstraints();
		gbc_txtElements.fill = GridBagConstraints.BOTH;
		gbc_txtElements.insets = new Insets(0, 0, 5, 0);
		gbc_txtElements.gridx = 0;
		gbc_txtElements.gridy = 1;
		add(txtElements, gbc_txtElements);
		
		JButton btnApply = new JButton("apply");
		btnApply.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String s = txtElements.getText();
				// StringUtils.split treats runs of spaces as one separator and drops empty tokens,
				// and the set removes duplicates, so "a  b a" becomes {a, b}.
				String[] parts = StringUtils.split(s, " ");
				Set<String> sp = new HashSet<String>();
				for (String x: parts) {
					sp.add(x);
				}
				backGround.setElements(sp);
			}
		});
		GridBagConstraints gbc_btnApply = new GridBagConstraints();
		gbc_btnApply.gridx = 0;
		gbc_btnApply.gridy = 2;
		add(btnApply, gbc_btnApply);
		
		update();
	}
	
	
	/**
	 * Unregisters from the background; without it the background keeps delivering events to a
	 * discarded panel.
	 */
	public void destroy() {
		this.backGround.removePropertyChangeListener(this);
	}

	private void setElements( final String s) {
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				txtElements.setText(s);	
			}
		};
		
		// Same thread check as MovingPanel.setLabelText: direct write on the event thread, queued
		// otherwise.
		if (!"AWT-EventQueue-0".equals(Thread.currentThread().getName())) {
			SwingUtilities.invokeLater(r);
		}  else {
			r.run();
		}
	}

	
	public void update() {
		this.setLabelText("Background");
		// Joins with single spaces, the same format that apply splits, so the shown text can be
		// applied back unchanged.
		String s = StringUtils.join(this.backGround.getElements(), " ");
		setElements(s);
		
		
		repaint();
	}


	@Override
	protected void requestNewLocation(int x, int y) {
		// just follow immediately, no need to register changes in the model
		setLocation(x, y);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// only react to property changes of this.backGround
		if (evt.getSource() == this.backGround) {
			String prop = evt.getPropertyName();
			// Only element changes are mirrored; any property name ending in elements counts, and
			// its new value is cast to a Set of strings.
			if (prop.endsWith("elements")) {
				String s = StringUtils.join((Set<String>) evt.getNewValue(), " ");
				setElements(s);
			}
		} 
	}
}
