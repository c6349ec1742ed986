/*
 * Client end of the control link: connect opens a jME network connection to the control server on
 * localhost. A private listener routes what arrives to registered AppControlClientMessageListner
 * callbacks. Welcome snapshots go to receiveWelcomeMessage, RequestFrameRate float messages to
 * receiveFrameRate, and terminal command or response strings to receiveTerminalString; other
 * messages are only printed. send passes messages on only while connected.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.jme3.network.Client;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SimpleAppCtrlClient {
	
    /**
     * Null until connect succeeds; replaced when connect runs again after the previous connection
     * dropped.
     */
    private Client appCtrlClientInstance;

	/**
	 * The set ignores a listener added twice, so each listener is called once per message. forEach
	 * on it holds the set's lock, so an add during delivery waits.
	 */
	public void addListener(AppControlClientMessageListner ui) {
		listeners.add(ui);
		
	}

	/**
	 * Only the host is kept here. Name, version and ports come from SimpleAppCtrlServer, and the
	 * name and version must match the server's for jME to accept the connection.
	 */
	private String host = "localhost";
	private Set<AppControlClientMessageListner> listeners = Collections.synchronizedSet(new HashSet<AppControlClientMessageListner>());
	
	public void connect() {
		// Connects only when there is no client or the last one is disconnected; otherwise it
		// prints a stack trace and keeps the current connection.
		if (appCtrlClientInstance == null || !appCtrlClientInstance.isConnected()) {
		try {
			
				// Message types are registered before the connection's own jME classes, in the
				// order the server registers them, so incoming messages can be deserialized.
				Registry.registerMessageTypes();
				appCtrlClientInstance = Network.connectToServer(SimpleAppCtrlServer.ServerName, SimpleAppCtrlServer.Version, host, SimpleAppCtrlServer.DefaultTCPPort, SimpleAppCtrlServer.DefaultUPDPort);
				
				// The listener is added before start(), so messages are dispatched from the moment
				// the client starts.
				appCtrlClientInstance.addMessageListener(new SimpleClientListener(), 
						SimpleCommandMessage.class,SimpleWelcomeMessage.class, 
						SimpleCommandWithStringArgumentMessage.class,
						SimpleCommandWithFloatArgumentMessage.class,
						AppControlWelcomeMessage.class);

				appCtrlClientInstance.start();

		} catch (IOException e) {
			// A failure, e.g. no server listening, is only printed. The field keeps its old value,
			// so send still refuses and connect can be retried.
			e.printStackTrace();

			
		}
		}else{
			new Exception("appCtrlClientInstance already created and connected").printStackTrace();
			
		}

	}

	/**
	 * Without a connected client the message is dropped after a printed stack trace; nothing is
	 * queued.
	 */
	public void send(Message msg){
		if(appCtrlClientInstance == null){
			new Exception("appCtrlClientInstance was not created").printStackTrace();

			return;
		}
		if(!appCtrlClientInstance.isConnected()){
			new Exception("appCtrlClientInstance is not connected\u00b0").printStackTrace();
			return;
		}
		System.out.println("sending message: "+msg.toString());
		appCtrlClientInstance.send( msg);
	}

    private class SimpleClientListener implements MessageListener<Client> {
        public void messageReceived(final Client source, Message message) { 
            if (message instanceof SimpleCommandMessage) {
                SimpleCommandMessage m = (SimpleCommandMessage) message;
                System.out.println("Client #" + source.getId() + " received: '"+ m.getCommandCode()+"'");
            }else if (message instanceof SimpleWelcomeMessage) {
                SimpleWelcomeMessage m = (SimpleWelcomeMessage) message;
                  System.out.println("Client #" + source.getId()+ " received: '"+ m.getMessageString()+"'");
            }else if (message instanceof AppControlWelcomeMessage) {
            	AppControlWelcomeMessage m = (AppControlWelcomeMessage) message;	
            	
            	listeners.forEach(l->{l.receiveWelcomeMessage(m);});
                  
            }
            else if (message instanceof SimpleCommandWithIntegerArgumentsMessage) {
                SimpleCommandWithIntegerArgumentsMessage m = (SimpleCommandWithIntegerArgumentsMessage) message;
                 System.out.println("Server received '"+m.getCommandCode()+"' from client #" + source.getId());
                 switch (m.getCommandCode()) {
                     default: {
                          break;
                     }
                 }
            }
            
            else if (message instanceof SimpleCommandWithFloatArgumentMessage) {
                SimpleCommandWithFloatArgumentMessage m = (SimpleCommandWithFloatArgumentMessage) message;
                 System.out.println("Server received '"+m.getCommandCode()+"' from client #" + source.getId());
                 switch (m.getCommandCode()) {
                     // Only RequestFrameRate is forwarded, with the float as the rate; other float
                     // commands are just logged.
                     case RequestFrameRate: {
                         listeners.forEach(l->{l.receiveFrameRate(m.getFloat());});
                          break;
                     }
                     default: {
                          break;
                     }

                 }
            }
            else if (message instanceof SimpleCommandWithStringArgumentMessage) {
                SimpleCommandWithStringArgumentMessage m = (SimpleCommandWithStringArgumentMessage) message;
                System.out.println("Server received '"+m.getCommandCode()+"' from client #" + source.getId());
                switch (m.getCommandCode()) {
                    case ToggleBackground: {
                        System.out.println("Client #" + source.getId() + " received: '"+ m.getArgumentString()+"'");
                        break;
                    }
                    // Commands and responses reach the same callback; listeners keeping its empty
                    // default ignore the text.
                    case TerminalStringCommand:
                    case TerminalStringResponse: {
                        listeners.forEach(l->{l.receiveTerminalString(m.getArgumentString());});
                        break;
                    }
                    default: {
                          break;
                     }
                 }
            } 
        }
    }

    
}
