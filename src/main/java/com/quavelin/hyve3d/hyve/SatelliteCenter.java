/*
 * Accepts satellite connections through a SatelliteServer and keeps one Satellite per device id
 * across its sessions. The server reports new, set-up and closed sessions through the observer
 * callbacks. Only a setup message binds a session to a satellite. On the first setup for an id, it
 * creates an IpadSatellite with a stored or new default configuration and tells the registered
 * listeners. A later session for the same id takes over the satellite after the older session is
 * closed on it. The chosen rotation source is kept here and passed to existing and future
 * satellites.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfiguration;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfigurationSet;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.quavelin.hyve3d.satellitecenter.SatelliteSessionObserver;
import com.jme3.math.ColorRGBA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class SatelliteCenter implements SatelliteSessionObserver {

    private static final Logger logger = Logger.getLogger(SatelliteCenter.class.getSimpleName());
    private SatelliteServer satelliteServer;
    private NetworkServiceManager networkServiceManager;
    /**
     * Every session the server reported, including ones whose setup message has not arrived.
     */
    private List<SatelliteSession> satsessions = new ArrayList<SatelliteSession>();
    /**
     * Filled only in onSessionSetup, so a session without a successful setup has no entry.
     */
    private Map<SatelliteSession, Satellite> sessionSatelliteMap = new HashMap<SatelliteSession, Satellite>();
    private Map<String, Satellite> satellites = new HashMap<String, Satellite>();
    /**
     * Ids in creation order. getSatelliteIndex relies on this order, and nothing here removes an
     * id.
     */
    private List<String> satelliteIds = new ArrayList<String>();
    private Set<SatelliteListeners> listeners = new HashSet<SatelliteListeners>();
    private SatelliteClientConfigurationSet satelliteConfigurations;
    private InputDeviceManager inputDeviceManager;
    /**
     * Also applied to satellites created later, in getSatelliteOrCreate.
     */
    private TransformMessage.Source rotationSource = TransformMessage.Source.HYDRA;
    private NamedAngle hydraAttachmentAngle;
    private Hyve localhyve;

    public SatelliteCenter(NetworkServiceManager networkServiceManager, InputDeviceManager inputDeviceManager,
            SatelliteClientConfigurationSet satelliteClientConfigurationSet, NamedAngle hydraAttachmentAngle,
            Hyve localhyve) {
        this.networkServiceManager = networkServiceManager;
        this.satelliteServer = new SatelliteServer(networkServiceManager);
        this.inputDeviceManager = inputDeviceManager;
        this.satelliteConfigurations = satelliteClientConfigurationSet;
        this.hydraAttachmentAngle = hydraAttachmentAngle;
        this.localhyve = localhyve;
    }

    public void start() {
        // The observer is registered before listening starts, so sessions accepted at once already
        // reach this object.
        this.satelliteServer.registerSessionObserver(this);
        this.satelliteServer.startListenForConnectionsAndServe();

    }

    public void stop() {
        this.satelliteServer.shutdown();
    }
    
    public static interface SatelliteListeners {
        public void satelliteCreated(Satellite satellite);
    }
    
    public void registerListener(SatelliteListeners l) {
        this.listeners.add(l);
    }
    
    @Override
    public void onNewSatelliteSession(SatelliteSession session) {
        this.satsessions.add(session);
    }

    @Override
    public void onSatelliteSessionClosed(SatelliteSession session) {
        Satellite sat = sessionSatelliteMap.remove(session);
        // the session may close before its setup message arrived
        if (sat != null) {
            sat.onSessionClosed(session);
        }
        this.satsessions.remove(session);
    }

    @Override
    public void onSessionSetup(SatelliteSession session, SatelliteSessionSetupMessage setupMessage) {
        logger.info(setupMessage.toString());
        // If NoSatelliteDeviceIdException is thrown, it is only logged; the session stays in
        // satsessions without a satellite.
        try {
            String satelliteId = setupMessage.getSatelliteDeviceId();
            SatelliteClientConfiguration satConfig = loadSatelliteConfig(satelliteId);
            Satellite sat = getSatelliteOrCreate(satelliteId, setupMessage, satConfig, session);
            sessionSatelliteMap.put(session, sat);
            
            // Called after the mapping is stored and after any earlier session of this satellite
            // was closed on it.
            sat.onSessionOpened(session);
        } catch (SatelliteSessionSetupMessage.NoSatelliteDeviceIdException e) {
            logger.severe(e.getLocalizedMessage());
        }

    }
    
    /**
     * Name, frame, color and tracking are applied on every setup, not only on creation. Listeners
     * hear only of new satellites, and only after they are configured.
     */
    private Satellite getSatelliteOrCreate(String satelliteId,
            SatelliteSessionSetupMessage setupMessage,
            SatelliteClientConfiguration satConfig, SatelliteSession session) {
        Satellite sat = satellites.get(satelliteId);
        boolean created = false;
        if (sat == null) {
            created = true;
            satelliteIds.add(satelliteId);
            String version = setupMessage.getVersion();
            sat = new IpadSatellite(satelliteId, this, satConfig, version);
            sat.setRotationSource(rotationSource);
            satellites.put(satelliteId, sat);
        }
        // A satellite holds one session. When the same device sets up on a different session, the
        // old one is closed on the satellite first.
        if(sat.getSession() != null && sat.getSession() != session) {
            sat.onSessionClosed(sat.getSession());
        }
        String satelliteName = setupMessage.getDeviceName();
        sat.setName(satelliteName);

        // Every satellite gets the same frame, built from 4/3 and scaled by 2 through multLocal.
        // The frame rect the message asks for is only logged below.
        FrameRect frameRect = new FrameRect(4.f / 3.f);
        frameRect.multLocal(2f);
        sat.setFrame(frameRect);
        
        try {
            logger.info(setupMessage.getDesiredFrameRect().toString());
        } catch (SatelliteSessionSetupMessage.NoFrameRectException e1) {
            e1.printStackTrace();
        }

        ColorRGBA satFrameColor = satConfig.getRegularFrameColor();
        sat.setRegularFrameColor(satFrameColor);

        // Without tracking info in the message, the satellite keeps whatever tracking settings it
        // had.
        if (setupMessage.hasTrackingInfo()) {
            sat.setTrackingInfos(setupMessage.getIsTrackingEnabled(), setupMessage.getTrackingIdentifier());
        }
        
        if(created) {
            for (SatelliteListeners l : listeners) {
                l.satelliteCreated(sat);
            }
        }

        return sat;
    }
    

    /**
     * An unknown id gets a new configuration holding only its id, stored in the set, so later
     * setups of that id return the same object.
     */
    private SatelliteClientConfiguration loadSatelliteConfig(String satelliteId) {
        SatelliteClientConfiguration satelliteConfig = satelliteConfigurations.get(satelliteId);
        if (null == satelliteConfig) {
            satelliteConfig = new SatelliteClientConfiguration();
            satelliteConfig.setSatelliteId(satelliteId);
            satelliteConfigurations.put(satelliteId, satelliteConfig);
        }
        return satelliteConfig;
    }
    
    /**
     * Returns -1 for an id that never completed setup, as List.indexOf does.
     */
    public int getSatelliteIndex(String satid) {
        return satelliteIds.indexOf(satid);
    }

    public void setRotationSource(TransformMessage.Source s) {
        this.rotationSource  = s;
        
        // Existing satellites are updated at once, and the stored field covers ones created later.
        for (Satellite sat: satellites.values()) {
            sat.setRotationSource(s);
        }
    }

    public Transformation getLocalSpaceTransformation() {
        return this.localhyve.getLocalSpace().getTransformation();
    }
}
