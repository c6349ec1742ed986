/*
 * Mirrors an interconnectivity data model into a text field and a list of joinable sessions. The
 * constructor feeds each existing entity through onDataAdded before registering as observer, and
 * each tracked entity is also listened to for property changes. Any addition, removal or property
 * change rebuilds both outputs from scratch in update.
 */
package com.quavelin.ihyve3d.hyveclient;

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

public class InterconnectivitySessionObserver implements DataModelObserver, PropertyChangeListener {

    /**
     * Minimal sinks that let the observer drive any UI component accepting text or a session list.
     */
    public interface TextField {
        void setText(String text);
    }
    public interface SessionList {
        void setAvailableSessions(List<SessionInfo> sessions);
    }
    /**
     * Entities currently tracked; each has this observer attached as property listener until it is
     * removed.
     */
    private List<HyveData> dataList = new ArrayList<>();
    private InterconnectivityDataModel dataModel ;
    private TextField textfield;
    private SessionList sessionList;
    private HyveApplication app;

    public InterconnectivitySessionObserver(
            InterconnectivityDataModel interConnectivityDataModel,
            TextField interConnectivityTextField,
            SessionList sessionList,
            HyveApplication app){
        this.app = app;
        this.textfield = interConnectivityTextField;
        this.dataModel = interConnectivityDataModel;
        this.sessionList = sessionList;
        // Existing entities are seeded before addObserver, so each is known without waiting for an
        // add event.
        for ( var d: this.dataModel.getEntities()) {
            onDataAdded(d.getKey(), d);
        }
        this.dataModel.addObserver(this);
    }

    @Override
    public void onDataAdded(DataModelKey key, HyveData data) {
        dataList.add(data);
        data.addPropertyChangeListener(this);
        update();
    }

    private void update(){
        String txt = "";

        List<SessionInfo> sinfo = new ArrayList<>();
        // Iterates over a copy, so changes to dataList made while the text is built do not disturb
        // the loop.
        ArrayList<HyveData> dataListCopy = new ArrayList<>(dataList);
        for (HyveData d:dataListCopy) {
            // Hub nodes get a formatted block listing their sessions; other entities are shown by
            // toString.
            if(d instanceof HubNodeInfo) {
                HubNodeInfo info = (HubNodeInfo) d;
                String sn = "";
                for (SessionInfo s : info.getSession()) {
                    sn += "  " + s.toString() + "\n";
                    // offer only sessions of other nodes, excluding the local session
                    if(!info.getId().equals(app.getNetworking().getHubNode().getId())) {
                        if(!s.id.equals(app.getLocalSessionId())) {
                            sinfo.add(s);
                        }
                    }
                }
                // Each node's text lists all its sessions, including the local ones left out of
                // the session list.
                txt += String.format("Node: %s - %s\n  Sessions\n%s\n",
                        info.getDescriptiveName(),
                        info.getId().toString(),
                        sn);
            }else{
                txt += d.toString() + "\n\n";
            }
        }

        setText(txt);
        setAvailableSessions(sinfo);
    }


    private void setAvailableSessions(List<SessionInfo> sinfo) {
        this.sessionList.setAvailableSessions(sinfo);
    }

    @Override
    public void onDataRemoved(DataModelKey key, HyveData data) {
        // Detached before dropping so a removed entity no longer triggers updates.
        data.removePropertyChangeListener(this);
        dataList.remove(data);
        update();
    }
    private void setText(String txt) {
        this.textfield.setText(txt);
    }
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any property change on any tracked entity rebuilds the whole text and list.
        System.out.println(event);
        update();
    }

}
