/*
 * Network message pairing a numeric command code with one string argument; the code travels as a
 * plain int and becomes a CommandCode only when getCommandCode is called.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithStringArgumentMessage extends AbstractMessage {
  private int commandCode;
  private String arg;

  public SimpleCommandWithStringArgumentMessage() {
  }

  public SimpleCommandWithStringArgumentMessage(int cmdCode, String arg) {
    this.commandCode = cmdCode;
    this.arg = arg;
  }

  public CommandCode getCommandCode() {
    return CommandCode.valueOfCode(commandCode);
  }

  /**
   * Returns the raw number as decimal text, so code 7 gives "7" rather than an enum name.
   */
  public String getCommandString() {
    return String.valueOf(commandCode);
  }

  public int getCommandCodeNumber() {
    return commandCode;
  }

  public String getArgumentString() {
    return arg;
  }

  public static SimpleCommandWithStringArgumentMessage createWith(CommandCode c, String arg) {
    return new SimpleCommandWithStringArgumentMessage(c.code, arg);
  }
}
