/*
 * Holds at most one reply target at a time: each prepareReplyPossibility call replaces the
 * previous one, and reply forwards the answer to it or drops the answer when none is set.
 */
package com.quavelin.hyve3d.applicationcontrol;

/**
 * Forwards replies to a previously prepared reply possibility, if any.
 */
public class TerminalConversation {

    private TerminalReplyPossibility replyPossibility;

    public void prepareReplyPossibility(TerminalReplyPossibility terminalReplyPossibility) {

        replyPossibility = terminalReplyPossibility;
    }

    public void reply(String answer) {
        if (replyPossibility != null) replyPossibility.reply(answer);
    }

    public interface TerminalReplyPossibility {

        public void reply(String answer);
    }
}
