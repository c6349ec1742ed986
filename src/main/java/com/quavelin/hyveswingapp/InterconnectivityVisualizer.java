/*
 * Keeps a text pane and a session list in step with an InterconnectivityDataModel. The constructor
 * replays every existing entity through onDataAdded and then registers as observer. Additions,
 * removals and property changes of any tracked entity all call update, which rebuilds the whole
 * text and session list from the local dataList and hands both to the Swing event thread via
 * invokeLater.
 */
package com.quavelin.hyveswingapp;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.domainobjects.HubNodeInfo;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.InterconnectivityDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class InterconnectivityVisualizer implements DataModelObserver, PropertyChangeListener {
	private List<HyveData> dataList;

	private InterconnectivityDataModel dataModel;
	private JTextPane textfield;

	private JList sessionList;
	private HyveApplication app;

	public InterconnectivityVisualizer(InterconnectivityDataModel interConnectivityDataModel, JTextPane interConnectivityTextField, JList sessionList, HyveApplication app) {
		this.dataList = new ArrayList<>();
		this.app = app;
		this.textfield = interConnectivityTextField;
		this.dataModel = interConnectivityDataModel;
		this.sessionList = sessionList;
		
		// initialize by adding all current entities
		for (HyveData d: this.dataModel.getEntities()) {
			onDataAdded(d.getKey(), d);
		}
		
		this.dataModel.addObserver(this);
	}

	
	@Override
	public void onDataAdded(DataModelKey key, HyveData data) {
		this.dataList.add(data);
		data.addPropertyChangeListener(this);
		update();
	}

	private void update() {
		String txt = ("");
		List<SessionInfo> sinfo = new ArrayList<>();
		// Iterates over a snapshot so the loop is unaffected if dataList changes while the text is
		// being built.
		ArrayList<HyveData> dataListCopy = new ArrayList<>(this.dataList);
		for (HyveData d : dataListCopy) {
			if (d instanceof HubNodeInfo) {
				HubNodeInfo info = (HubNodeInfo) d;
				String sn = ("");
				for (SessionInfo s : info.getSession()) {
					sn+= ("  " + s.toString() + "\n");
					// A session is offered for selection only if its node is not this
					// application's own hub node and its id is not the local session id; sessions
					// of the own node still appear in the text.
					if (!info.getId().equals(this.app.getNetworking().getHubNode().getId()) && !s.id.equals(this.app.getLocalSessionId())) {
						sinfo.add(s);
					}
				}
				txt+= (String.format("Node: %s - %s\n  Sessions\n%s\n", info.getDescriptiveName(), info.getId().toString(), sn));
			} else {
				txt+= (d.toString() + "\n\n");
			}
		}
		
		setText(txt);
		setAvailableSessions(sinfo);
	}

	private void setAvailableSessions(List<SessionInfo> sinfo) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// A new model replaces the old one instead of being edited, so each update shows
				// only the latest session set.
				DefaultListModel listModel = new DefaultListModel<SessionInfo>();
				for (SessionInfo si: sinfo) {
					listModel.addElement(si);
				}
				  sessionList.setModel(listModel);
			}
		});
		
	}

	@Override
	public void onDataRemoved(DataModelKey key, HyveData data) {
		// The listener is detached before the entry is dropped so later changes to that data no
		// longer trigger updates.
		data.removePropertyChangeListener(this);
		this.dataList.remove(data);
		update();
	}

	private void setText(String txt) {
		// execute on swing thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (textfield == null) {
	        		System.out.println("WARNING! - textfield was null");
	        	} else {
	        		textfield.setText(txt);
	        	}
	        	
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		System.out.println(evt);
		update();
	}
}
