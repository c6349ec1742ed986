/*
 * One application-control session on the server side, holding a unique SessionID, the current
 * transport connection and a list of message processors. The transport calls the listener methods.
 * onConnectionEstablished stores the connection and sends a setup message, and received messages
 * go to each processor. A close or loss drops the connection and reports to
 * ApplicationControlServer, which retires the session and notifies observers. sendMessage can only
 * deliver between establishment and the end of the connection.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.satellitecenter.SessionID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationControlSession implements
	ApplicationControlClientConnectionListener
{

	private final Logger logger = Logger.getLogger(ApplicationControlSession.class.getSimpleName());

	private ApplicationController satellite;
	private final ApplicationControlServer applicationControlServer;
	private MessageTransportConnection connection;
	private final SessionID id;
	public SessionID getSessionId() {
		return id;
	}
		
	

	List<ApplicationControlSessionMessageProcessor> sessionMessageProcessors = new ArrayList<ApplicationControlSessionMessageProcessor>();



	public ApplicationControlSession(
			ApplicationControlServer applicationControlServer){
		this.applicationControlServer = applicationControlServer;
		this.id = new SessionID();
	}





	public void onConnectionClosed(MessageTransportConnection conn) {
		this.logger.log(Level.INFO,"connection closed !"+conn);
		Close();
	}



	/**
	 * Public, so code other than the transport can end the session; the server ignores repeat
	 * calls for a session that is no longer active.
	 */
	public void Close() {
		connection = null;
		applicationControlServer.onSessionClosed(this);
	}




	public void onConnectionLost(MessageTransportConnection conn) {
		this.logger.log(Level.WARNING,"connection lost !"+conn);
		this.connection = null;
		applicationControlServer.onSessionLost(this);
	}




	public void onConnectionEstablished(MessageTransportConnection conn) {
		// Stored before sending because the failure path disconnects through the same field.
		this.connection = conn;
		this.logger.log(Level.INFO,"connection established !");
		try {
			ApplicationControlSessionSetupMessage setup = new ApplicationControlSessionSetupMessage();
			connection.send(setup);
		} catch (MessageTransportConnection.SendFailedException e) {
			// A session whose setup message cannot be sent is disconnected; if disconnecting also
			// fails, that failure is only printed.
			try {
				connection.disconnect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}





	public void registerMessageProcessor(
			ApplicationControlSessionMessageProcessor p) {
		this.sessionMessageProcessors.add(p);
	}




	// passes the message on to all registered message processors
	@Override
	@Deprecated
	public void onAbstractMessageReceived(AbstractHisMessage message) {
		this.logger.log(Level.INFO,"onMessageReceived: "+message.toString());
		
		// Processors run in registration order, and each one sees every message.
		for(ApplicationControlSessionMessageProcessor proc : sessionMessageProcessors){
			proc.processMessage(this,message);
		}
	}



	@Override
	public void onMessageReceived(ApplicationControlSessionSetupMessage satelliteMessage) {
		this.logger.log(Level.INFO,"onMessageReceived: "+satelliteMessage.toString());	
		
	}
	
	public void sendMessage(AbstractHisMessage message){
		
		// With no connection, before establishment or after a close or loss, the send throws
		// NullPointerException. That exception is logged the same way as a transport failure
		// instead of reaching the caller.
		try {
			connection.send(message);
		} catch ( NullPointerException e) {
			logger.log(Level.SEVERE, "Message couldnt not be sent: "+ message.toString(), e);
		} catch (MessageTransportConnection.SendFailedException e) {
			logger.log(Level.SEVERE, "Message couldnt not be sent: "+ message.toString(), e);
		}
	}




	
}
