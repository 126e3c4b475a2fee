/*
 * Handles the commands a POP3 session sends before login, as one of the states the message
 * processor swaps between. Each command builds a command object on the processor's mailbox file
 * manager and returns its reply lines. A PASS whose first reply starts with "+OK" switches the
 * processor to the Transaction state, so later commands are handled there.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.pop3.POP3MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.PASS;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.QUIT;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.USER;

import java.util.ArrayList;
import java.util.List;

public class Authorization extends POP3State {

	/**
	 * Only QUIT, USER and PASS are accepted before login; a missing argument to USER or PASS is
	 * taken as an empty one, which is refused.
	 */
	@Override
	public List<String> process(MessageProcessor pmp, String command, List<String> args) {
		MailBoxFileManager fm = ((POP3MessageProcessor) pmp).getMailBoxFileManager();
		if (command.equalsIgnoreCase("QUIT")) {
			pmp.getHandler().setCloseConnection();
			return new QUIT(this, fm).execute();
		} else if (command.equalsIgnoreCase("USER")) {
			return new USER(args.isEmpty() ? "" : args.get(0), fm).execute();
		} else if (command.equalsIgnoreCase("PASS")) {
			List<String> replies = new PASS(args.isEmpty() ? "" : args.get(0), fm).execute();
			// These checks let a null or empty reply from PASS leave the session in this state
			// instead of throwing.
			if (replies != null && !replies.isEmpty() && replies.get(0) != null
					&& replies.get(0).startsWith("+OK")) {
				pmp.changeState(new Transaction());
			}
			return replies;
		} else {
			List<String> replies = new ArrayList<String>();
			replies.add("-ERR unspported command.");
			return replies;
		}
	}
}
