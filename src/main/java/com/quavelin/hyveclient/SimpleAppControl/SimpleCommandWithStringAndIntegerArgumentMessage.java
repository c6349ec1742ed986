/*
 * Network message carrying a command code, handed to the SimpleCommandMessage constructor, plus
 * one string and one int argument; createWith takes the numeric code from a CommandCode.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithStringAndIntegerArgumentMessage extends SimpleCommandMessage {
  private String string;
  private int integer;

  /**
   * Empty constructor lets the serializer create the message before filling its fields on receipt.
   */
  public SimpleCommandWithStringAndIntegerArgumentMessage() {
  }

  public SimpleCommandWithStringAndIntegerArgumentMessage(int cmdCode, String Oarg, int Iarg) {
    super(cmdCode);
    this.string = Oarg;
    this.integer = Iarg;
  }

  public String getString() {
    return string;
  }

  public int getInteger() {
    return integer;
  }

  public static SimpleCommandWithStringAndIntegerArgumentMessage createWith(CommandCode c, String Oarg, int Iarg) {
    return new SimpleCommandWithStringAndIntegerArgumentMessage(c.code, Oarg, Iarg);
  }
}
