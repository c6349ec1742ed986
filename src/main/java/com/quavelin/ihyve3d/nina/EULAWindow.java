/*
 * Shows license text as HTML in a fixed-size, always-on-top frame and only lets the user accept
 * once the text has been read. A listener on the vertical scroll bar enables the accept checkbox
 * once enough of the text has been scrolled into view. Ticking the box enables Proceed. Proceed
 * hides the frame and calls onEulaAccepted on the callback, while Cancel calls onCanceled and
 * hides it. The frame's close button does nothing, so the user has to pick one of the two buttons.
 */
package com.quavelin.ihyve3d.nina;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class EULAWindow extends JFrame {
	

	private static final long serialVersionUID = 2821830054745787045L;
	private JPanel panel;
	private JButton btn_OK;
	private JButton btn_Cancel;
	private EulaAcceptedCallback callback;
	private JCheckBox chkbox_EULA_accept;
	private JScrollPane scrollPane;
	private JLabel labelAskToAcceptEULA;
	private JEditorPane editorPane;
	private JLabel logoLabel;
	private JPanel panel_logo;
	
	/**
	 * Background of the strip behind the logo; the other rows keep the default colour.
	 */
	private Color bgcolor = new Color(230,144,31);

	class MyAdjustmentListener implements AdjustmentListener {
	    public void adjustmentValueChanged(AdjustmentEvent evt) {
	        Adjustable source = evt.getAdjustable();
	        // While the thumb is being dragged the event is skipped, so the checkbox is only
	        // re-evaluated once the drag is released.
	        if (evt.getValueIsAdjusting()) {
	            return;
	        }
	        
	        // .. Get the new value.
	        int value = evt.getValue();

	        // .. Get the maximum.
	        int max = source.getMaximum();

	        // The value is the top of the visible area and the maximum includes the visible
	        // extent, so the bottom of the visible area is compared: with a maximum of 1000, the
	        // box unlocks once 750 is in view (a text that fits the window at once).
	        // Scrolling back up disables it again. Disabling does not clear a tick that is already
	        // set.
	        setAcceptPossible(value + source.getVisibleAmount() >= (int)(0.75f*(float)max));
	    }
	}
	  
	/**
	 * Receives the outcome: Cancel calls onCanceled and Proceed with the box ticked calls
	 * onEulaAccepted; the frame's close button calls neither.
	 */
	public interface EulaAcceptedCallback {
		public void onEulaAccepted();
		public void onCanceled();
	}
	
	public EULAWindow(EulaAcceptedCallback cb, String eulaHTMLText) {
		this.callback = cb;
		
		// With closing disabled, Cancel and Proceed are the only buttons that dismiss the frame,
		// so a user-driven exit always passes through the callback.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setAlwaysOnTop(true);
		setSize(750, 750);
		setTitle("End User License Agreement");
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		// Rows are logo, license text, checkbox, warning label and buttons; only the text row has
		// real weight, so it takes all height beyond the 200-pixel minimums.
		gridBagLayout.rowHeights = new int[]{200, 200, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		

        // The resource is looked up relative to this class's package, so the image has to sit in
        // the same package path.
        InputStream is = getClass().getResourceAsStream("licencewindowlogo.png");
        try {
            BufferedImage myPicture = ImageIO.read(is);
            ImageIcon icon = new ImageIcon(myPicture);
    		logoLabel = new JLabel();
    		logoLabel.setAlignmentX(0.5f);
    		logoLabel.setAlignmentY(0.5f);
    		logoLabel.setBounds(25, 0, 700, 200);
    		logoLabel.setIcon(icon);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
		
		
		panel_logo = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_logo.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		panel_logo.setBackground(bgcolor);
		GridBagConstraints gbc_panel_logo = new GridBagConstraints();
		gbc_panel_logo.insets = new Insets(0, 0, 5, 0);
		gbc_panel_logo.fill = GridBagConstraints.BOTH;
		gbc_panel_logo.gridx = 0;
		gbc_panel_logo.gridy = 0;
		getContentPane().add(panel_logo, gbc_panel_logo);
		panel_logo.add(logoLabel);
				
		
		scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		getContentPane().add(scrollPane, gbc_scrollPane);
		
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		
	    HTMLEditorKit kit = new HTMLEditorKit();
	    
	    editorPane.setEditorKit(kit);

	    Document doc = kit.createDefaultDocument();
	    editorPane.setDocument(doc);	    				
	    editorPane.setText(eulaHTMLText);
	    // Putting the caret at the start keeps the view at the beginning of the text, so the
	    // scroll position that unlocks the checkbox has to be reached by scrolling.
	    editorPane.setCaretPosition(0);
		
		
		scrollPane.setViewportView(editorPane);
		
		chkbox_EULA_accept = new JCheckBox("I accept the End User License Agreement");
		chkbox_EULA_accept.setSelected(false);
		// Starts disabled; only the scroll listener's call to setAcceptPossible enables it.
		chkbox_EULA_accept.setEnabled(false);
		GridBagConstraints gbc_chkbox_EULA_accept = new GridBagConstraints();
		gbc_chkbox_EULA_accept.insets = new Insets(0, 0, 5, 0);
		gbc_chkbox_EULA_accept.gridx = 0;
		gbc_chkbox_EULA_accept.gridy = 2;
		getContentPane().add(chkbox_EULA_accept, gbc_chkbox_EULA_accept);
		
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new MyAdjustmentListener());					

		// Proceed follows the tick on every change, and ticking also clears the red warning text.
		chkbox_EULA_accept.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent e) {
		        if(chkbox_EULA_accept.isSelected()) {
		        	// The label is assigned further below; no change to the box happens before
		        	// then, so the field is set by the time this runs.
		        	labelAskToAcceptEULA.setText("");
		        }
		        
		        btn_OK.setEnabled(chkbox_EULA_accept.isSelected());
		    }
		});

		labelAskToAcceptEULA = new JLabel("");
		labelAskToAcceptEULA.setForeground(Color.RED);
		GridBagConstraints gbc_labelAskToAcceptEULA = new GridBagConstraints();
		gbc_labelAskToAcceptEULA.insets = new Insets(0, 0, 5, 0);
		gbc_labelAskToAcceptEULA.gridx = 0;
		gbc_labelAskToAcceptEULA.gridy = 3;
		getContentPane().add(labelAskToAcceptEULA, gbc_labelAskToAcceptEULA);
		
		panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 4;
		getContentPane().add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, 1.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		btn_Cancel = new JButton("Cancel");
		btn_Cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonClicked();
			}
		});
		GridBagConstraints gbc_btn_Cancel = new GridBagConstraints();
		gbc_btn_Cancel.insets = new Insets(0, 0, 0, 5);
		gbc_btn_Cancel.gridx = 0;
		gbc_btn_Cancel.gridy = 1;
		panel.add(btn_Cancel, gbc_btn_Cancel);
		
		btn_OK = new JButton("Proceed");
		btn_OK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonClicked();
			}
		});		
		// Disabled until the checkbox listener sees a tick.
		btn_OK.setEnabled(false);
		GridBagConstraints gbc_btn_OK = new GridBagConstraints();
		gbc_btn_OK.gridx = 2;
		gbc_btn_OK.gridy = 1;
		panel.add(btn_OK, gbc_btn_OK);
	}

	/**
	 * Only enables or disables the box; its selected state and the Proceed button are left as they
	 * are.
	 */
	protected void setAcceptPossible(boolean b) {
		chkbox_EULA_accept.setEnabled(b);
	}

	/**
	 * The callback runs before the frame is hidden, the reverse of the order on the accept path.
	 */
	protected void cancelButtonClicked() {
		callback.onCanceled();
		setVisible(false);		
	}

	/**
	 * A tick leads to setFinished; without one the red label asks the user to accept and the frame
	 * stays open.
	 */
	protected void okButtonClicked() {
		if(  hasAcceptedEULA() ) {
			setFinished();
			setVisible(false);
		}
		else {
			tellToAcceptEULA();
		}
	}

	private boolean hasAcceptedEULA() {
		return chkbox_EULA_accept.isSelected();		
	}
	
	private void tellToAcceptEULA() {
		labelAskToAcceptEULA.setText("You need to accept the End User License Agreement to proceed.");
	}
	
	/**
	 * The frame is hidden before onEulaAccepted runs; okButtonClicked hides it again afterwards,
	 * which changes nothing.
	 */
	private void setFinished() {
		setVisible(false);		
		callback.onEulaAccepted();
	}
	
}
