/*
 * Abstract server side of a HubNode: subclasses start and stop accepting and call the protected
 * hooks for each incoming link. A new connection is handed to the owner only after the handshake
 * answer arrives.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;

public abstract class HubNodeHost {

   protected HubNodeAddress address;
   protected HubNode ownerHubNode;

   public HubNodeHost(HubNode owner) {
      this.ownerHubNode = owner;
   }

   public abstract void start();

   public abstract void stop();

   protected void onNewHubConnectionEstablished(HubConnection c) {
      try {
         // If sending the handshake throws, the stack trace is printed and the owner is never told
         // of the connection.
         c.sendHandshakeRequestAndCallAfterAnswer(new Runnable() {

            @Override
            public void run() {
               ownerHubNode.onNewConnection(c);

            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected void onHubConnectionRemoved(HubConnection removed) {
      ownerHubNode.onConnectionRemoved(removed);
   }

   public HubNodeAddress getAddress() {
      return address;
   }

   public abstract boolean isAccepting();

   /**
    * Port of the hub node host service, if available.
    */
   public abstract int getPort();
}
