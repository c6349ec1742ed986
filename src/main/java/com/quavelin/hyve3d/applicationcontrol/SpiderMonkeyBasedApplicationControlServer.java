/*
 * Runs a jME SpiderMonkey server for application control and gives each client its own session.
 * start opens the server on the default port and installs a connection listener before starting
 * it. Each accepted connection gets a new session from the application control server, wrapped in
 * a SpiderMonkeyApplicationControlConnection and kept both in a list and in a map keyed by the
 * client connection. Removal events drop the wrapper from both. stop needs start to have run
 * first, since it uses the server created there.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Network;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Application control server based on the jME SpiderMonkey network library.
 */
public class SpiderMonkeyBasedApplicationControlServer implements SatelliteServer.SatelliteClientServerMessageChannel {

    private Logger logger = Logger.getLogger(SpiderMonkeyBasedApplicationControlServer.class.getName());
    private Server spiderMonkeyServer;
    private NetworkServiceManager networkServiceManager;
    private ApplicationControlServer satelliteServer;
    private List<SpiderMonkeyApplicationControlConnection> connections = new ArrayList<>();
    /**
     * Lookup from the jME connection to its wrapper; on removal it finds the entry to drop from
     * connections.
     */
    private Map<HostedConnection, SpiderMonkeyApplicationControlConnection> wrappersByConnection = new HashMap<>();

    public SpiderMonkeyBasedApplicationControlServer(ApplicationControlServer satteliteServer, NetworkServiceManager networkServiceManager) {
        this.networkServiceManager = networkServiceManager;
        this.satelliteServer = satteliteServer;
    }

    @Override
    public void stop() {
        for (HostedConnection connection : spiderMonkeyServer.getConnections()) {
            connection.close("shutdown");
        }
        try {
            // Pauses two seconds between closing the clients and closing the server; if
            // interrupted, the trace is printed and the server is closed anyway.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        spiderMonkeyServer.close();
    }

    @Override
    public void start() {

        try {
            int port = ApplicationControlServer.defaultPort;
            logger.info(String.format("Start %s at port %d", SpiderMonkeyBasedApplicationControlServer.class.getSimpleName(), port));
            spiderMonkeyServer = Network.createServer(port);
        } catch (IOException e) {
            // If the port cannot be opened, an unchecked exception is thrown before any listener
            // is installed.
            throw new RuntimeException(e);
        }
        spiderMonkeyServer.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionRemoved(Server server, HostedConnection connection) {
                SpiderMonkeyApplicationControlConnection wrapper = wrappersByConnection.remove(connection);
                if (wrapper != null) {
                    connections.remove(wrapper);
                }
            }

            @Override
            public void connectionAdded(Server server, HostedConnection connection) {

                // The wrapper's constructor registers its listeners and notifies the session
                // before the wrapper is recorded here.
                ApplicationControlSession satSession = satelliteServer.createSession();
                SpiderMonkeyApplicationControlConnection connection1 = new SpiderMonkeyApplicationControlConnection(server, connection, satSession);
                connections.add(connection1);
                wrappersByConnection.put(connection, connection1);
            }
        });
        spiderMonkeyServer.start();
    }
}
