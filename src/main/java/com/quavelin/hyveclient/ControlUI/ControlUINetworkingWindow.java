/*
 * Provides a Swing window for either hosting a local session on a port or connecting to a remote
 * hub node, and then attending, visualizing or joining one of the sessions listed there. Button
 * handlers call a HyveNetworkingAdapter and a HyveApplicationAdapter, which arrive through
 * connectAdapter. Outcomes come back through the connListener and hostingListener fields, whose
 * callbacks enable or disable controls to match the new state. currentWindowMode records whether
 * the window is hosting, connecting or undefined, and setWindowToMode resets every control group
 * for a mode. Connection templates (title, host, port) are read from a file at startup, shown in a
 * combo box, and written back after each add or remove.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.hyve.CoolJTextField;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyveclient.SimpleAppControl.HyveApplicationAdapter;
import com.quavelin.hyveclient.SimpleAppControl.HyveNetworkingAdapter;
import com.quavelin.ihyve3d.nina.ConnectionTemplate;
import com.quavelin.ihyve3d.nina.ConnectionTemplateData;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataListener;

import org.apache.commons.io.FileUtils;

public class ControlUINetworkingWindow extends JFrame {
	private static final long serialVersionUID = -3230902281811241975L;
	/**
	 * Stays null until connectAdapter runs; the connect, disconnect and start-hosting handlers
	 * check it and do nothing while it is null.
	 */
	private HyveNetworkingAdapter networking;
	private JTextField txtHostingPort;
	private JLabel lblStatusText;
	private JTextField txtHost;
	private JTextField txtPort;
	private JLabel lblHost;
	private JLabel lblPort;
	private JButton btnConnect;
	
	/**
	 * Receives the outcome of asynchConnectToHubNode and disconnectFromHubNode. Each callback
	 * hands its Swing work to invokeLater, so the label and enable changes run on the event
	 * dispatch thread whichever thread calls it.
	 */
	private HyveNetworking.ConnectionEstablishListener connListener = new HyveNetworking.ConnectionEstablishListener() {
		
		@Override
		public void onConnectionFailed(String e,String nodeInfo) {
			final String msg = "Failed to connect to "+nodeInfo+"!\nReason: " + e;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionError(msg);
				}
			});
		}
		
		@Override
		public void onConnectionEstablished(HubNodeAddress adress) {
			final String msg = "Connection to "+adress.describe()+" established.";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionMessage(msg);
					// Once connected, the hosting radio, the host and port fields and the template
					// controls are locked, and the session actions and Disconnect are unlocked, so
					// the window cannot change mode or target while the link is up.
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
		public void onConnectionLost(HubConnection connection) {
			final String msg = "Connection to "+connection.describe()+" lost.";
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showConnectionError(msg);
					// Reverses the locking done on connect. The session list gets a fresh empty
					// model, so no entry from the lost host stays selectable.
					rdbtnHostSession.setEnabled(true);
					btnConnect.setEnabled(true);
					btnDisconnect.setEnabled(false);
					DefaultListModel listModel = new DefaultListModel<>();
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

	private CoolJTextField textField_hyvename;
	private JPanel panel_ALL;
	private HyveApplicationAdapter app;
	private JButton btnAttend;
	private JTextPane textPane;
	private JPanel panel_connectiondata_remotehost;
	private JPanel panel_connectiondata_localhost;
	private JPanel panel_sessions_in_remotehost;
	private JList sessionlist;
	private JButton btnVisualize;
	private JButton btnJoin;
	/**
	 * Session chosen by the last attend, read later by the attend timer to select the same session
	 * again by id.
	 */
	private SessionInfo lastSelected;
	/**
	 * Last name passed to the application. It starts empty, is loaded in connectAdapter and is
	 * compared in the text listener, so the application hears only about real changes.
	 */
	private String hyveName = "";
	/**
	 * Null until connectAdapter sets undefined; modeIsPossibleAndUserReallyWantsToChange compares
	 * the requested mode against it.
	 */
	private WindowMode currentWindowMode;
	
	/**
	 * Gets the outcome of createHost and closeHost. The message helpers queue their label change
	 * through invokeLater, while the enable changes in these callbacks run directly on the calling
	 * thread.
	 */
	private HyveNetworking.HostingEstablishListener hostingListener = new HyveNetworking.HostingEstablishListener() {
		
		@Override
		public void onHostCreationFailed(Exception e) {
			showHostingError(e.getLocalizedMessage());
		}
		
		@Override
		public void onHostCreated(HubNodeHost hnh) {
			// While hosting, switching to connect mode and a second Start are blocked, and Stop
			// becomes available.
			showHostingMessage("Hosting local Session at " + hnh.getAddress().describe());
			rdbtnConnectToHost.setEnabled(false);
			btnHostingStart.setEnabled(false);
			btnHostingStop.setEnabled(true);
			txtHostingPort.setEnabled(false);
			lblHostingPort.setEnabled(false);
		}
		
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
	 * Builds the whole component tree. No adapter is present yet, so the handlers are wired here
	 * but do real work only after connectAdapter.
	 */
	public ControlUINetworkingWindow() {
		setAlwaysOnTop(true);
		setTitle("Hyve-3D Networking");
		setResizable(false);
		
		// With a null layout every child is placed by setBounds; setResizable(false) keeps those
		// fixed coordinates matching the window size.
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
		
		// The two radio buttons are not in a ButtonGroup; radioButtonHostOrConnectClicked and
		// setWindowToMode keep their selection consistent.
		rdbtnHostSession = new JRadioButton("Host a Session");
		rdbtnHostSession.addActionListener(new ActionListener() {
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
		// Same default port as the connect field and as the empty template used when the last
		// template is removed.
		txtHostingPort.setText("8779");
		txtHostingPort.setColumns(10);
		
		btnHostingStart = new JButton("Start");
		btnHostingStart.setBounds(204, 16, 176, 30);
		panel_connectiondata_localhost.add(btnHostingStart);
		
		// Placeholder text; the blank message queued at the end of the constructor replaces it,
		// and setWindowToMode clears it.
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
		
		// Placeholder text, cleared by setWindowToMode and later filled by the showConnection
		// helpers.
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
		btnDisconnect.setEnabled(false);
		btnDisconnect.setBounds(386, 25, 96, 29);
		panel_connectiondata_remotehost.add(btnDisconnect);
				
		panel_sessions_in_remotehost = new JPanel();
		panel_sessions_in_remotehost.setBounds(6, 169, 488, 170);
		panel_connect.add(panel_sessions_in_remotehost);
		panel_sessions_in_remotehost.setBorder(null);

        // Only row 0 and column 1 carry weight. The session list in row 0 takes all spare height,
        // and column 1 takes all spare width; attend sits in column 1 anchored EAST, so the three
        // buttons end up grouped at the right.
        GridBagLayout gbl_panel_sessions_in_remotehost = new GridBagLayout();
        gbl_panel_sessions_in_remotehost.columnWidths = new int[]{0, 0, 0, 0, 0};
        gbl_panel_sessions_in_remotehost.rowHeights = new int[]{0, 0, 0};
        gbl_panel_sessions_in_remotehost.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
        gbl_panel_sessions_in_remotehost.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		panel_sessions_in_remotehost.setLayout(gbl_panel_sessions_in_remotehost);
        // Single selection fits the attend, visualize and join handlers, which each act on
        // getSelectedValue alone.
        sessionlist = new JList();
        sessionlist.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        GridBagConstraints gbc_sessionlist = new GridBagConstraints();
        // Spanning all four columns gives the list the full width above the button row.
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
		
		// pushToCombobox replaces its model wholesale each time the templates change.
		comboBoxConnectionTemplates = new JComboBox();
		comboBoxConnectionTemplates.setBounds(170, 5, 268, 28);
		panel_connect.add(comboBoxConnectionTemplates);
		
		buttonAddConnectionTemplate = new JButton("+");
		buttonAddConnectionTemplate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addConnectionTemplate();
			}
		});
		// Starts disabled; setWindowToMode enables both template buttons in connect mode, and
		// pushToCombobox then decides on the remove button again.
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
			public void actionPerformed(ActionEvent e) {
				if(networking != null)
				{
					try
					{
						// Integer.parseInt does not trim, so text such as "8779 " with a trailing
						// space throws and the catch below reports it.
						int port = Integer.parseInt(txtPort.getText());
						String host = txtHost.getText();
						// Returns at once; success or failure arrives later through connListener.
						networking.asynchConnectToHubNode(host, port, connListener);
					}
					catch (java.lang.NumberFormatException nfe)
					{
						// A non-numeric port stops the connect attempt, and the text is shown in
						// the connection info label.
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
		
		// The equality test stops an echo: connectAdapter sets hyveName before putting the same
		// text into the field, so that change is not sent back to the application.
		textField_hyvename.addPropertyChangeListener("text", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				String txt = (String) pce.getNewValue();
				if(!hyveName.equals(txt))
				{
					hyveName = txt;
					app.setLocalSpaceName(hyveName);
				}
			}
		});
		
		// Queues a blank blue message over the placeholder text.
		showHostingMessage(" ");
	}

	/**
	 * Asks for confirmation, removes the selected entry and moves the selection one place back.
	 * Example with [A, B, C] and index 2: C is removed, index becomes 1 and B fills the fields.
	 * With index 0 the index becomes -1, so the new first entry is chosen if any remain; otherwise
	 * the fields get an empty host and port 8779. The combo box and the file are then refreshed.
	 */
	protected void removeConnectionTemplate() 
	{
		// selectedindex must point at an existing entry here, because get throws for an
		// out-of-range index.
		if(templatedata.templateEntries.isEmpty()) return;
		int result = JOptionPane.showConfirmDialog(
			this,
			"Do you really want to remove this connection address?\n"+
					templatedata.templateEntries.get(templatedata.selectedindex).toString(), 
			"Please confirm",
			JOptionPane.YES_NO_OPTION);
		
		if(result == JOptionPane.YES_OPTION)
		{
			templatedata.templateEntries.remove(templatedata.selectedindex);
			templatedata.selectedindex--;
			if(templatedata.selectedindex > -1)
			{
				useTemplateData(templatedata.templateEntries.get(templatedata.selectedindex));
			}
			else 
			if(!templatedata.templateEntries.isEmpty())
			{
				templatedata.selectedindex = 0;
				useTemplateData(templatedata.templateEntries.get(templatedata.selectedindex));
			}
			else
			{
				useTemplateData(new ConnectionTemplate("","",8779));
			}
			pushToCombobox(templatedata);
			writeConnectionTemplateData(templatedata);
		}
	}

	/**
	 * Validates the host and port fields in order: a blank port, then a non-numeric port, then a
	 * blank host. If no entry with that host and port exists yet, it asks for a title, appends the
	 * new template, selects it, rebuilds the combo box and writes the file. Example: with three
	 * entries, the new one gets index 3.
	 */
	protected void addConnectionTemplate() 
	{
		String host = txtHost.getText().trim();
		String sport = txtPort.getText().trim();
		try
		{
			// These checks throw a plain Exception whose message the final catch shows in a
			// dialog.
			if(sport.length()==0) throw new Exception("Please enter a port number!");
			int port = Integer.parseInt(sport);
			if(host.length()==0) throw new Exception("Please enter a host value!");
			if(!templatedata.hasEntryLike(host,port))
			{				
				String x = "untitled";
				String title = JOptionPane.showInputDialog(this, "Please enter a title for this new connection template.", x);
				// Cancelling the title dialog returns null and leaves the data unchanged without a
				// message.
				if(title == null) return;
				title = title.trim();
				if(title.length() == 0) throw new Exception("You have to enter a title for a connection.");
				templatedata.templateEntries.add(new ConnectionTemplate(title,host,port));
				// The new entry is last, so its index is size minus one.
				templatedata.selectedindex = templatedata.templateEntries.size()-1;
				pushToCombobox(templatedata);
				writeConnectionTemplateData(templatedata);
			}
			else
			{
				JOptionPane.showMessageDialog(this,String.format("There is already a connection template for %s:%d.",host,port),"Alert",JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (NumberFormatException e)
		{
			// NumberFormatException is a subclass of Exception, so this catch has to come before
			// the general one to give the port-specific message.
			JOptionPane.showMessageDialog(this,"Unable tp parse port number ("+sport+").","Alert",JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this,String.format(e.getLocalizedMessage()),"Alert",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Parses the hosting port and asks the adapter to create a host. Only when createHost reports
	 * success is the application's local session shared, with the flag passed as false. The host's
	 * address or error is reported through hostingListener.
	 */
	protected void startHostingButtonWasClicked() 
	{
		if(networking != null)
		{
			try
			{
				int port = Integer.parseInt(txtHostingPort.getText());
				boolean success = networking.createHost(port,hostingListener);
				if(success){
					UUID sid = app.getLocalSessionId();
					boolean mustbeConnected = false;
					networking.shareSession(sid,mustbeConnected);
				}
			}
			catch (java.lang.NumberFormatException e)
			{
				showHostingError("No valid Port number!");
			}
		}
	}

	protected void disconnectButtonClicked() {
		if(networking!=null)
		{
			// Passes the same listener that was used for connecting.
			networking.disconnectFromHubNode(connListener);
		}
	}

	/**
	 * Reachable only through Stop, which starts disabled and is enabled by onHostCreated.
	 */
	protected void stopHostingButtonClicked() {
		networking.closeHost(hostingListener);
	}
	
	/**
	 * undefined is the state connectAdapter sets: neither radio is selected and both control
	 * groups are disabled.
	 */
	public static enum WindowMode
	{
		hosting,
		connecting,
		undefined
	}
	
	/**
	 * Each click toggles a JRadioButton by itself. A click on the radio of the mode already active
	 * therefore unchecks it. In that case the mode check returns false, the mode equals
	 * currentWindowMode, and the radio is checked again. Example: in connecting mode, clicking
	 * "Connect to a host" leaves it checked.
	 */
	protected void radioButtonHostOrConnectClicked(JRadioButton which) 
	{
		if (which.equals(rdbtnConnectToHost)) 
		{
			WindowMode newMode = WindowMode.connecting;
			if(modeIsPossibleAndUserReallyWantsToChange(newMode))
			{
				setWindowToMode(newMode);
			}
			else
			if(newMode.equals(currentWindowMode))
			{
				rdbtnConnectToHost.setSelected(true);
			}
		}
		else
		if(which.equals(rdbtnHostSession)) 
		{
			WindowMode newMode = WindowMode.hosting;
			if(modeIsPossibleAndUserReallyWantsToChange(newMode))
			{
				setWindowToMode(newMode);
			}
			else
			if(newMode.equals(currentWindowMode))
			{
				rdbtnHostSession.setSelected(true);
			}
		}
	}
	
	/**
	 * The switch has only a default branch, so every mode takes the same path. Each group of
	 * components is enabled only when the mode matches it; undefined matches neither group, so
	 * both end up disabled. The four connect actions and Stop always start disabled and are turned
	 * on later by the listener callbacks. Both info labels are cleared.
	 */
	private void setWindowToMode(WindowMode mode) {
		switch (mode) 
		{
		default: {
			currentWindowMode = mode;
			
			boolean enableInHostingMode = WindowMode.hosting.equals(mode);
			boolean enableInConnectMode = WindowMode.connecting.equals(mode);
			rdbtnHostSession.setSelected(enableInHostingMode);
			rdbtnConnectToHost.setSelected(enableInConnectMode);
			lblHostingPort.setEnabled(enableInHostingMode);
			
			JComponent[] hostingComponents_enabledInMode = { 
					panel_connectiondata_localhost, 
					lblHostingPort,
					txtHostingPort,
					btnHostingStart,
					lblHostingInfo
			};

			JComponent[] hostingComponents_disabledAtBeginOfMode = {
					btnHostingStop
			};
			
			JComponent[] connectComponents_enabledInMode = {  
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
					buttonRemoveConnectionTemplate
			};
			
			JComponent[] connectComponents_disabledAtBeginOfMode = {  
					btnDisconnect,
					btnAttend,
					btnVisualize,
					btnJoin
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
			
			lblHostingInfo.setText("");
			lblConnectionInfo.setText("");
			break;
		}
		}
	}
	
	/**
	 * Refuses only a switch to the mode already active; any other request is allowed and logged to
	 * standard output.
	 */
	private boolean modeIsPossibleAndUserReallyWantsToChange(WindowMode mode) {
		if(mode.equals(currentWindowMode))
		{
			return false;
		}
		System.out.println("modeIsPossibleAndUserReallyWantsToChange returns true");
		return true;
	}

	protected void joinSelected() {
		// getSelectedValue is null when nothing is selected, which makes the call a no-op. The
		// cast expects the list model to hold SessionInfo items.
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i!=null)
		{
			app.joinSession(i.id);
		}
	}

	protected void visualizeSelected() {
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i!=null)
		{
			app.visualizeSession(i.id);
		}
	}

	/**
	 * Holds the one pending reselect timer, or null when none is waiting.
	 */
	Timer attendtimer;
	private JPanel panel_name;
	private JLabel lblNewLabel;
	private JLabel lblConnectionInfo;
	private JRadioButton rdbtnHostSession;
	private JRadioButton rdbtnConnectToHost;
	private JLabel lblHostingPort;
	private JButton btnHostingStart;
	private JButton btnHostingStop;
	private JLabel lblHostingInfo;
	private JButton btnDisconnect;
	private JLabel lblAvailablesessions;
	private JComboBox comboBoxConnectionTemplates;
	/**
	 * In-memory templates and selected index, shared by the combo box, the add and remove handlers
	 * and useTemplateData. populateConnecionTemplates loads it, and writeConnectionTemplateData
	 * saves it.
	 */
	private ConnectionTemplateData templatedata;
	private JButton buttonAddConnectionTemplate;
	private JButton buttonRemoveConnectionTemplate;

	
	/**
	 * Remembers the selection, replaces any pending timer with a new one-second timer, and then
	 * asks the application to sync the session. When the timer fires on the event dispatch thread,
	 * it searches the list's current model for an item whose id matches the remembered session,
	 * selects it and scrolls to it. The timer then stops itself, so it runs only once.
	 */
	private void attendSelectedSession() {
		SessionInfo i = (SessionInfo) sessionlist.getSelectedValue();
		if(i!=null)
		{
			lastSelected = i;
			if(attendtimer!=null) 
			{
				attendtimer.stop();
				attendtimer = null;
			}
			attendtimer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The model is read when the timer fires rather than captured earlier, and
					// items are matched by id, so the reselect still works if the list received a
					// new model in the meantime.
					ListModel mdl = sessionlist.getModel();
					for(int i = 0 ; i < mdl.getSize() ; i++)
					{
						SessionInfo item = (SessionInfo) mdl.getElementAt(i);
						if(item.id.equals(lastSelected.id))
						{
							sessionlist.setSelectedValue(item, true);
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
	 * Each show helper queues its label change through invokeLater, so callers on any thread end
	 * up updating the label on the event dispatch thread. Errors are red and messages are blue.
	 */
	protected void showHostingError(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {lblHostingInfo.setText(msg);
				lblHostingInfo.setForeground(Color.RED);
			}
		});
	}
	protected void showHostingMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				lblHostingInfo.setText(msg);
				lblHostingInfo.setForeground(Color.BLUE);
			}
		});
	}
	
	protected void showConnectionError(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {lblConnectionInfo.setText(msg);
				lblConnectionInfo.setForeground(Color.RED);
			}
		});
	}
	protected void showConnectionMessage(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				lblConnectionInfo.setText(msg);
				lblConnectionInfo.setForeground(Color.BLUE);
			}
		});
	}
	

	/**
	 * Sets both adapters, loads the displayed name, puts the window into undefined mode and loads
	 * the templates. app is assigned before it is read, and hyveName is set before the field text,
	 * so the text listener finds no change to forward.
	 */
	public void connectAdapter(HyveNetworkingAdapter n,HyveApplicationAdapter ad) 
	{
		networking = n;
		app = ad;
		hyveName = app.getLocalSpaceName();
		textField_hyvename.setText(hyveName);
		setWindowToMode(WindowMode.undefined);
		populateConnecionTemplates();
	}
	
	/**
	 * Fixed copy of the template list and selected index, taken when the model is built.
	 * setSelectedItem maps the item to its index through indexOf, which gives -1 for an item not
	 * in the list. The combo box sees template changes because pushToCombobox installs a new model
	 * each time.
	 */
	class ConnectionTemplateModel implements ComboBoxModel{

		private List<ConnectionTemplate> list = new ArrayList<>();
		private Set<ListDataListener> listeners = new HashSet<>();
		private int selectedIndex = -1;
		
		public ConnectionTemplateModel(ConnectionTemplateData templatedata) {
			list.addAll(templatedata.getTemplates());
			selectedIndex = templatedata.selectedindex;
		}
		@Override
		public void removeListDataListener(ListDataListener l) {
			listeners .remove(l);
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
			selectedIndex = list.indexOf(item);
		}
		@Override
		public Object getSelectedItem() {
			// Returns null when the index is -1 or past the end, instead of throwing.
			return selectedIndex > -1 && selectedIndex < list.size() ? list.get(selectedIndex) : null;
		}
	}


	private void pushToCombobox(ConnectionTemplateData templatedata) {
		ConnectionTemplateModel connectionTemplateModel = new ConnectionTemplateModel(templatedata);
        comboBoxConnectionTemplates .setModel(connectionTemplateModel);
        // Remove is enabled only when there is at least one entry to remove.
        buttonRemoveConnectionTemplate.setEnabled(!templatedata.templateEntries.isEmpty());
	}
	/**
	 * Loads the template data, shows it, and copies the selected entry into the host and port
	 * fields if an entry is selected. It then listens for selection changes. JComboBox also fires
	 * DESELECTED for the item that was selected before, so only SELECTED events are acted on.
	 */
	private void populateConnecionTemplates() {
		templatedata = getConnectionTemplateData();
		pushToCombobox(templatedata);
		if(templatedata.selectedindex > -1)
		{
			useTemplateData( templatedata.getTemplates().get(templatedata.selectedindex) );
		}
		comboBoxConnectionTemplates.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if(ie.getSource() == comboBoxConnectionTemplates && ie.getStateChange()==ItemEvent.SELECTED)
				{
					Object selected = ie.getItem();
					if(selected instanceof ConnectionTemplate)
					{
						ConnectionTemplate ctd = (ConnectionTemplate) selected;
						useTemplateData(ctd);
					}
				}
			}
		});
	}
	
	/**
	 * Copies host and port into the text fields and records the template's index as the selection.
	 * templatedata must already be loaded, because it is written here.
	 */
	protected void useTemplateData(ConnectionTemplate ct) {
		txtHost.setText(ct.getHost() .trim());
		txtPort.setText(String.valueOf(ct.getPort()) .trim());
		templatedata.selectedindex = templatedata.getIndexOf(ct);
	}

	private ConnectionTemplateData getConnectionTemplateData() {
		ConnectionTemplateData d = readConnectionTemplateData();
		return d;
	}

	/**
	 * Write failures are printed and shown to the user; the file can fall behind the data in
	 * memory.
	 */
	private void writeConnectionTemplateData(ConnectionTemplateData d) {
		// Serializes the data to JSON and replaces the file's whole content with it as UTF-8.
		try {
			String data = ConnectionTemplateData.toJSONString(d);
			FileUtils.write(templateFile, data,Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Unable to save connection templates to " + templateFile.getAbsolutePath() + ".\n" + e.getLocalizedMessage(),
					"Alert", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * A relative path, resolved against the process's working directory.
	 */
	private File templateFile = new File("connectiontemplates.conf");
	private ConnectionTemplateData readConnectionTemplateData() 
	{
		// A failed read also writes the default data over whatever was in the file.
		ConnectionTemplateData d = null;
		
		try{
			String json = FileUtils.readFileToString(templateFile, Charset.forName("UTF-8"));
			d = ConnectionTemplateData.fromJSONString(json);
		}catch(Exception e)
		{
			// unreadable or missing file: fall back to defaults and persist them
			d = ConnectionTemplateData.Default;
			writeConnectionTemplateData(d);
		}
		return d;
	}

	/**
	 * Outside code reaches the session list through this method; the attend timer works with
	 * whatever model the list holds when the timer fires.
	 */
	public JList getSessionList() {
		return sessionlist;
	}

	public JTextPane getInterConnectivityTextField() {
		return textPane;
	}
}
