/*
 * Builds a Swing test frame whose left side stacks an action panel over a data table and whose
 * right side holds a Canvas wired to the application's test stroke creation adapter. Buttons and
 * checkboxes forward to the HyveApplication, its HyveNetworking and the local Hyve, all three
 * captured once in the constructor and shared by every listener. Text fields are read only when a
 * button is clicked, so their current contents decide which port or host each action uses. An
 * inner adapter keeps the session combo box in step with the application's session repository and
 * turns a selection into showing that session and, optionally, joining it.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.SessionDescriptor;
import com.quavelin.hyve3d.network.interconnection.SessionRepository;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.utils.logging.MessageBox;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.UUID;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/** 
 * Dump class containing all kinds of gui-elements to test
 * networking facilities of HyVE-Framework.
 * Not golden-sample code.
 */
public class XUIWindow extends JFrame {
	private Canvas canvas;
	private static final long serialVersionUID = 378242457210838306L;
	private JTable table;
	private final Hyve hyve;
	private JLabel lblSession;
	/**
	 * Created with the field, so the table built in the constructor and getTableModel hand out the
	 * same model instance.
	 */
	private HyveDataTableModel tableModel = new HyveDataTableModel();
	private JTextField txthost;
	private JTextField txtPort;

	/**
	 * Taken from the app at construction; the share, join-selected and UDP handlers instead call
	 * app.getNetworking() again at click time.
	 */
	protected HyveNetworking networking;

	private JButton btnSynchsession;

	private HyveApplication app;

	private JButton btnCreatehost;

	private JTextField txtMyPort;

	private JTextPane textPane;

	/**
	 * Shown with one selectable entry at a time; the join handler casts entries to SessionInfo, so
	 * whatever fills this list must put SessionInfo objects in it.
	 */
	private JList sessionList;

	private JPanel localSessionPanel;

	private JLabel lblLocalSession;

	private JPanel remoteSessionsPanel;

	private JLabel lblJoinableSessions;

	private JButton btnJoinSelected;

	private JComboBox comboBoxSessions;

	/**
	 * Kept so the adapter, which registers itself as a repository observer, stays reachable from
	 * the frame.
	 */
	private SessionRepoComboBoxAdapter sessionRepoAdapter;

	private JButton btnLetHyveJoin;

	private JCheckBox chckbxUseUdp;

	private JCheckBox chckbxAutoJoin;

