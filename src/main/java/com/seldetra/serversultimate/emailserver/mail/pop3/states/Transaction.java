/*
 * Handles commands after a successful login. It compares the command name case-insensitively and
 * hands the parsed numbers and the processor's mailbox file manager to one command object per
 * name. QUIT also marks the connection to close and stops the handler thread before it runs.
 * Unknown commands get a null reply instead of an error line, as do RETR, DELE or TOP when their
 * arguments are missing or not numbers.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.pop3.POP3MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.DELE;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.LIST;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.NOOP;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.QUIT;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.RETR;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.RSET;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.STAT;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.TOP;
import com.seldetra.serversultimate.emailserver.mail.pop3.commands.UIDL;

import java.util.List;

public class Transaction extends POP3State {

	@Override
	public List<String> process(MessageProcessor pmp, String command, List<String> args) {
		MailBoxFileManager fm = ((POP3MessageProcessor) pmp).getMailBoxFileManager();
		if (command.equalsIgnoreCase("QUIT")) {
			pmp.getHandler().setCloseConnection();
			pmp.getHandler().stopThread();
			return new QUIT(this, fm).execute();
		} else if (command.equalsIgnoreCase("STAT")) {
			return new STAT(fm).execute();
		} else if (command.equalsIgnoreCase("LIST")) {
			// Exactly one argument lists a single message; any other count lists all. A non-number
			// is no message.
			if (args.size() == 1) {
				int msgNum;
				try {
					msgNum = Integer.parseInt(args.get(0));
				} catch (NumberFormatException exp) {
					// The -1 is handed to LIST in place of the unparsable text, so "LIST abc"
					// becomes LIST(-1, fm).
					msgNum = -1;
				}
				return new LIST(msgNum, fm).execute();
			} else {
				return new LIST(fm).execute();
			}
		} else if (command.equalsIgnoreCase("RETR")) {
			try {
				// A missing argument makes get(0) throw IndexOutOfBoundsException, which the catch
				// below handles like a non-number.
				int msgNum = Integer.parseInt(args.get(0));
				return new RETR(msgNum, fm).execute();
			} catch (Exception exp) {
				return null;
			}
		} else if (command.equalsIgnoreCase("DELE")) {
			try {
				int msgNum = Integer.parseInt(args.get(0));
				return new DELE(msgNum, fm).execute();
			} catch (Exception exp) {
				return null;
			}
		} else if (command.equalsIgnoreCase("NOOP")) {
			return new NOOP().execute();
		} else if (command.equalsIgnoreCase("RSET")) {
			return new RSET(fm).execute();
		} else if (command.equalsIgnoreCase("TOP")) {
			try {
				int msgNum = Integer.parseInt(args.get(0));
				// TOP needs two numbers, the message and a line count, so "TOP 3" fails on get(1)
				// and returns null.
				int msgLnNum = Integer.parseInt(args.get(1));
				return new TOP(msgNum, msgLnNum, fm).execute();
			} catch (Exception exp) {
				return null;
			}
		} else if (command.equalsIgnoreCase("UIDL")) {
			return new UIDL(fm).execute();
		} else {
			return null;
		}
	}
}
