/*
 * Sends one message to an SMTP server over the base client's connection by walking the usual
 * exchange: greeting, EHLO, MAIL, one RCPT per recipient, DATA, the message and QUIT. Each step
 * goes through createCommand, which sends the first line a command object produces and checks that
 * the server's first reply line starts with the expected code. Any failed step sends QUIT and
 * closes the connection, and sendMessage then returns false.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.client;

import com.seldetra.serversultimate.emailserver.Client;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.DATA;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.EHLO;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.MAIL;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.QUIT;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.RCPT;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.commands.SMTPClientCommand;
import com.seldetra.serversultimate.emailserver.mail.smtp.debug.DebugInfo;

import java.util.Iterator;
import java.util.List;

public class SMTPClient extends Client{
	
	private static final boolean DEBUG = true;
	
	public static final int SMTP_PORT = 25;

	public SMTPClient(String smtp_server, int smtp_port) {
		super(smtp_server, smtp_port);
		
		DebugInfo.print(DEBUG, "SMTPClient created.");
	}
	
	public SMTPClient(String smtp_server) {
		this(smtp_server, SMTP_PORT);
	}
	
	/**
	 * Returns false when the command produces no line, the server sends no reply, or the reply
	 * code does not match; for example, expecting "250" and receiving "550 no such user" gives
	 * false.
	 */
	private boolean createCommand(SMTPClientCommand c, String reply_code) {
		
		DebugInfo.print(DEBUG, "createCommand() withd reply code: " + reply_code);
		
		Iterator<String> out = c.execute().iterator();
		
		String outline = "";	
		
		if(out.hasNext()) {
			
			outline = out.next();
		
			DebugInfo.print(DEBUG, "Command: " + outline);
			
			/* Strip the trailing line break from the message data */
			if(c instanceof DATA && reply_code.equals("250") &&
			   outline.charAt(outline.length()-1) == '\n') {
				// Only the message itself, sent with expected code 250, is trimmed here, so
				// "body\r\n" and "body\n" both become "body".
				outline = outline.substring(0, outline.length() - (outline.endsWith("\r\n") ? 2 : 1));
			}
			
			List<String> reply = converse(outline);
			
			if(reply.size() > 0)
			{
				if(reply.get(0).startsWith(reply_code)) {
					DebugInfo.print(DEBUG, "Repy code ok.");
					
					return true;
				}
				else {
					DebugInfo.print(DEBUG, "Wrong repy code: " + reply_code);
					
					return false;
				}
			}
			else {
				DebugInfo.print(DEBUG, "No output");
				
				return false;
			}
		}
		else {
			DebugInfo.print(DEBUG, "Command unabled to be executed");
			
			return false;
		}
	}
	
	public boolean sendMessage(String from, List<String> rcpts, String msg) {

		connect();
		
		// The greeting is read before anything is sent, and EHLO is sent only when that greeting
		// starts with 220.
		if(receive().get(0).startsWith("220") && createCommand(new EHLO(from), "250")) {
			
			List<String> out;
			
			/* Skip the server extensions, up to the last line ("250 ") */
			do { 
			
				out = receive();
			}
			while(!out.get(out.size()-1).startsWith("250 "));
			
			DebugInfo.print(DEBUG, "SMTP client: EHLO");
			
			if(createCommand(new MAIL(from), "250")) {
				
				DebugInfo.print(DEBUG, "SMTP client: MAIL: " + from);
				
				// a refused recipient ends the session below
				boolean accepted = true;
				for(String rcpt : rcpts) {
					
					DebugInfo.print(DEBUG, "SMTP client: RCPT: " + rcpt);
					
					if(!createCommand(new RCPT(rcpt), "250")) { accepted = false; break; }
				}
				
				// DATA with null asks the server to accept message data and expects 354 before the
				// message goes out as a second DATA.
				if(accepted && createCommand(new DATA(null), "354")) {
					
					DebugInfo.print(DEBUG, "SMTP client: DATA");
					
					if(createCommand(new DATA(msg), "250")) {
						
						DebugInfo.print(DEBUG, "SMTP client: send message: " + msg);
						
						if(createCommand(new QUIT(), "221")) {
							
							DebugInfo.print(DEBUG, "SMTP client: QUIT");
							
							close();
							
							return true;
						}
					}
				}
			}
		}
		
		DebugInfo.print(DEBUG, "SMTP client: QUIT (something is wrong)");
		
		/* If something is wrong */
		createCommand(new QUIT(), "221");
		close();
		
		return false;
	}
}
