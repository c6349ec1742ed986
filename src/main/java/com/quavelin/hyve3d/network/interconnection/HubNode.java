/*
 * Keeps the routing state of one node in a hub and moves session synchronisation messages between
 * local session endpoints and remote nodes. Outgoing links come from connectTo, which records the
 * target address and a listener. Incoming links arrive through a HubNodeHost calling
 * onNewConnection and onConnectionRemoved. Remote nodes announce their sessions through
 * storeRemoteSessionHostingInformation and addToRemoteSessionHostingInformation, which fill
 * sessionHostingHubConnections; that map then picks the receivers in sendSynchMessage and
 * relayMessageFromConnection, and the forwarding targets in onSessionSynchMessageReceived. Large
 * messages are split into chunks when sent and rebuilt per message id in ChunkBuffer when
 * received, while HubNodeInfo entries in the data model mirror which nodes and sessions are known.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.HubNodeInfo;
import com.quavelin.hyve3d.data.synch.SessionSynchConnection;
import com.quavelin.hyve3d.data.synch.SessionSynchConnectionEndPoint;
import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.data.synch.messages.NewDataModelSessionSynchMessage;
import com.quavelin.hyve3d.data.synch.messages.RequestSynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchCompleteMessage;
import com.quavelin.hyve3d.data.synch.messages.SynchMessage;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.implementations.SpiderMonkeyHubConnection;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * 
 * A HubNode manages communication within one Hub, it
 * <ul>
 * <li>manages HubConnections to other HubNodes in the same Hub
 * <li>manages Sessions on its local HubNode
 * <li>relays messages between model hosting peers
 * </ul>
 * 
 */
public class HubNode implements SessionSynchConnectionEndPoint {

   private Logger logger = Logger
            .getLogger("de.codemacher.his.jolly.network.interconnection");
   private HubConnector myConnector;
   private UUID id;
   private String descriptiveName = "unnamed HubNode";

   /**
    * Session id to the connections that reach a remote node hosting that session; this is the
    * receiver set for outgoing and forwarded synch messages. Connections are pruned from these
    * sets when they go down, but an emptied set stays as a key.
    */
   private Map<UUID, Set<HubConnection>> sessionHostingHubConnections = new HashMap<UUID, Set<HubConnection>>();
   /**
    * Local session endpoints by session id, filled by addConnection; a missing entry means an
    * incoming message for that session is only forwarded, not delivered.
    */
   private Map<UUID, SessionSynchConnection> sessionSynchConnections = new HashMap<UUID, SessionSynchConnection>();
   /**
    * Ids of sessions held on this node; knowsSession answers from this set only, not from remote
    * hosting information.
    */
   private Set<UUID> sessionIds = new HashSet<UUID>();
   private Map<UUID, SessionInfo> sessionInfos = new HashMap<UUID, SessionInfo>();

   /**
    * Connections accepted through onNewConnection; every broadcast method iterates this set, and
    * isConnectedToHub checks it.
    */
   private Set<HubConnection> hubconnections = new HashSet<HubConnection>();

   /**
    * Stores who leads which Session: SessionId -> HubNodeId
    */
   private Map<UUID, UUID> sessionLeadingHubNodes = new HashMap<>();

   private HubNodeHost host;
   /**
    * Holds the HubNodeInfo of this node and of known remote nodes, each listing the sessions that
    * node holds.
    */
   private InterconnectivityDataModel dm = new InterconnectivityDataModel();

   /**
    * Generates a random id for the node.
    */
   public HubNode() {
      this(UUID.randomUUID());
   }

   /**
    * Creates this node's own HubNodeInfo in the data model, which addConnection later looks up by
    * the id string to attach local sessions.
    */
   public HubNode(UUID id) {
      this.myConnector = new HubConnector();
      myConnector.addAdressOfLocalHubNode(this);
      this.id = id;
      HubNodeInfo info = new HubNodeInfo(id);
      info.setDescriptiveName(getDescription());
      if (host != null) {
         info.setAddress(host.getAddress());
      }
      try {
         dm.add(info);
      } catch (ConcurrentAddException cae) {
         // TODO ??? duplicate id ?
      }
   }

   public UUID getId() {
      return this.id;
   }

   public InterconnectivityDataModel getInterConnectivityDataModel() {
      return dm;
   }

