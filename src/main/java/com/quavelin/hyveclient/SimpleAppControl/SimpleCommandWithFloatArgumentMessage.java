/*
 * Carries a command code and one float, used by the server both for its generic float commands and
 * for its reply to RequestFrameRate.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithFloatArgumentMessage extends AbstractMessage {

    private int commandCode;
    private float arg;
    
    /**
     * The empty constructor lets the serializer create the object before it fills the fields on
     * receipt.
     */
    public SimpleCommandWithFloatArgumentMessage(){}
    
    public SimpleCommandWithFloatArgumentMessage(int cmdCode, float arg) {
        this.commandCode = cmdCode;
        this.arg = arg;
    }
    
    public CommandCode getCommandCode(){
        return CommandCode.valueOfCode(commandCode);
    }
    
    public String getCommandString(){
        return String.valueOf(commandCode);
    }
    
    public int getCommandCodeNumber(){
        return this.commandCode;
    }
    
    public float getFloat(){
        return arg;
    }
    
    static public SimpleCommandWithFloatArgumentMessage createWith(CommandCode c,float arg){
        return new SimpleCommandWithFloatArgumentMessage(c.code,arg);
    }
            
    
    
}
