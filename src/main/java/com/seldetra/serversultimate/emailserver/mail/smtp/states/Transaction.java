/*
 * Handles SMTP commands outside the message body. It matches the command word without regard to
 * case and builds the reply lines through a new command object on each call. MAIL and RCPT pass
 * the address found between angle brackets, together with the session's mail box file manager, to
 * their command objects. DATA switches the processor to a fresh body-collecting state before its
 * reply is built. Unrecognised commands return null.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.EmailMessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.DATA;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.EHLO;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.EXPN;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.HELO;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.HELP;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.MAIL;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.NOOP;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.QUIT;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.RCPT;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.RSET;
import com.seldetra.serversultimate.emailserver.mail.smtp.commands.VRFY;

import java.util.List;

public class Transaction extends SMTPState {

    private final static boolean DEBUG = true;

    private String getSubstring(String original, char startChar, char endChar) {
        String result = "";
        int start = 0;
        char c;
        for(int index = 0; index < original.length(); index++) {
            c = original.charAt(index);
            // Checked before start is set, so the opening character itself is never copied; a
            // later startChar is copied like any other character.
            if(start == 1) {
                if(c == endChar) {
                    break;
                } else {
                    result = result + c;
                }
            }
            if(c == startChar && start == 0) {
                start = 1;
            }
        }
        return result;
    }

	@Override
	public List<String> process(MessageProcessor processor, String command, List<String> arguments) {
		// To send replies to the client
		List<String> replylines;

		// Get the mail box file manager
        MailBoxFileManager manager = ((EmailMessageProcessor)processor).getMailBoxFileManager();

		// Process NOOP command
		if(command.equalsIgnoreCase("NOOP")) {
			NOOP noop = new NOOP();
			replylines = noop.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("EXPN")) {
			EXPN expn = new EXPN();
			replylines = expn.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("VRFY")) {
			VRFY vrfy = new VRFY();
			replylines = vrfy.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("EHLO")) {
			// Exactly one argument becomes the client's name; none, or more than one, gives an
			// empty name. HELO below follows the same rule.
			if(arguments.size() == 1) {
				EHLO ehlo = new EHLO(arguments.get(0));
				replylines = ehlo.execute();
			} else {
				EHLO ehlo = new EHLO("");
				replylines = ehlo.execute();
			}
			return replylines;
		} else if(command.equalsIgnoreCase("HELO")) {
			if(arguments.size() == 1) {
				HELO helo = new HELO(arguments.get(0));
				replylines = helo.execute();
			} else {
				HELO helo = new HELO("");
				replylines = helo.execute();
			}
			return replylines;
		} else if(command.equalsIgnoreCase("MAIL")) {
			// Without this check, arguments.get(0) would throw on a bare MAIL; RCPT has the same
			// guard.
			if(arguments.isEmpty())
				return java.util.Collections.singletonList("501 Syntax error in parameters or arguments");
			// Extract the sender address
			String argument = arguments.get(0);
			// Text outside the brackets is dropped, and an argument with no '<' becomes an empty
			// address.
			argument = getSubstring(argument, '<', '>');
			
			// Process MAIL command
			MAIL mail = new MAIL(argument, manager);
			replylines = mail.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("RCPT")) {
			if(arguments.isEmpty())
				return java.util.Collections.singletonList("501 Syntax error in parameters or arguments");
			// Extract the recipient address
			String argument = arguments.get(0);
			argument = getSubstring(argument, '<', '>');
			
			// Process RCPT command
			RCPT rcpt = new RCPT(argument, manager);
			replylines = rcpt.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("DATA")) {
			// The state changes before the reply is built, so the client's next line goes to Data
			// rather than to this method.
			processor.changeState(new Data());
			DATA data = new DATA();
			replylines = data.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("RSET")) {
			// Only the recipient list is cleared through the manager here.
			manager.clearReceptAddresses();
			RSET rset = new RSET();
			replylines = rset.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("HELP")) {
			HELP help = new HELP();
			replylines = help.execute();
			return replylines;
		} else if(command.equalsIgnoreCase("QUIT")) {
			// Only the close flag is set here, before the reply is built; the closing itself is
			// left to the handler.
			processor.getHandler().setCloseConnection();
			if(arguments.size() == 1) {
				QUIT quit = new QUIT(arguments.get(0));
				replylines = quit.execute();
			} else {
				QUIT quit = new QUIT();
				replylines = quit.execute();
			}
			return replylines;
		} else {
			// Any other command word gets null rather than an error reply.
			return null;
		}
	}
}