   @Override
   public String toString() {
      // The hash code is included so two instances with the same id and name can be told apart in
      // the logs.
      return String.format("HubNode [descriptiveName=%s, id=%s hashCode()=%s]", descriptiveName,
               id.toString(), hashCode());
   }

   public void setDescription(String descriptiveName) {
      this.descriptiveName = descriptiveName;
   }

   public String getDescription() {
      return this.descriptiveName;
   }

   /**
    * Disconnects hub connection belonging to the given listener
    * 
    * @param l
    */
   public void disConnect(HyveNetworking.ConnectionEstablishListener l) {
      // Finds the connection that connectTo registered for this listener by scanning the map
      // entries; an unknown listener does nothing. If several connections share one listener, only
      // the first one met in hash order is disconnected. The maps are not cleaned here;
      // onConnectionRemoved removes the entries.
      HubConnection conn = null;
      if (connectionEstablishedListener.values().contains(l)) {
         for (Map.Entry<HubConnection, HyveNetworking.ConnectionEstablishListener> es : connectionEstablishedListener
                  .entrySet()) {
            if (l.equals(es.getValue())) {
               conn = es.getKey();
               break;
            }
         }
      }
      if (conn != null) {
         conn.disConnect();
      }
   }

   /**
    * Listener per connection opened by connectTo; onConnectionRemoved takes it out and calls
    * onConnectionLost, so each listener hears of the loss at most once per connection.
    */
   Map<HubConnection, HyveNetworking.ConnectionEstablishListener> connectionEstablishedListener = new HashMap<>();

   public HubConnection connectTo(HubNodeAddress targetHubNodeAdress,
            SynchronizationProgressTracer tracer,
            HyveNetworking.ConnectionEstablishListener establishListener) throws Exception {
      // Duplicate targets are refused before any connection object is created, based on the
      // address's equals and hashCode; the listener is told of the failure and then the exception
      // is thrown.
      if (hasConnectionTo(targetHubNodeAdress)) {
         Exception e = new Exception("Hubnode " + this + " is already connected to "
                  + targetHubNodeAdress);
         establishListener.onConnectionFailed(e.getMessage(), targetHubNodeAdress.describe());
         throw e;
      }

      HubConnection c = null;
      // A SpiderMonkeyHubConnection is built for internet-reachable addresses.
      if (targetHubNodeAdress instanceof InternetReachableHubNodeAdress) {
         InternetReachableHubNodeAdress address = (InternetReachableHubNodeAdress) targetHubNodeAdress;
         c = new SpiderMonkeyHubConnection(address, this, tracer);
      }
      // The address and listener are recorded only after establish() returns, so a failed attempt
      // leaves no entry and the same address may be tried again. Every failure path reports the
      // message and address description to the listener, then rethrows the same exception.
      // ConnectException must be caught before IOException because it is a subclass.
      try {
         c.establish();
         addConnectedAddress(targetHubNodeAdress, c);
         connectionEstablishedListener.put(c, establishListener);
         establishListener.onConnectionEstablished(targetHubNodeAdress);
         return c;
      } catch (ConnectException e) {
         establishListener.onConnectionFailed(e.getMessage(), targetHubNodeAdress.describe());
         throw e;
      } catch (IOException ioe) {
         establishListener.onConnectionFailed(ioe.getMessage(), targetHubNodeAdress.describe());
         throw ioe;
      } catch (Exception e) {
         establishListener.onConnectionFailed(e.getMessage(), targetHubNodeAdress.describe());
         throw e;
      }
   }

   /**
    * Target address to connection for links opened by connectTo; onConnectionRemoved drops the
    * entry by value so the address can be connected again.
    */
   Map<HubNodeAddress, HubConnection> connectedTargets = new HashMap<>();

   private void addConnectedAddress(HubNodeAddress targetHubNodeAdress, HubConnection c) {
      connectedTargets.put(targetHubNodeAdress, c);
   }

   private boolean hasConnectionTo(HubNodeAddress targetHubNodeAdress) {
      return connectedTargets.containsKey(targetHubNodeAdress);
   }

   public HubConnector getConnector() {
      return myConnector;
   }

   public void setHost(HubNodeHost host) {
      this.host = host;
   }