	/**
	 * Create the frame.
	 */
	public XUIWindow(HyveApplication app) {
		this.app = app;
		this.hyve = app.getLocalHyve();
		this.networking = app.getNetworking();

		JSplitPane splitPaneMain = new JSplitPane();
		// The left side receives 30% of any extra width when the frame is resized, and the canvas
		// receives the rest.
		splitPaneMain.setResizeWeight(0.3);
		getContentPane().add(splitPaneMain, BorderLayout.CENTER);

		JSplitPane splitPaneLeftSide = new JSplitPane();
		// Extra height is split evenly between the action panel and the table.
		splitPaneLeftSide.setResizeWeight(0.5);
		splitPaneLeftSide.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPaneMain.setLeftComponent(splitPaneLeftSide);

		// buttons for functionality and system checks
		JPanel panelActions = new JPanel();
		splitPaneLeftSide.setTopComponent(panelActions);
		// data-table to monitor the canvas
		{
			table = new JTable(tableModel);
			splitPaneLeftSide.setBottomComponent(table);
		}
		{
			canvas = new Canvas();
			canvas.connectStrokeCreationAdapter(app.getTestStrokeCreationAdapter());
			splitPaneMain.setRightComponent(canvas);
			// A null layout means any child added to the canvas keeps its own bounds instead of
			// being arranged.
			canvas.setLayout(null);
		}
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[] {155, 0};
		// Thirteen entries match the twelve rows used below plus the trailing entry; row 0 has a
		// 29 pixel minimum.
		gbl_panelActions.rowHeights = new int[] {29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelActions.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		// Rows 0, 6, 8 and 9 have weight 1.0, so extra height goes to the local session panel, the
		// remote sessions panel, the visualized panel and the text pane; row 10 holds nothing, and
		// the last button sits in row 11.
		gbl_panelActions.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 0.0, Double.MIN_VALUE };
		panelActions.setLayout(gbl_panelActions);

		{
			localSessionPanel = new JPanel();
			GridBagConstraints gbc_localSessionPanel = new GridBagConstraints();
			gbc_localSessionPanel.insets = new Insets(0, 0, 5, 0);
			gbc_localSessionPanel.fill = GridBagConstraints.BOTH;
			gbc_localSessionPanel.gridx = 0;
			gbc_localSessionPanel.gridy = 0;
			panelActions.add(localSessionPanel, gbc_localSessionPanel);
			GridBagLayout gbl_localSessionPanel = new GridBagLayout();
			gbl_localSessionPanel.columnWidths = new int[]{0, 0, 0};
			gbl_localSessionPanel.rowHeights = new int[]{0, 0, 0, 0};
			gbl_localSessionPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
			gbl_localSessionPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			localSessionPanel.setLayout(gbl_localSessionPanel);

			{
				lblLocalSession = new JLabel("local Session:");
				GridBagConstraints gbc_lblLocalSession = new GridBagConstraints();
				gbc_lblLocalSession.insets = new Insets(0, 0, 5, 5);
				gbc_lblLocalSession.gridx = 0;
				gbc_lblLocalSession.gridy = 0;
				localSessionPanel.add(lblLocalSession, gbc_lblLocalSession);
			}

			// The placeholder text stays until some other code sets this label, which
			// getSessionLabel exposes.
			lblSession = new JLabel("<session-id>");
			lblSession.setHorizontalAlignment(SwingConstants.CENTER);
			GridBagConstraints gbc_lblSession = new GridBagConstraints();
			gbc_lblSession.insets = new Insets(0, 0, 5, 0);
			gbc_lblSession.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblSession.gridx = 1;
			gbc_lblSession.gridy = 0;
			localSessionPanel.add(lblSession, gbc_lblSession);

			btnSynchsession = new JButton("share Session");
			GridBagConstraints gbc_btnSynchsession = new GridBagConstraints();
			gbc_btnSynchsession.insets = new Insets(0, 0, 5, 0);
			gbc_btnSynchsession.gridx = 1;
			gbc_btnSynchsession.gridy = 1;
			localSessionPanel.add(btnSynchsession, gbc_btnSynchsession);
			{
				btnLetHyveJoin = new JButton("let hyve join visualized session");
				btnLetHyveJoin.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						XUIWindow.this.app.letHyveJoinSession();
					}
				});
				GridBagConstraints gbc_btnLetHyveJoin = new GridBagConstraints();
				gbc_btnLetHyveJoin.gridx = 1;
				gbc_btnLetHyveJoin.gridy = 2;
				localSessionPanel.add(btnLetHyveJoin, gbc_btnLetHyveJoin);
			}
			btnSynchsession.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The label text must be a UUID in text form; the placeholder or any other
					// text makes UUID.fromString throw IllegalArgumentException, which this
					// handler does not catch.
					UUID sid = UUID.fromString(lblSession.getText().trim());
					// Passed as true on every click; this handler offers no way to share without
					// it.
					boolean hostFirst = true;
					XUIWindow.this.app.getNetworking().shareSession(sid, hostFirst);
				}
			});
		}

		txtMyPort = new JTextField();
		// Default hosting port; setPorts can overwrite it, and the value is read only when
		// createHost is clicked.
		txtMyPort.setText("44440");
		GridBagConstraints gbc_txtMyPort = new GridBagConstraints();
		gbc_txtMyPort.insets = new Insets(0, 0, 5, 0);
		gbc_txtMyPort.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtMyPort.gridx = 0;
		gbc_txtMyPort.gridy = 1;
		panelActions.add(txtMyPort, gbc_txtMyPort);
		txtMyPort.setColumns(10);
		
		btnCreatehost = new JButton("createHost");
		btnCreatehost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Parsed inside the try, so non-numeric text is caught and shown like any error
				// from createHost itself.
				try {
					int port = Integer.parseInt(txtMyPort.getText().trim());
					// The call returns before the outcome is known; failures are reported through
					// onHostCreationFailed, while the created and shutdown callbacks do nothing
					// here.
					networking.createHost(port, new HyveNetworking.HostingEstablishListener() {
						@Override
						public void onHostCreationFailed(Exception e) {
							e.printStackTrace();
							MessageBox.show("host creation failed: " + e.getLocalizedMessage());
						}
						@Override
						public void onHostCreated(HubNodeHost hnh) {
						}
						@Override
						public void onHostShutdown() {							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.show(e.getLocalizedMessage());
				}
			}
		});
		GridBagConstraints gbc_btnCreatehost = new GridBagConstraints();
		gbc_btnCreatehost.insets = new Insets(0, 0, 5, 0);
		gbc_btnCreatehost.gridx = 0;
		gbc_btnCreatehost.gridy = 2;
		panelActions.add(btnCreatehost, gbc_btnCreatehost);

		txthost = new JTextField();
		txthost.setText("localhost");
		GridBagConstraints gbc_txthost = new GridBagConstraints();
		gbc_txthost.insets = new Insets(0, 0, 5, 0);
		gbc_txthost.fill = GridBagConstraints.HORIZONTAL;
		gbc_txthost.gridx = 0;
		gbc_txthost.gridy = 3;
		panelActions.add(txthost, gbc_txthost);
		txthost.setColumns(10);
		
		JButton btnConnect = new JButton("connect");
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					String host = txthost.getText().trim();
					// txtPort is assigned later in this constructor, which works because the field
					// is dereferenced only when the button is clicked; with the default text
					// "44441" the port is 44441.
					int port = Integer.parseInt(txtPort.getText().trim());
					// The connection is attempted asynchronously; its failure is shown in a
					// message box, while success and loss are only printed to standard output.
					networking.asynchConnectToHubNode(
							host, 
							port, 
							new HyveNetworking.ConnectionEstablishListener() {
								@Override
								public void onConnectionFailed(String message, String details) {
									MessageBox.show(message + "\n" + details);
								}
								@Override
								public void onConnectionEstablished(HubNodeAddress targetHubNodeAdress) {
									System.out.println("onConnectionEstablished:" + targetHubNodeAdress.describe());
								}
								@Override
								public void onConnectionLost(HubConnection removed) {
									System.out.println("onConnectionLost:" + removed);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		txtPort = new JTextField();
		txtPort.setText("44441");
		GridBagConstraints gbc_txtPort = new GridBagConstraints();
		gbc_txtPort.insets = new Insets(0, 0, 5, 0);
		gbc_txtPort.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPort.gridx = 0;
		gbc_txtPort.gridy = 4;
		panelActions.add(txtPort, gbc_txtPort);
		txtPort.setColumns(10);
		GridBagConstraints gbc_btnConnect = new GridBagConstraints();
		gbc_btnConnect.insets = new Insets(0, 0, 5, 0);
		gbc_btnConnect.gridx = 0;
		gbc_btnConnect.gridy = 5;
		panelActions.add(btnConnect, gbc_btnConnect);

		{
			remoteSessionsPanel = new JPanel();
			GridBagConstraints gbc_remoteSessionsPanel = new GridBagConstraints();
			gbc_remoteSessionsPanel.insets = new Insets(0, 0, 5, 0);
			gbc_remoteSessionsPanel.fill = GridBagConstraints.BOTH;
			gbc_remoteSessionsPanel.gridx = 0;
			gbc_remoteSessionsPanel.gridy = 6;
			panelActions.add(remoteSessionsPanel, gbc_remoteSessionsPanel);
			GridBagLayout gbl_remoteSessionsPanel = new GridBagLayout();
			gbl_remoteSessionsPanel.columnWidths = new int[]{0, 0, 0};
			gbl_remoteSessionsPanel.rowHeights = new int[]{0, 0, 0, 0};
			// The first column takes all extra width, so the label and join button stay left while
			// the list, spanning both columns, stretches.
			gbl_remoteSessionsPanel.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
			gbl_remoteSessionsPanel.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
			remoteSessionsPanel.setLayout(gbl_remoteSessionsPanel);

			{
				lblJoinableSessions = new JLabel("available Sessions in Network");
				GridBagConstraints gbc_lblJoinableSessions = new GridBagConstraints();
				gbc_lblJoinableSessions.insets = new Insets(0, 0, 5, 5);
				gbc_lblJoinableSessions.gridx = 0;
				gbc_lblJoinableSessions.gridy = 0;
				remoteSessionsPanel.add(lblJoinableSessions, gbc_lblJoinableSessions);
			}
			{
				sessionList = new JList();
				GridBagConstraints gbc_sessionList = new GridBagConstraints();
				gbc_sessionList.gridwidth = 2;
				gbc_sessionList.fill = GridBagConstraints.BOTH;
				gbc_sessionList.insets = new Insets(0, 0, 5, 0);
				gbc_sessionList.gridx = 0;
				gbc_sessionList.gridy = 1;
				remoteSessionsPanel.add(sessionList, gbc_sessionList);
				sessionList.setVisibleRowCount(4);
				sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}
			{
				btnJoinSelected = new JButton("join selected");
				btnJoinSelected.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Returns null when nothing is selected, in which case no join is
						// attempted.
						SessionInfo i = (SessionInfo)sessionList.getSelectedValue();
						if (i != null) {
							try {
								// Joins by the selected entry's id; any exception thrown is shown
								// as its localized message.
								XUIWindow.this.app.getNetworking().synchWithRemoteSession(i.id);
							} catch (Exception e) {
								MessageBox.show(e.getLocalizedMessage());
							}							
						}
						// Cleared on every click, whether or not a join was attempted, so each
						// join needs a new selection.
						sessionList.clearSelection();
					}
				});
				GridBagConstraints gbc_btnJoinSelected = new GridBagConstraints();
				gbc_btnJoinSelected.insets = new Insets(0, 0, 0, 5);
				gbc_btnJoinSelected.gridx = 0;
				gbc_btnJoinSelected.gridy = 2;
				remoteSessionsPanel.add(btnJoinSelected, gbc_btnJoinSelected);
			}
		}
		{
			chckbxUseUdp = new JCheckBox("use UDP");
			// Set before the listener is attached, so this starting value is not pushed to the hub
			// node; only later toggles call setUseUDP.
			chckbxUseUdp.setSelected(true);
			chckbxUseUdp.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
	                if (e.getSource() == chckbxUseUdp) {
	                	boolean useUDP = chckbxUseUdp.isSelected();
	                	// Looks up the hub node on every toggle rather than caching it, so the
	                	// current networking instance's node receives the flag.
	                	XUIWindow.this.app.getNetworking().getHubNode().setUseUDP(useUDP);
	                }
				}
			});
			GridBagConstraints gbc_chckbxUseUdp = new GridBagConstraints();
			gbc_chckbxUseUdp.insets = new Insets(0, 0, 5, 0);
			gbc_chckbxUseUdp.gridx = 0;
			gbc_chckbxUseUdp.gridy = 7;
			panelActions.add(chckbxUseUdp, gbc_chckbxUseUdp);
		}
		{
			JPanel panel = new JPanel();
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(0, 0, 5, 0);
			gbc_panel.fill = GridBagConstraints.VERTICAL;
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 8;
			panelActions.add(panel, gbc_panel);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{67, 52, 0};
			gbl_panel.rowHeights = new int[]{27, 0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			{
				JLabel lblVisualized = new JLabel("visualized:");
				GridBagConstraints gbc_lblVisualized = new GridBagConstraints();
				gbc_lblVisualized.anchor = GridBagConstraints.WEST;
				gbc_lblVisualized.insets = new Insets(0, 0, 5, 5);
				gbc_lblVisualized.gridx = 0;
				gbc_lblVisualized.gridy = 0;
				panel.add(lblVisualized, gbc_lblVisualized);
			}
			{
				comboBoxSessions = new JComboBox();
				GridBagConstraints gbc_comboBoxSessions = new GridBagConstraints();
				gbc_comboBoxSessions.fill = GridBagConstraints.HORIZONTAL;
				gbc_comboBoxSessions.anchor = GridBagConstraints.NORTH;
				gbc_comboBoxSessions.insets = new Insets(0, 0, 5, 0);
				gbc_comboBoxSessions.gridx = 1;
				gbc_comboBoxSessions.gridy = 0;
				panel.add(comboBoxSessions, gbc_comboBoxSessions);
			}
			
			// Needs comboBoxSessions already created, because the adapter fills its model
			// immediately and attaches itself as the box's item listener.
			sessionRepoAdapter = new SessionRepoComboBoxAdapter(comboBoxSessions, this.app.getSessionRepository());
			
			{
				chckbxAutoJoin = new JCheckBox("local hyve auto joins visualized");
				// Read by the adapter at each combo box selection, so toggling it affects only
				// later selections.
				chckbxAutoJoin.setSelected(true);
				GridBagConstraints gbc_chckbxAutoJoin = new GridBagConstraints();
				gbc_chckbxAutoJoin.anchor = GridBagConstraints.WEST;
				gbc_chckbxAutoJoin.gridx = 1;
				gbc_chckbxAutoJoin.gridy = 1;
				panel.add(chckbxAutoJoin, gbc_chckbxAutoJoin);
			}
		}
		
		textPane = new JTextPane();
		// A 9 point font keeps connectivity text compact in the narrow left column.
		textPane.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		GridBagConstraints gbc_textPane = new GridBagConstraints();
		gbc_textPane.insets = new Insets(0, 0, 5, 0);
		gbc_textPane.fill = GridBagConstraints.BOTH;
		gbc_textPane.gridx = 0;
		gbc_textPane.gridy = 9;
		panelActions.add(textPane, gbc_textPane);
		
		JButton btnNewButton = new JButton("New DrawingArea");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts on the local Hyve captured at construction, not on whatever session the
				// combo box currently shows.
				hyve.createNewDrawingAreaAndAddToSession();
			}
		});
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnNewButton.gridx = 0;
		gbc_btnNewButton.gridy = 11;
		panelActions.add(btnNewButton, gbc_btnNewButton);
	}
	
	/**
	 * Observes the session repository to rebuild the combo box's entries and listens to the combo
	 * box to react to user selections, bridging repository changes and the application's
	 * showSession and letHyveJoinSession.
	 */
	private class SessionRepoComboBoxAdapter implements SessionRepository.SessionRepositoryObserver, ItemListener {
		private JComboBox sessionComboBox;
		private SessionRepository sessionRepository;
		
		public SessionRepoComboBoxAdapter(JComboBox sessionComboBox, SessionRepository sessionRepository) {
			this.sessionComboBox = sessionComboBox;
			this.sessionRepository = sessionRepository;
			// Registers before the first update so a repository change cannot fall between reading
			// the sessions and observing them.
			sessionRepository.addObserver(this);
			update();
			// Attached only after the first update(), so filling the box at construction does not
			// reach itemStateChanged, which reads chckbxAutoJoin; that checkbox is assigned later
			// in the XUIWindow constructor.
			this.sessionComboBox.addItemListener(this);
		}
		private void update() {
			List<SessionDescriptor> sessions = sessionRepository.getKnownAvailableSessions();
			// A fresh model replaces the old one on every change instead of editing entries in
			// place; an empty repository leaves the box empty.
			DefaultComboBoxModel mdl = new DefaultComboBoxModel();
			for (SessionDescriptor sd : sessions) {
				// Entries are stored as UUID strings, which itemStateChanged parses back with
				// UUID.fromString, so the two must stay in the same format.
				mdl.addElement(new String(sd.sessionId.toString()));
			}
			sessionComboBox.setModel(mdl);
		}
		@Override
		public void onAvailableSessionsChanged(SessionRepository repo) {
			// Ignores notifications from any repository other than the one this adapter was built
			// with.
			if (sessionRepository == repo) {
				update();
			}			
		}
		@Override
		public void itemStateChanged(ItemEvent ie) {
            // Swing reports a selection change as a DESELECTED and a SELECTED event; only SELECTED
            // is handled, so each new choice acts once.
            if (ie.getSource() == sessionComboBox && ie.getStateChange() == ItemEvent.SELECTED) {
            	String selected = (String)ie.getItem();
            	// Shows the chosen session first, and only then, if auto join is ticked, lets the
            	// local hyve join it, so the join applies to the session just shown.
            	app.showSession(UUID.fromString(selected));
            	if (chckbxAutoJoin.isSelected()) {
                	app.letHyveJoinSession();
            	}
            }
		}
	}
	
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * The text placed in this label is what the share button later parses as the session UUID.
	 */
	public JLabel getSessionLabel() {
		return lblSession;
	}

	public HyveDataTableModel getTableModel() {
		return tableModel;
	}

	public JList getSessionList() {
		return sessionList;
	}
	
	/**
	 * Returns the small-font text pane placed in row 9 of the action panel.
	 */
	public JTextPane getInterConnectivityTextField() {
		return textPane;
	}

	/**
	 * Overwrites both port fields; the new values take effect the next time createHost or connect
	 * is clicked.
	 */
	public void setPorts(int hostport, int connectport) {
		txtMyPort.setText(String.valueOf(hostport));
		txtPort.setText(String.valueOf(connectport));
	}

	/**
	 * Entries in this box are UUID strings, and the adapter replaces its model whenever the
	 * repository changes.
	 */
	public JComboBox getSessionComboBox() {
		return this.comboBoxSessions;
	}
}
