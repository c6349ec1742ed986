/*
 * Carries a bare command code with no argument, stored as an int for serialization and read back
 * as a CommandCode by the server's last dispatch branch.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SimpleCommandMessage extends AbstractMessage {

    private int commandCode;
        
    public SimpleCommandMessage(){}
        
    public SimpleCommandMessage(int cmdCode) {
        this.commandCode = cmdCode;
    }
    
    /**
     * For example, a plain SimpleCommandMessage with Shoot's code resolves to Shoot, and an
     * instance of any subclass with that code resolves to ToggleBackground; other codes go through
     * CommandCode.valueOfCode.
     */
    public CommandCode getCommandCode(){
        // 100 is also ToggleBackground's code, which always carries a background name
        return commandCode == CommandCode.Shoot.code
                ? (getClass() == SimpleCommandMessage.class ? CommandCode.Shoot : CommandCode.ToggleBackground)
                : CommandCode.valueOfCode(commandCode);
    }
    
    public String getCommandString(){
        return String.valueOf(commandCode);
    }
    
    public int getCommandCodeNumber(){
        return this.commandCode;
    }
    
    static public SimpleCommandMessage createWith(CommandCode c){
        return new SimpleCommandMessage(c.code);
    }
            
    
}
