/*
 * Asks the user for a license key in a fixed-size, always-on-top frame that also shows a reason
 * supplied by the caller and a read-only hardware identifier. Every edit of the key field goes to
 * the supplied validator, and OK is enabled only while the validator accepts the text. OK and
 * Cancel both end in setFinished. That method hides the frame and reports to the callback the
 * typed key or the CANCEL constant, the request count given to the constructor, and whether the
 * typed text differs from the starting key.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.licensing.LicenseKey;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.HTMLEditorKit;

public class EnterLicenseKeyWindow extends JFrame {

	private static final long serialVersionUID = 2821830054745787045L;
	private JTextField txtLicensekey;
	private JTextField txtHardwareId;
	private JLabel lblEnterYourLincense;
	private JLabel lblYourHardwareIdentifier;
	private JPanel panel;
	private JButton btn_OK;
	private JButton btn_Cancel;
	/**
	 * Passed to the callback in place of the key when Cancel was pressed, so callers can tell a
	 * cancel from an entered key.
	 */
	public static final String CANCEL = "CANCEL";
	/**
	 * Set only by cancelButtonClicked and read by getKeyString.
	 */
	private boolean canceled = false;
	private LicenseKey.LicenceValidator validator;
	private LicenseEnteredCallback callback;
	/**
	 * Not used by the window itself; handed back unchanged to the callback.
	 */
	private int numberOfRequests;
	/**
	 * Key shown at start; compared with the final text to decide whether saving is needed.
	 */
	private String formerKey;
	private JLabel logoLabel;
	private JPanel panel_logo;
	
	private Color bgcolor = new Color(230,144,31);

	
	public interface LicenseEnteredCallback { 
		/**
		 * Called once per OK or Cancel press, after the frame is hidden; any exception it throws
		 * is printed and dropped by setFinished.
		 */
		public void onLicenseKeyEntered(String licenseString, int numberOfRequests, boolean savingNecessary) throws Exception;
	}
	
	
	public EnterLicenseKeyWindow(String reason, String mac, int numberOfRequests, String okButtontext, LicenseKey.LicenceValidator validator, String key, LicenseEnteredCallback cb) {
		
		this.validator = validator;
		callback = cb; 
		this.numberOfRequests = numberOfRequests;
		formerKey = key;
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setAlwaysOnTop(true);
		setSize(750, 513);
		setTitle("License key");
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		// Only rows 0, 2, 4, 5, 7, 8 and 9 get components; the others hold nothing and have no
		// minimum height, so they add no space.
		gridBagLayout.rowHeights = new int[]{200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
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
		
		HTMLEditorKit kit = new HTMLEditorKit();
	    kit.createDefaultDocument();
		
		// The reason is shown as given; a JLabel renders it as HTML if it starts with <html>.
		JLabel lblInfo = new JLabel(reason);
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.insets = new Insets(0, 0, 5, 0);
		gbc_lblInfo.gridx = 0;
		gbc_lblInfo.gridy = 2;
		getContentPane().add(lblInfo, gbc_lblInfo);
		
		lblYourHardwareIdentifier = new JLabel("Your hardware identifier is:");
		GridBagConstraints gbc_lblYourHardwareIdentifier = new GridBagConstraints();
		gbc_lblYourHardwareIdentifier.insets = new Insets(0, 0, 5, 0);
		gbc_lblYourHardwareIdentifier.gridx = 0;
		gbc_lblYourHardwareIdentifier.gridy = 4;
		getContentPane().add(lblYourHardwareIdentifier, gbc_lblYourHardwareIdentifier);
		
		txtHardwareId = new JTextField();
		txtHardwareId.setText(mac);
		// Read-only but still selectable, so the identifier can be copied out.
		txtHardwareId.setEditable(false);
		txtHardwareId.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_txtHardwareId = new GridBagConstraints();
		gbc_txtHardwareId.insets = new Insets(0, 0, 5, 0);
		gbc_txtHardwareId.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtHardwareId.gridx = 0;
		gbc_txtHardwareId.gridy = 5;
		getContentPane().add(txtHardwareId, gbc_txtHardwareId);
		txtHardwareId.setColumns(10);
		
		lblEnterYourLincense = new JLabel("Enter your license key below:");
		GridBagConstraints gbc_lblEnterYourLincense = new GridBagConstraints();
		gbc_lblEnterYourLincense.insets = new Insets(0, 0, 5, 0);
		gbc_lblEnterYourLincense.gridx = 0;
		gbc_lblEnterYourLincense.gridy = 7;
		getContentPane().add(lblEnterYourLincense, gbc_lblEnterYourLincense);
		
		txtLicensekey = new JTextField();
		// The prefill happens before the document listener is attached, so it triggers no
		// validation and OK stays disabled until the user edits the field, even for a valid key.
		txtLicensekey.setText(key);
		GridBagConstraints gbc_txtLicensekey = new GridBagConstraints();
		gbc_txtLicensekey.insets = new Insets(0, 0, 5, 0);
		gbc_txtLicensekey.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtLicensekey.gridx = 0;
		gbc_txtLicensekey.gridy = 8;
		getContentPane().add(txtLicensekey, gbc_txtLicensekey);
		txtLicensekey.setColumns(10);
		txtLicensekey.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Insertions, removals and attribute changes all re-run the check, so pasting or deleting
		// text updates the OK button too.
		txtLicensekey.getDocument().addDocumentListener(new DocumentListener() {
			  public void changedUpdate(DocumentEvent e) {
			    warn();
			  }
			  public void removeUpdate(DocumentEvent e) {
			    warn();
			  }
			  public void insertUpdate(DocumentEvent e) {
			    warn();
			  }

			  public void warn() {
				  keyHasChanged();
			  }
			});

		
		panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 9;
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
		
		// The label is supplied by the caller.
		btn_OK = new JButton(okButtontext);
		btn_OK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonClicked();
			}
		});		
		btn_OK.setEnabled(false);
		GridBagConstraints gbc_btn_OK = new GridBagConstraints();
		gbc_btn_OK.gridx = 2;
		gbc_btn_OK.gridy = 1;
		panel.add(btn_OK, gbc_btn_OK);
	}

	/**
	 * Runs after each document change; the validator sees the whole current text, so an edit that
	 * breaks a valid key disables OK again.
	 */
	protected void keyHasChanged() {
		boolean ok = false;
		ok = validator.isValidKey(getKey());
		btn_OK.setEnabled(ok);		
	}
	
	
	/**
	 * The flag has to be set before setFinished, since that is where getKeyString swaps the key
	 * for CANCEL.
	 */
	protected void cancelButtonClicked() {
		this.canceled = true;
		setFinished();
		setVisible(false);
	}

	/**
	 * A click only gets here while OK is enabled, so the key reported passed the validator at the
	 * last edit.
	 */
	protected void okButtonClicked() {
		setFinished();
		setVisible(false);
	}

	private String getKeyString() {
		return canceled ? CANCEL : getKey();
	}
	
	private String getKey() {
		return txtLicensekey.getText();
	}
	
	private void setFinished() {
		setVisible(false);		
		// This is computed from the field even on cancel: starting with key A, editing to B and
		// pressing Cancel gives CANCEL with savingNecessary true, while unchanged text gives
		// false.
		boolean savingNecessary = !formerKey.equals(getKey());
		// Exceptions from the callback are printed and swallowed; the frame stays hidden either
		// way.
		try {
			callback.onLicenseKeyEntered(getKeyString(), numberOfRequests, savingNecessary);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
