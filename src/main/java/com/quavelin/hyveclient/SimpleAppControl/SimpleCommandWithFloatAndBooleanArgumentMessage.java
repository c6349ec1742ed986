/*
 * Extends the float command message with a second, boolean argument, while the code and the float
 * stay in the base class. The server tests for this type before the float type, and the boolean's
 * meaning depends on the command code.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithFloatAndBooleanArgumentMessage extends SimpleCommandWithFloatArgumentMessage {

    private boolean arg2;
    public SimpleCommandWithFloatAndBooleanArgumentMessage(){}
        
    public SimpleCommandWithFloatAndBooleanArgumentMessage(int cmdCode,float arg, boolean arg2) {
        super(cmdCode, arg);
        this.arg2 = arg2;
    }
    
    
    public boolean getBoolean(){
        return arg2;
    }
    
    
    static public SimpleCommandWithFloatAndBooleanArgumentMessage createWith(CommandCode c,float arg, boolean arg2){
        return new SimpleCommandWithFloatAndBooleanArgumentMessage(c.code,arg,arg2);
    }
            
    
    
}
