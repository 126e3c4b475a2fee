/*
 * Turns each POP3 input line into a reply: the analyser splits out the command word and its
 * arguments, and the current state object, Authorization at first, produces the response lines.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3;

import com.seldetra.serversultimate.emailserver.mail.EmailHandler;
import com.seldetra.serversultimate.emailserver.mail.EmailMessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.pop3.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.mail.pop3.states.Authorization;

import java.util.List;

public class POP3MessageProcessor extends EmailMessageProcessor {
    private static final boolean DEBUG = true;

    public POP3MessageProcessor(EmailHandler handler) {
        super(handler);
        DebugInfo.print(DEBUG, "POP3MessageProcessor created.");
        // A new session starts in the Authorization state, so the first commands of every session
        // are handled there.
        state = new Authorization();
    }

    @Override
    public List<String> process(String in) {
        DebugInfo.print(DEBUG, "POP3MessageProcessor starts");
        String command = analyser.getCommand(in);
        List<String> arguments = analyser.getArguments(in);
        return state.process(this, command, arguments);
    }

}
