/*
 * Base type for the SMTP session states: each state turns a command word and its arguments into
 * reply lines, using the processor to reach session data and to switch states.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.State;

import java.util.List;

public abstract class SMTPState implements State {
    private final static boolean DEBUG = true;

	@Override
	public abstract List<String> process(MessageProcessor processor, String cmd, List<String> args);

}
