/*
 * Pairs a session id with its HubConnector and an optional name; when no name was given,
 * getSessionName falls back to the id's string form.
 */
package com.quavelin.hyve3d.network.interconnection;

import java.util.UUID;

public class SessionDescriptor {

   private String sessionName;

   public HubConnector hub;
   public UUID sessionId;

   public SessionDescriptor(UUID sessionId, HubConnector connector) {
      this.sessionId = sessionId;
      this.hub = connector;
   }

   public SessionDescriptor(UUID id, HubConnector connector, String name) {
      this(id, connector);
      this.sessionName = name;
   }

   public String getSessionName() {
      return sessionName != null ? sessionName : sessionId.toString();
   }

}
