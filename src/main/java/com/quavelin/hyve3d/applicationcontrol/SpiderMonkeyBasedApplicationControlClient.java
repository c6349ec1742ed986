/*
 * Client side of application control: it creates a jME network client, connects it to the server's
 * default address using the default port for both the TCP and UDP channels, and sends a setup
 * message.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.jme3.network.Network;
import com.jme3.network.NetworkClient;

import java.io.IOException;

public class SpiderMonkeyBasedApplicationControlClient {

    private final NetworkClient client;

    public SpiderMonkeyBasedApplicationControlClient(ApplicationControlClient applicationControlClient) {

        client = Network.createClient();
    }

    public void connect() throws IOException {

        client.connectToServer(ApplicationControlServer.defaultAddress, ApplicationControlServer.defaultPort, ApplicationControlServer.defaultPort);
    }

    public void sendTest() {

        ApplicationControlSessionSetupMessage m = new ApplicationControlSessionSetupMessage();
        m.setString("foo", "bar");
        client.send(m);
    }
}
