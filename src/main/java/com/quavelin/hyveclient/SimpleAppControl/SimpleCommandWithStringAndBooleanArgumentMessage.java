/*
 * Extends the string command message with a boolean, which the server reads as ShareSession's
 * flag; the string and the code stay in the base class.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithStringAndBooleanArgumentMessage extends SimpleCommandWithStringArgumentMessage {

    private boolean arg2;
    public SimpleCommandWithStringAndBooleanArgumentMessage(){}
        
    /**
     * arg2 is unboxed into the primitive field, so a null Boolean throws NullPointerException.
     */
    public SimpleCommandWithStringAndBooleanArgumentMessage(int cmdCode, String arg, Boolean arg2) {
        super(cmdCode, arg);
        this.arg2 = arg2;
    }
    
    
    public boolean getBoolean(){
        return arg2;
    }
    
    
    static public SimpleCommandWithStringAndBooleanArgumentMessage createWith(CommandCode c,String arg, Boolean arg2){
        return new SimpleCommandWithStringAndBooleanArgumentMessage(c.code,arg,arg2);
    }
            
    
    
}
