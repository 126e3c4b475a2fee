/*
 * Handles the POP3 state in which only QUIT is accepted: it marks the connection to close, stops
 * the handler thread and returns QUIT's reply, while every other command gets a null reply.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.pop3.POP3MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.QUIT;

import java.util.List;

public class Update extends POP3State {

	@Override
	public List<String> process(MessageProcessor pmp, String command, List<String> args) {
		MailBoxFileManager fm = ((POP3MessageProcessor) pmp).getMailBoxFileManager();
		if (command.equalsIgnoreCase("QUIT")) {
			pmp.getHandler().setCloseConnection();
			pmp.getHandler().stopThread();
			return new QUIT(this, fm).execute();
		} else {
			return null;
		}
	}
}