   /**
    * Counts as hosting only when a host is set and that host reports it is accepting.
    */
   public boolean isHostingNode() {
      return this.host != null && host.isAccepting();
   }

   /**
    * Action to be made if a HubConnection goes down.
    * 
    * @param removed
    */
   public void onConnectionRemoved(HubConnection removed) {
      // The connection is removed from the broadcast set, the target map and every session hoster
      // set before the node data is touched, so nothing routes to it afterwards.
      boolean wasInList = hubconnections.remove(removed);
      logger.info("HubConnection was removed from HubNode.\n    ("
               + (wasInList ? "was" : "was NOT") + " in connection list before)\n  HubNode:"
               + this.toString() + "\n  HubConnection: " + removed.toString());
      // remove connected targets because if connection is down, we have to reconnect again
      connectedTargets.values().remove(removed);

      for (Set<HubConnection> ccc : sessionHostingHubConnections.values()) {
         ccc.remove(removed);
      }

      // Matching infos are collected first and removed afterwards, so the data model is not
      // changed while the set from getAllHubNodeInfos is being iterated. If the remote id is null,
      // no info matches and none is removed.
      UUID remoteNodeId = removed.getRemoteHubNodeId();
      Set<HubNodeInfo> allInfos = dm.getAllHubNodeInfos();
      Set<HubNodeInfo> toBeRemoved = new HashSet<>();
      for (HubNodeInfo i : allInfos) {
         if (i.getId().equals(remoteNodeId)) {
            toBeRemoved.add(i);
         }
      }
      for (HubNodeInfo d : toBeRemoved) {
         dm.remove(d);
      }
      HyveNetworking.ConnectionEstablishListener listener = connectionEstablishedListener.remove(removed);
      if (listener != null) {
         listener.onConnectionLost(removed);
      }
   }

   /**
    * Actions to be made if a new HubConnection gets established
    * 
    * @param c
    */
   public void onNewConnection(HubConnection c) {
      // The new-node message goes to every connection in the set, including the one just added.
      this.hubconnections.add(c);
      logger.info("HubNode accepted HubConnection.\n  HubNode:" + this.toString()
               + "\n  HubConnection: " + c.toString());

      // if we accept connections, we announce it
      this.broadCastNewNodeInHubEvent();
   }

   /**
    * Returns true if this HubNode is connected to at least one Hub.
    * 
    * @return
    */
   public boolean isConnectedToHub() {
      // quick check whether the hub node still has a valid connection to other hubs
      for (HubConnection c : hubconnections) {
         // Returns on the first live connection; an empty set gives false.
         if (c.isConnected()) {
            logger.info("isConnectedToHub() == true (" + c.toString() + ")");
            return true;
         }
      }
      logger.info("isConnectedToHub() == false (hubconnections "
               + String.valueOf(hubconnections.size()) + ")");
      return false;
   }

   /**
    * Returns the SessionInfos of all Sessions on this HubNode.
    * 
    * @return
    */
   public Set<SessionInfo> getSessionInfos() {
      // A copy is returned, so callers cannot change the internal map through it.
      Set<SessionInfo> i = new HashSet<>(sessionInfos.values());
      return i;
   }

   /**
    * Returns the UUID's of all Sessions on this HubNode.
    * 
    * @return
    */
   public Set<UUID> getSessionIds() {
      return new HashSet<>(sessionIds);
   }

   /**
    * Returns the UUID's of the sessions this hubnode is leading; currently always an empty set.
    * 
    * @return
    */
   public Set<UUID> getSessionIdsOfLeadedSession() {
      Set<UUID> leaded = new HashSet<UUID>();
      return leaded;
   }

   /**
    * Actions to be made if a new session on a remote Hub Node gets opened/discovered
    * 
    * @param hubConnection
    * @param hubNodeId
    * @param newsession
    */
   public void addToRemoteSessionHostingInformation(HubConnection hubConnection, UUID hubNodeId,
            SessionInfo newsession) {
      // The hoster set is created the first time a session id is seen. The session is added to the
      // remote HubNodeInfo only if that node is already in the data model; otherwise only routing
      // is updated.
      Set<HubConnection> hoster = sessionHostingHubConnections.get(newsession.id);
      if (null == hoster) {
         hoster = new HashSet<>();
         sessionHostingHubConnections.put(newsession.id, hoster);
      }
      hoster.add(hubConnection);

      HubNodeInfo info = dm.getWithID(hubNodeId.toString(), HubNodeInfo.class);
      if (info != null) {
         info.addSession(newsession);
      }

   }

