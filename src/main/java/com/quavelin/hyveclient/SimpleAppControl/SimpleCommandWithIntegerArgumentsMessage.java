/*
 * Carries a command code and four integers named x, y, w and h; getArgs and createWith convert
 * them to and from an int array in that order.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandWithIntegerArgumentsMessage extends AbstractMessage {

    private int commandCode;
    private int x,y,w,h;
        
    public SimpleCommandWithIntegerArgumentsMessage(){}
        
    public SimpleCommandWithIntegerArgumentsMessage(int cmdCode, int x, int y,int w, int h) {
        this.commandCode = cmdCode;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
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
    
    /**
     * Returns a new array on each call; for example, createWith(c, {10, 20, 640, 480}).getArgs()
     * gives {10, 20, 640, 480}.
     */
    public int[] getArgs(){
        return new int[] {x,y,w,h};
    }
    
    /**
     * Reads only indexes 0 to 3, so extra entries are ignored and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    static public SimpleCommandWithIntegerArgumentsMessage createWith(CommandCode c,int[] args){
        return new SimpleCommandWithIntegerArgumentsMessage(c.code,args[0],args[1],args[2],args[3]);
    }
            
    
}
