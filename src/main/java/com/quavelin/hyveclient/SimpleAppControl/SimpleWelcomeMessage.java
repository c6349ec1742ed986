/*
 * Serializable network message carrying a single welcome text, stored as given and returned
 * unchanged by getMessageString.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleWelcomeMessage extends AbstractMessage {
  private String message;

  public SimpleWelcomeMessage() {
  }

  public SimpleWelcomeMessage(String cmd) {
    this.message = cmd;
  }

  public String getMessageString() {
    return message;
  }
}
