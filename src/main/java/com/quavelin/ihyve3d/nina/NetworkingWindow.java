/*
 * Builds a fixed-size Swing window where the user either hosts a local session on a port or
 * connects to a remote hub node, then lists that node's sessions and attends, visualizes or joins
 * one, and manages saved host/port templates. The constructor only lays out widgets and wires
 * buttons to handler methods. connectAdapter must then supply the networking object and
 * application; it also loads the templates from a file and puts the window in its undefined mode.
 * The radio buttons switch between hosting and connecting through setWindowToMode, and networking
 * results come back through the two listener fields, which flip buttons between idle and active
 * states. Template edits update the shared templatedata, rebuild the combo box model and rewrite
 * the file.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.hyve.CoolJTextField;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataListener;

import org.apache.commons.io.FileUtils;

public class NetworkingWindow extends JFrame {
	
	private static final long serialVersionUID = -3230902281811241975L;
	/**
	 * Set only by connectAdapter; the connect, disconnect and start-hosting handlers check it for
	 * null and ignore clicks until it is set.
	 */
	private HyveNetworking networking;

	/**
	 * Receives the outcomes of asynchronous connect calls. Each callback builds its text at once
	 * and hands every widget change to invokeLater, so the widgets are only touched on the Swing
	 * event thread whichever thread reports.
	 */
	private HyveNetworking.ConnectionEstablishListener connListener = new HyveNetworking.ConnectionEstablishListener() {

		@Override
		public void onConnectionFailed(String message, String targetNodeInfo) {
			final String msg = "Failed to connect to "+targetNodeInfo+"!\n"+"Reason: "+message;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionError(msg);
				}
			});
			
		}

		@Override
		public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
			final String msg = "Connection to "+targetHubNodeAdress.describe()+" established.";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionMessage(msg);
					// While connected, the host/port inputs and the template controls are locked,
					// and Disconnect and the session buttons are opened; onConnectionLost below
					// reverses each of these switches.
					rdbtnHostSession.setEnabled(false);
					btnConnect.setEnabled(false);
					btnDisconnect.setEnabled(true);
					btnAttend.setEnabled(true);
					btnVisualize.setEnabled(true);
					btnJoin.setEnabled(true);
					lblHost.setEnabled(false);
					lblPort.setEnabled(false);
					txtHost.setEnabled(false);
					txtPort.setEnabled(false);
					comboBoxConnectionTemplates.setEnabled(false);
					buttonAddConnectionTemplate.setEnabled(false);
				}
			});
			
			
		}

		@Override
		public void onConnectionLost(HubConnection lostConnection) {
			final String msg = "Connection to "+lostConnection.describe()+" lost.";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionError(msg);
					rdbtnHostSession.setEnabled(true);
					btnConnect.setEnabled(true);
					btnDisconnect.setEnabled(false);
					// A fresh empty model drops the lost node's sessions, so attend, visualize and
					// join find no selection.
					DefaultListModel listModel = new DefaultListModel();
					sessionlist.setModel(listModel);
					btnAttend.setEnabled(false);
					btnVisualize.setEnabled(false);
					btnJoin.setEnabled(false);
					lblHost.setEnabled(true);
					lblPort.setEnabled(true);
					txtHost.setEnabled(true);
					txtPort.setEnabled(true);
					comboBoxConnectionTemplates.setEnabled(true);
					buttonAddConnectionTemplate.setEnabled(true);
				}
			});
		}
		
	};

	private HyveApplication app;
	private JButton btnAttend;

	private JTextPane textPane;

	private JPanel panel_connectiondata_remotehost;

	private JPanel panel_connectiondata_localhost;

	private JPanel panel_sessions_in_remotehost;

	private JList sessionlist;
	private JButton btnVisualize;
	private JButton btnJoin;
	/**
	 * Session picked by the last attend click; the attend timer uses its id to find and reselect
	 * the matching entry after the list model may have been replaced.
	 */
	private SessionInfo lastSelected;

	private JLabel lblStatusText;

	private CoolJTextField textField_hyvename;
	private JLabel lblNewLabel;

	/**
	 * Mirror of the displayed name; the text listener compares against it, so setting the same
	 * text again is not pushed to the local hyve.
	 */
	private String hyveName="";

	/**
	 * Null until connectAdapter sets the undefined mode; modeIsPossibleAndUserReallyWantsToChange
	 * compares against it to ignore requests for the mode already shown.
	 */
	private WindowMode currentWindowMode;

	private JPanel panel_name;

	private JPanel panel_ALL;

	private JLabel lblConnectionInfo;

	private JRadioButton rdbtnHostSession;
	private JRadioButton rdbtnConnectToHost;
	private JLabel lblHostingPort;
	private JTextField txtHostingPort;
	private JButton btnHostingStart;
	private JButton btnHostingStop;
	private JLabel lblHostingInfo;

	private JButton btnDisconnect;


	private JLabel lblAvailablesessions;

	private JLabel lblHost;

	private JTextField txtHost;

	private JLabel lblPort;

	private JTextField txtPort;

	private JButton btnConnect;

	private JComboBox comboBoxConnectionTemplates;

	/**
	 * Loaded template list plus its selected index. The combo box model, useTemplateData and the
	 * add/remove handlers all read and write this one object, and it stays null until
	 * connectAdapter runs.
	 */
	private ConnectionTemplateData templatedata;
	
	/**
	 * Hosting callbacks change the hosting controls directly. While a host runs, the connect radio
	 * button, hosting port field and Start are locked and only Stop stays usable.
	 */
	private HyveNetworking.HostingEstablishListener hostingListener = new HyveNetworking.HostingEstablishListener() {
		
		@Override
		public void onHostCreationFailed(Exception e) {
			showHostingError(e.getLocalizedMessage());
		}
		
		@Override
		public void onHostCreated(HubNodeHost hnh) {
			showHostingMessage("Hosting local Session at "+hnh.getAddress().describe());
			rdbtnConnectToHost.setEnabled(false);
			btnHostingStart.setEnabled(false);
			btnHostingStop.setEnabled(true);
			txtHostingPort.setEnabled(false);
			lblHostingPort.setEnabled(false);
		}
		
		// Restores exactly the controls that onHostCreated locked.
		@Override
		public void onHostShutdown() {
			showHostingMessage("Host shutdown.");
			rdbtnConnectToHost.setEnabled(true);
			btnHostingStart.setEnabled(true);
			btnHostingStop.setEnabled(false);
			txtHostingPort.setEnabled(true);
			lblHostingPort.setEnabled(true);
		}
	};
	
	/**
	 * Create the frame.
	 */
	public NetworkingWindow() {
		
		// Absolute positioning: the content pane and most panels use a null layout, so every child
		// needs explicit bounds, and the frame is not resizable.
		setAlwaysOnTop(true);
		setTitle("Hyve-3D Networking");
		setResizable(false);
		
		getContentPane().setLayout(null);
		
		panel_ALL = new JPanel();
		panel_ALL.setBounds(6, 6, 514, 641);
		panel_ALL.setLayout(null);
		
		getContentPane().add(panel_ALL);
		
		panel_name = new JPanel();
		panel_name.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_name.setBounds(6, 6, 500, 36);
		panel_ALL.add(panel_name);
		panel_name.setLayout(null);
		
		lblNewLabel = new JLabel("Displayed name");
		lblNewLabel.setBounds(6, 10, 133, 16);
		panel_name.add(lblNewLabel);
		
		textField_hyvename = new CoolJTextField();
		textField_hyvename.setHorizontalAlignment(SwingConstants.CENTER);
		textField_hyvename.setBounds(114, 4, 380, 28);
		panel_name.add(textField_hyvename);
		textField_hyvename.setColumns(10);
		
		JPanel panel_host = new JPanel();
		panel_host.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_host.setBounds(6, 50, 500, 131);
		panel_ALL.add(panel_host);
		panel_host.setLayout(null);
		
		rdbtnHostSession = new JRadioButton("Host a Session");
		rdbtnHostSession.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				radioButtonHostOrConnectClicked(rdbtnHostSession);
			}
		});
		rdbtnHostSession.setBounds(6, 6, 141, 23);
		panel_host.add(rdbtnHostSession);
		
		panel_connectiondata_localhost = new JPanel();
		panel_connectiondata_localhost.setBounds(6, 30, 488, 93);
		panel_host.add(panel_connectiondata_localhost);
		panel_connectiondata_localhost.setBorder(null);
		panel_connectiondata_localhost.setLayout(null);
		
		lblHostingPort = new JLabel("Hosting port");
		lblHostingPort.setBounds(6, 20, 100, 20);
		panel_connectiondata_localhost.add(lblHostingPort);
		
		txtHostingPort = new JTextField();
		txtHostingPort.setHorizontalAlignment(SwingConstants.CENTER);
		txtHostingPort.setBounds(94, 20, 98, 20);
		panel_connectiondata_localhost.add(txtHostingPort);
		// Both port fields and the blank template in removeConnectionTemplate start from the same
		// default value, 8779.
		txtHostingPort.setText("8779");
		txtHostingPort.setColumns(10);
		
		btnHostingStart = new JButton("Start");
	
		btnHostingStart.setBounds(204, 16, 176, 30);
		panel_connectiondata_localhost.add(btnHostingStart);
		
		lblHostingInfo = new JLabel("xxx.yyy.zzz.www");
		lblHostingInfo.setHorizontalAlignment(SwingConstants.CENTER);
		lblHostingInfo.setBounds(6, 52, 476, 35);
		panel_connectiondata_localhost.add(lblHostingInfo);
		
		btnHostingStop = new JButton("Stop");
		btnHostingStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopHostingButtonClicked();
			}
		});
		// Enabled only by onHostCreated.
		btnHostingStop.setEnabled(false);
		btnHostingStop.setBounds(375, 16, 107, 30);
		panel_connectiondata_localhost.add(btnHostingStop);
		
		lblStatusText = new JLabel("");
		lblStatusText.setBounds(6, 573, 500, 62);
		panel_ALL.add(lblStatusText);
		lblStatusText.setBackground(Color.LIGHT_GRAY);
		lblStatusText.setForeground(Color.RED);
		
		JPanel panel_connect = new JPanel();
		panel_connect.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_connect.setBounds(6, 190, 500, 355);
		panel_ALL.add(panel_connect);
		panel_connect.setLayout(null);
		
		rdbtnConnectToHost = new JRadioButton("Connect to a host");
		rdbtnConnectToHost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButtonHostOrConnectClicked(rdbtnConnectToHost);
			}
		});
		rdbtnConnectToHost.setBounds(6, 6, 153, 23);
		panel_connect.add(rdbtnConnectToHost);
		
		panel_connectiondata_remotehost = new JPanel();
		panel_connectiondata_remotehost.setBounds(6, 31, 488, 96);
		panel_connect.add(panel_connectiondata_remotehost);
		panel_connectiondata_remotehost.setBorder(null);
		panel_connectiondata_remotehost.setLayout(null);
		
		lblHost = new JLabel("Host");
		lblHost.setBounds(6, 30, 39, 16);
		panel_connectiondata_remotehost.add(lblHost);
		
		txtHost = new JTextField();
		txtHost.setHorizontalAlignment(SwingConstants.CENTER);
		txtHost.setBounds(39, 24, 134, 28);
		panel_connectiondata_remotehost.add(txtHost);
		txtHost.setText("203.0.113.10");
		txtHost.setColumns(10);
		
		lblPort = new JLabel("Port");
		lblPort.setBounds(180, 30, 26, 16);
		panel_connectiondata_remotehost.add(lblPort);
		
		txtPort = new JTextField();
		txtPort.setHorizontalAlignment(SwingConstants.CENTER);
		txtPort.setBounds(209, 24, 66, 28);
		panel_connectiondata_remotehost.add(txtPort);
		txtPort.setText("8779");
		txtPort.setColumns(10);
		
		btnConnect = new JButton("Connect");
	
		btnConnect.setBounds(277, 25, 114, 29);
		panel_connectiondata_remotehost.add(btnConnect);
		
		lblConnectionInfo = new JLabel("xxx.yyy.zzz.www");
		lblConnectionInfo.setHorizontalAlignment(SwingConstants.CENTER);
		lblConnectionInfo.setBounds(6, 52, 476, 35);
		panel_connectiondata_remotehost.add(lblConnectionInfo);
		
		btnDisconnect = new JButton("Disconnect");
		btnDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disconnectButtonClicked();
			}
		});
		// Enabled only by onConnectionEstablished.
		btnDisconnect.setEnabled(false);
		btnDisconnect.setBounds(386, 25, 96, 29);
		panel_connectiondata_remotehost.add(btnDisconnect);
		
		panel_sessions_in_remotehost = new JPanel();
		panel_sessions_in_remotehost.setBounds(6, 169, 488, 170);
		panel_connect.add(panel_sessions_in_remotehost);
		panel_sessions_in_remotehost.setBorder(null);
		// Column 1 carries the only horizontal weight, so it absorbs spare width, pushes visualize
		// and join to the right and lets attend sit anchored east against them. Row 0 carries the
		// vertical weight, so the list fills the height above the button row.
		GridBagLayout gbl_panel_sessions_in_remotehost = new GridBagLayout();
		gbl_panel_sessions_in_remotehost.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_panel_sessions_in_remotehost.rowHeights = new int[]{0, 0, 0};
		gbl_panel_sessions_in_remotehost.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_sessions_in_remotehost.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		panel_sessions_in_remotehost.setLayout(gbl_panel_sessions_in_remotehost);
		
		sessionlist = new JList();
		sessionlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		GridBagConstraints gbc_sessionlist = new GridBagConstraints();
		// The list spans all four columns of row 0.
		gbc_sessionlist.gridwidth = 4;
		gbc_sessionlist.insets = new Insets(0, 0, 5, 0);
		gbc_sessionlist.fill = GridBagConstraints.BOTH;
		gbc_sessionlist.gridx = 0;
		gbc_sessionlist.gridy = 0;
		
		panel_sessions_in_remotehost.add(sessionlist, gbc_sessionlist);
		
		btnAttend = new JButton("attend");
		
		GridBagConstraints gbc_btnAttend = new GridBagConstraints();
		gbc_btnAttend.anchor = GridBagConstraints.EAST;
		gbc_btnAttend.insets = new Insets(0, 0, 0, 5);
		gbc_btnAttend.gridx = 1;
		gbc_btnAttend.gridy = 1;
		panel_sessions_in_remotehost.add(btnAttend, gbc_btnAttend);
		
		btnVisualize = new JButton("visualize");
		btnVisualize.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				visualizeSelected();
			}
		});
		GridBagConstraints gbc_btnVisualize = new GridBagConstraints();
		gbc_btnVisualize.insets = new Insets(0, 0, 0, 5);
		gbc_btnVisualize.gridx = 2;
		gbc_btnVisualize.gridy = 1;
		panel_sessions_in_remotehost.add(btnVisualize, gbc_btnVisualize);
		
		btnJoin = new JButton("join");
		btnJoin.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				joinSelected();
			}
		});
		GridBagConstraints gbc_btnJoin = new GridBagConstraints();
		gbc_btnJoin.gridx = 3;
		gbc_btnJoin.gridy = 1;
		panel_sessions_in_remotehost.add(btnJoin, gbc_btnJoin);
		
		lblAvailablesessions = new JLabel("Available sessions");
		lblAvailablesessions.setBounds(16, 150, 153, 16);
		panel_connect.add(lblAvailablesessions);
		
		comboBoxConnectionTemplates = new JComboBox();
		comboBoxConnectionTemplates.setBounds(170, 5, 268, 28);
		panel_connect.add(comboBoxConnectionTemplates);
		
		buttonAddConnectionTemplate = new JButton("+");
		buttonAddConnectionTemplate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addConnectionTemplate();
			}
		});
		// Both template buttons start disabled. setWindowToMode enables them in connecting mode,
		// and pushToCombobox then ties the remove button to whether any template exists.
		buttonAddConnectionTemplate.setEnabled(false);
		buttonAddConnectionTemplate.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		buttonAddConnectionTemplate.setBounds(440, 8, 20, 20);
		panel_connect.add(buttonAddConnectionTemplate);
		
		buttonRemoveConnectionTemplate = new JButton("-");
		buttonRemoveConnectionTemplate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeConnectionTemplate();
			}
		});
		buttonRemoveConnectionTemplate.setEnabled(false);
		buttonRemoveConnectionTemplate.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		buttonRemoveConnectionTemplate.setBounds(465, 8, 20, 20);
		panel_connect.add(buttonRemoveConnectionTemplate);

		btnAttend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				attendSelectedSession();
			}
			
		});
		
		btnConnect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Does nothing before connectAdapter has supplied networking.
				if(networking != null)
				{
					try
					{
						int port = Integer.parseInt(txtPort.getText());
						String host = txtHost.getText();
						// Returns at once; success or failure arrives later through connListener,
						// while a non-numeric port is reported right here in the connection label.
						networking.asynchConnectToHubNode(host, port, connListener);
					}
					catch( NumberFormatException nfe)
					{
						showConnectionError("No valid Port number!");
					}
				}
			}
		});
		
		
		
		btnHostingStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				startHostingButtonWasClicked();
			}
		});
		
		// Reacts to changes reported under the text property. Each distinct new value is sent to
		// the local hyve as its space name, which requires app to be set already.
		textField_hyvename.addPropertyChangeListener("text", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				String txt = (String) pce.getNewValue();
				if(!hyveName.equals(txt))
				{
					hyveName = txt;
					app.getLocalHyve().setLocalSpaceName(hyveName);
				}
			}
		});
		
		// Replaces the placeholder text of the hosting label with a blank once the event thread
		// runs.
		showHostingMessage(" ");
		
	}
	
	/**
	 * Removes the selected template after a yes/no confirmation and then selects its predecessor.
	 * For example, with A, B, C and B selected, B goes and A becomes selected. Removing the first
	 * entry selects the new first entry, and removing the only entry fills the fields from a blank
	 * template with the default port. Returns at once when the list is empty.
	 */
	protected void removeConnectionTemplate() {
		if(templatedata.templateEntries.isEmpty())
		{
			return;
		}
		int result = JOptionPane.showConfirmDialog(this,
				"Do you really want to "+"remove this connection address?\n"+
				templatedata.templateEntries.get(templatedata.selectedindex).toString(), 
				"Please confirm",
				JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION)
		{
			
			templatedata.templateEntries.remove(templatedata.selectedindex);
			templatedata.selectedindex--;
			if(templatedata.selectedindex>-1)
			{
				useTemplateData(templatedata.templateEntries.get(templatedata.selectedindex));
			}
			else
			{
				if(!templatedata.templateEntries.isEmpty())
				{
					templatedata.selectedindex = 0;
					useTemplateData(templatedata.templateEntries.get(templatedata.selectedindex));
				}
				else
				{
					useTemplateData(new ConnectionTemplate("", "", 8779));
				}
			}
			// The combo box gets a fresh model from the updated data, then the whole list is
			// saved.
			pushToCombobox(templatedata);
			writeConnectionTemplateData(templatedata);
		}
	}

	/**
	 * Checks in this order: port present, port numeric, host present, and no template with the
	 * same host and port; only then does it ask for a title. The checks throw plain Exceptions
	 * whose messages reach the last catch as an error dialog. Cancelling the title dialog returns
	 * silently, but a blank title is an error. A new entry is appended and selected; for example,
	 * a third entry gets index 2.
	 */
	protected void addConnectionTemplate() {
		String host = txtHost.getText().trim();
		String sport = txtPort.getText().trim();
		try {
			if(sport.length()==0)
			{
				throw new Exception("Please enter a port number!");
			}
			// A non-numeric port throws NumberFormatException, which the first catch reports with
			// the raw text; that catch must stay before the generic one to produce this message.
			int port = Integer.parseInt(sport);
			if(host.length()==0)
			{
				throw new Exception("Please enter a host value!");	
			}
			if (!templatedata.hasEntryLike(host, port)) {
				String x = "untitled";
				String title = JOptionPane.showInputDialog(this,
						"Please enter a title for this new connection template.",
						x);
				if (title == null)
					return;
				title = title.trim();
				if (title.length() == 0) {
					throw new Exception(
							"You have to enter a title for a connection.");
				} else {
					templatedata.templateEntries.add(new ConnectionTemplate(title, host, port));
					templatedata.selectedindex = templatedata.templateEntries.size()-1;
					pushToCombobox(templatedata);
					writeConnectionTemplateData(templatedata);
				}
			} else {
				JOptionPane.showMessageDialog(
						this,
						String.format("There is already a connection template for %s:%d.", host, port),
						"Alert", JOptionPane.INFORMATION_MESSAGE);
			}
		} 
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(
					this,
					"Unable tp parse port number ("+sport+").", "Alert",
					JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(
					this,
					String.format(e.getLocalizedMessage()), "Alert",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Asks networking to create a host on the entered port. Only when createHost reports success
	 * does it share the application's local session through the application's networking object,
	 * without requiring a connection. Status and button changes come from hostingListener; a
	 * non-numeric port only shows an error.
	 */
	protected void startHostingButtonWasClicked() {
		if(networking != null)
		{
			try
			{
				
				int port = Integer.parseInt(txtHostingPort.getText());
				boolean success = networking.createHost(port, hostingListener);
				if(success)
				{
					// share the local session through the new host
					UUID sid = app.getLocalSessionId();
					boolean mustbeConnected = false;
					app.getNetworking().shareSession(sid , mustbeConnected);
				}
			}
			catch( NumberFormatException nfe)
			{
				showHostingError("No valid Port number!");
			}
		}
	}
	
	/**
	 * Changes no widgets itself; the window state follows whatever connListener callback
	 * networking invokes.
	 */
	protected void disconnectButtonClicked() {
		if(networking != null)
		{
			networking.disconnectFromHubNode(connListener);
		}
	}

	/**
	 * Widget state is left to hostingListener's callbacks.
	 */
	protected void stopHostingButtonClicked() {
		networking.closeHost(hostingListener);
	}
	
	/**
	 * hosting and connecting each enable one half of the window; undefined, set by connectAdapter,
	 * enables neither half.
	 */
	public enum WindowMode
	{
		hosting, connecting, undefined;
	}

	
	
	/**
	 * The two radio buttons are not grouped, so clicking the selected one toggles it off. When the
	 * click asks for the mode already active, the else branch selects the button again. For
	 * example, in connecting mode a second click on Connect to a host deselects it, the mode check
	 * fails, and setSelected(true) restores it.
	 */
	protected void radioButtonHostOrConnectClicked(JRadioButton which) {
		if(which.equals(rdbtnConnectToHost))
		{
			WindowMode newMode = WindowMode.connecting;
			if(modeIsPossibleAndUserReallyWantsToChange(newMode))
			{
				setWindowToMode(newMode);
			}
			else if(newMode.equals(currentWindowMode))
			{
				rdbtnConnectToHost.setSelected(true);
			}
		}
		else if(which.equals(rdbtnHostSession))
		{
			WindowMode newMode = WindowMode.hosting;
			if(modeIsPossibleAndUserReallyWantsToChange(newMode))
			{
				setWindowToMode(newMode);
			}
			else if(newMode.equals(currentWindowMode))
			{
				rdbtnHostSession.setSelected(true);
			}
		}
	}

	/**
	 * Every mode reaches the single branch shared by undefined and default, and the two mode flags
	 * decide which side is enabled. Controls in the enabledInMode arrays follow their side's flag,
	 * while those in the disabledAtBeginOfMode arrays are always switched off here and are turned
	 * on only by the connection and hosting listeners. In undefined mode both flags are false, so
	 * both sides end up disabled and both radio buttons unselected.
	 */
	private void setWindowToMode(WindowMode mode)
	{
		switch (mode) {
		case undefined:
		default:
			{
				this.currentWindowMode = mode;

				boolean enableInHostingMode = WindowMode.hosting.equals(mode);
				boolean enableInConnectMode= WindowMode.connecting.equals(mode);
				rdbtnHostSession.setSelected(enableInHostingMode);
				rdbtnConnectToHost.setSelected(enableInConnectMode);
				
				lblHostingPort.setEnabled(enableInHostingMode);
				
				JComponent[] hostingComponents_enabledInMode = new JComponent[]
						{
							panel_connectiondata_localhost,
							lblHostingPort,
							txtHostingPort,
							btnHostingStart,
							lblHostingInfo,
						};
				
				JComponent[] hostingComponents_disabledAtBeginOfMode = new JComponent[]
						{
							btnHostingStop,
						};
				
				JComponent[] connectComponents_enabledInMode = new JComponent[]
						{
							panel_connectiondata_remotehost,
							lblHost,
							txtHost,
							lblPort,
							txtPort,
							btnConnect,
							lblConnectionInfo,
							panel_sessions_in_remotehost,
							lblAvailablesessions,
							sessionlist,
							comboBoxConnectionTemplates,
							buttonAddConnectionTemplate,
							buttonRemoveConnectionTemplate,
						};		
				
				JComponent[] connectComponents_disabledAtBeginOfMode = new JComponent[]
						{
							btnDisconnect,
							btnAttend,
							btnVisualize,
							btnJoin,
						};
						
				for(JComponent jc : hostingComponents_enabledInMode)
				{
					jc.setEnabled(enableInHostingMode);
				}
				
				for(JComponent jc : hostingComponents_disabledAtBeginOfMode)
				{
					jc.setEnabled(false);
				}
				
				for(JComponent jc : connectComponents_enabledInMode)
				{
					jc.setEnabled(enableInConnectMode);
				}
				
				for(JComponent jc : connectComponents_disabledAtBeginOfMode)
				{
					jc.setEnabled(false);
				}

				
				this.lblHostingInfo.setText("");
				this.lblConnectionInfo.setText("");
				return;
			}
		}		
	}
	
	/**
	 * Returns false only when the requested mode is already current; any other change is allowed
	 * without asking the user.
	 */
	private boolean modeIsPossibleAndUserReallyWantsToChange(WindowMode mode)
	{
		if(mode.equals(this.currentWindowMode))
		{
			return false;
		}
		System.out.println("modeIsPossibleAndUserReallyWantsToChange returns true");
		return true;
	}
	

	/**
	 * With no selection nothing happens; otherwise the chosen session's id goes to the
	 * application. visualizeSelected below works the same way.
	 */
	protected void joinSelected() {
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i != null)
		{
			app.joinSession(i.id);
		}
	}

	protected void visualizeSelected() {
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i != null)
		{
			app.visualizeSession(i.id);
		}
	}

	/**
	 * Pending reselection timer for attend, or null when none is pending.
	 */
	Timer attendtimer;
	
	/**
	 * Remembers the chosen session, cancels any pending timer, starts a new one-second timer and
	 * then asks the application to synchronize that session. When the timer fires, it scans the
	 * current list model for an entry with the same id, selects and scrolls to it, and stops
	 * itself, so it acts only once. Matching by id rather than by object lets the selection
	 * survive a list model replaced in the meantime.
	 */
	private void attendSelectedSession() {
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i != null)
		{
			lastSelected = i;
			
			if(attendtimer != null)
			{
				attendtimer.stop();
				attendtimer = null;
			}
			attendtimer = new Timer(1000, new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					ListModel mdl = sessionlist.getModel();
					
					for(int i = 0; i<mdl.getSize(); i++)
					{
						SessionInfo item = (SessionInfo) mdl.getElementAt(i);
						if(item.id.equals(lastSelected.id))
						{
							sessionlist.setSelectedValue(item, true);;
						}
					}
					attendtimer.stop();
					attendtimer = null;
				}
			});
			
			attendtimer.start();
			app.synchSession(i.id);
		}
	}


	/**
	 * Each of the four show methods defers its label update with invokeLater, so it can be called
	 * from any thread; errors are drawn in red and messages in blue.
	 */
	protected void showHostingError(String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				lblHostingInfo.setText(msg);
				lblHostingInfo.setForeground(Color.RED);
			}
		});
	}

	protected void showHostingMessage(String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				lblHostingInfo.setText(msg);
				lblHostingInfo.setForeground(Color.BLUE);
			}
		});
	}
	
	protected void showConnectionError(String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				lblConnectionInfo.setText(msg);
				lblConnectionInfo.setForeground(Color.RED);
			}
		});
	}

	protected void showConnectionMessage(String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				lblConnectionInfo.setText(msg);
				lblConnectionInfo.setForeground(Color.BLUE);
			}
		});
	}

	/**
	 * Must run before the window is used. It copies the current space name into hyveName before
	 * setting the text field, so the text listener sees no change and does not write it back. It
	 * then disables both mode sides and loads the templates.
	 */
	public void connectAdapter(HyveNetworking hyveNetworking, HyveApplication app) {
		this.networking = hyveNetworking;
		this.app = app;
		this.hyveName = this.app.getLocalHyve().getLocalSpaceName();
		
		
		textField_hyvename.setText(hyveName);
		setWindowToMode(WindowMode.undefined);
		
		populateConnecionTemplates();
	}
	
	/**
	 * Combo box model over its own copy of the template list. Changes are shown by building a new
	 * model in pushToCombobox, so registered listeners are only stored. The starting index comes
	 * from the data and may be -1, in which case getSelectedItem returns null.
	 */
	class ConnectionTemplateModel implements ComboBoxModel
	{

		private List<ConnectionTemplate> list = new ArrayList<ConnectionTemplate>();
		private Set<ListDataListener> listeners = new HashSet<ListDataListener>();
		private int selectedIndex = -1;
		
		public ConnectionTemplateModel(ConnectionTemplateData templatedata) {
			this.list.addAll(templatedata.getTemplates());
			this.selectedIndex = templatedata.selectedindex;
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
		
		@Override
		public int getSize() {
			return list.size();
		}
		
		@Override
		public Object getElementAt(int index) {
			return list.get(index);
		}
		
		@Override
		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		@Override
		public void setSelectedItem(Object item) {
			// indexOf compares with equals; an item not in the list yields -1 and thus no
			// selection.
			selectedIndex = list.indexOf(item);
		}

		@Override
		public Object getSelectedItem() {
			return selectedIndex>-1 && selectedIndex<list.size() ? list.get(selectedIndex) : null;
		}
	}
	
	/**
	 * Replaces the combo box model wholesale and enables removal only when at least one template
	 * exists.
	 */
	private void pushToCombobox(ConnectionTemplateData templatedata) {
		
		ComboBoxModel connectionTemplateModel = new ConnectionTemplateModel(templatedata);
		comboBoxConnectionTemplates.setModel(connectionTemplateModel);
		buttonRemoveConnectionTemplate.setEnabled(!templatedata.templateEntries.isEmpty());
	}

	/**
	 * Loads the templates, shows them and fills the host and port fields from the selected one.
	 * The item listener is attached after the first model is set, and it reacts only to SELECTED
	 * events by copying the chosen template into the fields.
	 */
	private void populateConnecionTemplates() {
		
		templatedata = getConnectionTemplateData();
		pushToCombobox(templatedata);
		
		// An index of -1 means no stored selection, and the fields keep their defaults.
		if(templatedata.selectedindex > -1)
		{
			useTemplateData(templatedata.getTemplates().get(templatedata.selectedindex));
		}
		
		comboBoxConnectionTemplates.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if(ie.getSource() == comboBoxConnectionTemplates)
				{
					if(ie.getStateChange() == ItemEvent.SELECTED)
					{
						Object selected = ie.getItem();
						if(selected instanceof ConnectionTemplate )
						{
							ConnectionTemplate ctd = (ConnectionTemplate)selected;
							useTemplateData(ctd);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Puts the trimmed host and port into the text fields and records the template's position as
	 * the selected index; the combo box itself is not updated here.
	 */
	protected void useTemplateData(ConnectionTemplate ct) {
		txtHost.setText(ct.getHost().trim());
		txtPort.setText(String.valueOf(ct.getPort()).trim());
		templatedata.selectedindex = templatedata.getIndexOf(ct);
	}

	private ConnectionTemplateData getConnectionTemplateData() {
		ConnectionTemplateData d = readConnectionTemplateData();
		return d;
	}


	/**
	 * A write failure is printed and shown to the user. The in-memory templates stay as they are, and the file
	 * keeps its older content.
	 */
	private void writeConnectionTemplateData(ConnectionTemplateData d) 
	{
		try { 
			String data = ConnectionTemplateData.toJSONString(d);
			
			// Overwrites the whole file with the serialized data.
			FileUtils.write(templateFile, data, Charset.forName("UTF-8"));
			
		} 
		catch( IOException e) 
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					this,
					"Unable to save connection templates to "+templateFile.getAbsolutePath()+".\n"+e.getLocalizedMessage(),
					"Alert",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private File templateFile = new File("connectiontemplates.conf");
	private JButton buttonAddConnectionTemplate;
	private JButton buttonRemoveConnectionTemplate;
	
	/**
	 * Any failure while reading or parsing, including a missing file, falls back to
	 * ConnectionTemplateData.Default and writes it out at once, so the next start finds a file. If
	 * that write fails, the user sees the save error dialog.
	 */
	private ConnectionTemplateData readConnectionTemplateData()
	{
		ConnectionTemplateData d = null;
		try {
			String json = FileUtils.readFileToString(templateFile, Charset.forName("UTF-8"));
			d = ConnectionTemplateData.fromJSONString(json);
		}
		catch(Exception e)
		{
			d = ConnectionTemplateData.Default;
			writeConnectionTemplateData(d);
		}
		return d;
	}

	/**
	 * Returns the live list component; whatever model other code sets on it is what attend,
	 * visualize and join read from.
	 */
	public JList getSessionList() {
		return this.sessionlist;
	}

	public JTextPane getInterConnectivityTextField() {
		return textPane;
	}
}