   /**
    * Actions to be made when a HubConnection informs us about the Sessions on a remote HubNode
    * 
    * @param hubConnection
    * @param sessionsOfRemoteHubNode
    * @param sessionIdsOfRemoteLeadedSessions
    * @param hubNodeId
    */
   public void storeRemoteSessionHostingInformation(HubConnection hubConnection,
            Set<SessionInfo> sessionsOfRemoteHubNode,
            Set<UUID> sessionIdsOfRemoteLeadedSessions, UUID hubNodeId) {
      // For each announced session, any older connection to the same remote node id is replaced by
      // the new one, so a reconnect does not leave a stale link that would get every message
      // twice. Example: hosters {c1 to A, c2 to B}, and a new c3 to A gives {c2, c3}. Connections
      // whose remote id is null are never dismissed.
      for (SessionInfo remoteSession : sessionsOfRemoteHubNode) {
         UUID remoteSessionId = remoteSession.id;
         Set<HubConnection> hoster = sessionHostingHubConnections.get(remoteSessionId);
         if (null == hoster) {
            hoster = new HashSet<HubConnection>();
            sessionHostingHubConnections.put(remoteSessionId, hoster);
         }

         Set<HubConnection> oldConnections = new HashSet<>();
         for (HubConnection c : hoster) {
            if (c.getRemoteHubNodeId() != null
                     && c.getRemoteHubNodeId().equals(hubConnection.getRemoteHubNodeId())) {
               oldConnections.add(c);
               logger.info("dismissing old HubConnection: " + c.toString()
                        + " which was connected to HubNode with id="
                        + c.getRemoteHubNodeId().toString());
            }
         }
         hoster.removeAll(oldConnections);

         hoster.add(hubConnection);
      }
      // Each leader entry is overwritten by the latest announcement for that session.
      for (UUID leadedSessionId : sessionIdsOfRemoteLeadedSessions) {
         sessionLeadingHubNodes.put(leadedSessionId, hubConnection.getRemoteHubNodeId());
      }

      // Sessions are attached only after dm.add succeeds; if it throws ConcurrentAddException, the
      // stack trace is printed and this node's info gets none of the sessions.
      if (hubNodeId != null) {
         HubNodeInfo info = new HubNodeInfo(hubNodeId);
         try {
            dm.add(info);

            for (SessionInfo remotesid : sessionsOfRemoteHubNode) {
               info.addSession(remotesid);
            }

         } catch (ConcurrentAddException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Sends the announcement only to connections accepted through onNewConnection.
    */
   private void broadCastNewNodeInHubEvent() {
      for (HubConnection c : hubconnections) {
         c.sendNewNodeInHubMessage();
      }
   }

   private void broadCastNewSessionInNodeEvent(SessionInfo sessioninfo) {
      for (HubConnection c : hubconnections) {
         c.sendNewSessionInNodeEvent(sessioninfo);
      }
   }

   /**
    * Sends the message as is, with no chunking, to every hoster of the session. An unknown session
    * sends nothing without a log entry; a known but empty hoster set logs a severe message and
    * also sends nothing.
    */
   public void sendSynchMessage(Session session, SessionSynchMessage m) {
      Set<HubConnection> l = sessionHostingHubConnections.get(session.getId());
      if (l != null) {
         if (l.isEmpty()) {
            logger.severe("sessionHostingHubConnections is empty ! - message will not be sent! "
                     + "\n  Session: " + session + "\n  Message: " + m);
         }
         for (HubConnection conn : l) {
            conn.sendSynchMessage(m);
         }
      }
   }

   /**
    * Collects the chunks of one message id into an array sized by the first chunk's numchunks,
    * with each chunk stored in its chunkid slot. A repeated chunk overwrites its own slot, so it
    * never counts twice. Example: numchunks 3, with chunks arriving as 2, 0, 1, is complete only
    * after the third arrives.
    */
   private class ChunkBuffer {
      private UUID messageId;
      private ChunkedSynchMessage[] chunks;

      public ChunkBuffer(UUID messageid) {
         this.messageId = messageid;
      }

      private void add(ChunkedSynchMessage cm) {
         // Rejects chunk counts of zero or less and indices outside 0 to numchunks-1; later chunks
         // must report the same count as the first one.
         if (cm.numchunks <= 0 || cm.chunkid < 0 || cm.chunkid >= cm.numchunks) {
            throw new IllegalArgumentException("ChunkedSynchMessage with invalid chunk index found");
         }
         if (chunks == null) {
            this.chunks = new ChunkedSynchMessage[cm.numchunks];
         } else if (chunks.length != cm.numchunks) {
            throw new IllegalArgumentException(
                     "ChunkedSynchMessage with inconsistent chunk count found");
         }
         this.chunks[cm.chunkid] = cm;
      }

      public boolean isCompleteWithNewChunk(ChunkedSynchMessage cm) {
         // The message id is checked before storing, so a chunk from another message cannot fill a
         // slot.
         if (!cm.messageid.equals(messageId)) {
            throw new IllegalArgumentException("ChunkedSynchMessage with wrong MessageUUID found ");
         }
         add(cm);
         return isComplete();
      }

      private boolean isComplete() {
         // Complete means no slot is null; the array exists here because add runs before this in
         // the receive path.
         for (int i = 0; i < this.chunks.length; i++) {
            ChunkedSynchMessage c = chunks[i];
            if (c == null) {
               return false;
            }
         }
         return true;
      }

      /**
       * @return the innerMessage if it is complete, null otherwise
       * @throws Exception
       * @throws IllegalArgumentException
       */
      public SynchMessage getInnerMessage() throws IllegalArgumentException, Exception {
         if (isComplete()) {
            // Joins the chunks in index order.
            return ChunkedSynchMessage.join(chunks);
         }
         return null;
      }
   }

   /**
    * Message id to partial buffer; an entry is removed as soon as its last chunk completes it.
    */
   private Map<UUID, ChunkBuffer> chunkbuffers = new HashMap<UUID, HubNode.ChunkBuffer>();
   /**
    * When true, small relayed messages take the reliability flag of the inner message; when false,
    * the wrapper keeps its default.
    */
   private boolean useUDP = true;

   public void setUseUDP(boolean useUDP) {
      this.useUDP = useUDP;
      logger.info("useUDP = " + useUDP + " in " + this);
   }

   /**
    * Synchronized get-or-create, so chunks of one message id handled by two threads land in the
    * same buffer.
    */
   private synchronized ChunkBuffer getChunkBuffer(UUID messageid) {
      ChunkBuffer b = chunkbuffers.get(messageid);
      if (b == null) {
         b = new ChunkBuffer(messageid);
         chunkbuffers.put(messageid, b);
      }
      return b;
   }

   private synchronized void removeChunkBuffer(UUID messageid) {
      chunkbuffers.remove(messageid);
   }

   public void onSessionSynchMessageReceived(HubConnection connection, SessionSynchMessage message) {
      // Receive the message in the SessionSynchConnection
      SessionSynchConnection conn = sessionSynchConnections.get(message.getSessionId());

      if (message instanceof NewDataModelSessionSynchMessage) {
         NewDataModelSessionSynchMessage ndmsm = (NewDataModelSessionSynchMessage) message;
         SynchMessage sm = ndmsm.getInnerMessage();

         logger.finest("SessionSynchMessage was reliable: " + message.isReliable() + "\n"
                  + sm.getClass().toString() + "\n" + sm.toString() + "\n\n");

         if (conn != null) {
            conn.receive(sm);
         }
      } else if (message instanceof ChunkedSynchMessage) {
         ChunkedSynchMessage cm = (ChunkedSynchMessage) message;
         ChunkBuffer b = getChunkBuffer(cm.messageid);

         // The buffer is dropped before the join, so a join that throws loses the message; only
         // the stack trace is printed.
         if (b.isCompleteWithNewChunk(cm)) {
            removeChunkBuffer(cm.messageid);
            try {
               SynchMessage sm = b.getInnerMessage();
               if (conn != null) {
                  conn.receive(sm);
               }
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }

      // forward all messages to HubConnection peers to notify them
      Set<HubConnection> l = sessionHostingHubConnections.get(message.getSessionId());
      if (l != null) {
         for (HubConnection c : l) {
            // Skips the sender so the message is not echoed back.
            if (c.equals(connection)) {
               continue;
            }

            c.sendSynchMessage(message);
         }
      }
   }

   public boolean knowsSession(UUID sessionId) {
      return sessionIds.contains(sessionId);
   }

   @Override
   public void relayMessageFromConnection(SynchMessage m, SessionSynchConnection sourceConnection) {
      // Carries messages from a local session endpoint out to all remote hosters of that session.
      // With no hoster entry, nothing is sent.
      UUID sid = sourceConnection.getSessionId();
      Set<HubConnection> receivers = sessionHostingHubConnections.get(sid);
      if (receivers != null) {

         if (m instanceof SynchCompleteMessage) {
            logger.info("relaying SynchCompleteMessage: " + m);
         }

         // A message larger than splitThreshold is sent as chunks tagged with the session id; a
         // message exactly at the threshold is sent whole.
         if (m.getSize() > ChunkedSynchMessage.splitThreshold) {
            // send as much ChunkedSynchMessage as necessary to transmit this message
            ChunkedSynchMessage[] chunkMessages = ChunkedSynchMessage.split(m, sid);
            for (HubConnection r : receivers) {
               // An empty target list means every hoster receives the message. Otherwise the
               // receiver's remote node id, as a string, must be in the list.
               if (m.getTargetNodes().isEmpty()
                        || m.getTargetNodes().contains(r.getRemoteHubNodeId().toString())) {
                  for (ChunkedSynchMessage c : chunkMessages) {
                     r.sendSynchMessage(c);
                  }
               } else {
                  logger.info("skipped sending of message {" + m + "} to node ("
                           + r.getRemoteHubNodeId() + ") because not in receiver list: "
                           + m.getTargetNodes());
               }

            }
         } else {
            // One wrapper is built and sent to all receivers that pass the target filter.
            SessionSynchMessage ssm = new NewDataModelSessionSynchMessage(sid, m);
            if (useUDP) {
               ssm.setReliable(m.isReliable());
            }
            for (HubConnection r : receivers) {
               if (!m.getTargetNodes().isEmpty()) {
                  UUID rhnid = r.getRemoteHubNodeId();
                  boolean shouldRecvMessage = m.getTargetNodes().contains(rhnid.toString());
                  if (!shouldRecvMessage) {
                     logger.info("skipped sending of message {" + m + "} to node ("
                              + r.getRemoteHubNodeId() + ") because not in receiver list: "
                              + m.getTargetNodes());
                     continue;
                  }
               }
               r.sendSynchMessage(ssm);
            }
         }
      }
   }

   @Override
   public void addConnection(SessionSynchConnection c) {
      // Registers the local session, lists it on this node's own HubNodeInfo and announces it to
      // all accepted connections.
      SessionInfo si = c.getSessionInfo();
      this.sessionSynchConnections.put(si.id, c);
      this.sessionIds.add(si.id);
      this.sessionInfos.put(si.id, si);
      HubNodeInfo infoAboutMe = dm.getWithID(id.toString(), HubNodeInfo.class);
      infoAboutMe.addSession(si);

      this.broadCastNewSessionInNodeEvent(si);
      // A model-following session asks one known hoster for the whole model. The choice is the
      // first element of a HashSet, not the entry in sessionLeadingHubNodes. If no hoster is known
      // yet, no request is sent.
      if (c.isModelFollowing()) {
         Set<HubConnection> otherHosters = this.sessionHostingHubConnections.get(si.id);
         if (otherHosters != null && !otherHosters.isEmpty()) {
            // rely on the first hosting source to give us a copy of the whole model tree
            HubConnection connectionToLeader = otherHosters.iterator().next();

            // The request carries this node's id as a string, the same form that
            // relayMessageFromConnection compares against target lists.
            RequestSynchCompleteMessage r = new RequestSynchCompleteMessage(this.getId().toString());

            connectionToLeader.sendSynchMessage(new NewDataModelSessionSynchMessage(si.id, r));
         }
      }
   }

   public HubNodeHost getHost() {
      return host;
   }

   public void sendHostWillRestartOnOtherPortMessage(int port) {
      // Informs every accepted connection of the new port.
      for (HubConnection c : this.hubconnections) {
         c.sendHostWillRestartOnOtherPortMessage(port);
      }
   }
}
