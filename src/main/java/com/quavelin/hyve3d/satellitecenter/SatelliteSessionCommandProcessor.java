/*
 * Answers commands that arrive through a session. processCommand dispatches on the command name,
 * and a change-mode request is answered with a CommandChangeMode carrying the requested mode
 * string, sent back over the same session. The result is true only for a handled change-mode
 * request; a missing or unknown command name is logged and gives false.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.CommandChangeModeRequest;
import com.quavelin.hyve3d.network.messages.CommandMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SatelliteSessionCommandProcessor {

    private static final Logger logger = Logger
            .getLogger(SatelliteSessionCommandProcessor.class.getSimpleName());

    public static boolean processCommand(SatelliteSession session, Command cmd) {
        if (null == cmd.getCommandName()) {
            logger.log(Level.SEVERE, "Command is EMPTY");
            return false;
        }
        switch (cmd.getCommandName()) {
        case changeModeRequest:
            // The cast assumes that a command named changeModeRequest is a
            // CommandChangeModeRequest; any other type throws a ClassCastException to the caller.
            return processChangeModeRequest(session,
                    (CommandChangeModeRequest) cmd);
        default:
            logger.severe("Unkown Command" + cmd.getCommandName());
            return false;
        }
    }

    private static boolean processChangeModeRequest(SatelliteSession session,
            CommandChangeModeRequest cmd) {
        switch (cmd.getMode()) {
        case Navigation:
            sendChangeModeAnswer(session, cmd);
            break;
        default:
            sendChangeModeAnswer(session, cmd); // for now every other mode is
                                                // answered as well
            break;
        }

        return true;
    }

    private static void sendChangeModeAnswer(SatelliteSession session,
            CommandChangeModeRequest cmd) {
        CommandChangeMode answercmd = new CommandChangeMode();
        answercmd.setModeString(cmd.getModeString());
        CommandMessage answer = new CommandMessage(answercmd);
        // The answer goes out through SatelliteSession.sendMessage, so on a disconnected session
        // it is only logged and the request still counts as handled.
        session.sendMessage(answer);
    }

}
