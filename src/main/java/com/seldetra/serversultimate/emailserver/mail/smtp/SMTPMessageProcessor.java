/*
 * Turns each incoming SMTP line into a command and its arguments and lets the current state
 * produce the reply lines; every processor starts in the SMTP Transaction state.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp;

import com.seldetra.serversultimate.emailserver.mail.EmailHandler;
import com.seldetra.serversultimate.emailserver.mail.EmailMessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.smtp.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.mail.smtp.states.Transaction;

import java.util.List;

public class SMTPMessageProcessor extends EmailMessageProcessor {
	
	private static final boolean DEBUG = true;
	
	public SMTPMessageProcessor(EmailHandler h) {
		
		super(h);
		
		DebugInfo.print(DEBUG, "SMTPMessageProcessor created.");
		
		state = new Transaction();
	}
	
	@Override
	public List<String> process(String msg) {

		DebugInfo.print(DEBUG, "SMTPMMessageProcessor processes the msg: " + msg);
		
		String com = analyser.getCommand(msg);
		List<String> args = analyser.getArguments(msg);
		
		// The state receives this processor, so it can act on the session it belongs to.
		return state.process(this, com, args);
	}
}
