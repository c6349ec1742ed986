/*
 * Carries a command code and an RGBA color as an int and four floats the jME serializer can write;
 * createWith and getColor convert to and from ColorRGBA.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.math.ColorRGBA;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleColorRGBAMessage extends AbstractMessage {

    private int commandCode;
    private float r,g,b,a;
 
    public SimpleColorRGBAMessage(){}
        
    public SimpleColorRGBAMessage(int cmdCode, float r, float g, float b, float a) {
        this.commandCode = cmdCode;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
    
    /**
     * Builds a new ColorRGBA on each call, so changing the returned color leaves the message
     * unchanged.
     */
    public ColorRGBA getColor(){
        return new ColorRGBA(r,g,b,a);
    }
    static public SimpleColorRGBAMessage createWith(CommandCode c,ColorRGBA color){
        return new SimpleColorRGBAMessage(c.code, color.r, color.g, color.b, color.a);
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
    
}
