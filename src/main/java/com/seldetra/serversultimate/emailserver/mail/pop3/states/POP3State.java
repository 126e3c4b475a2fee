/*
 * Base for the POP3 session states; each subclass maps a command name and its arguments to the
 * reply lines sent back.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.State;

import java.util.List;

public abstract class POP3State implements State {
	@Override
	public abstract List<String> process(MessageProcessor pmp, String command, List<String> args);
}
