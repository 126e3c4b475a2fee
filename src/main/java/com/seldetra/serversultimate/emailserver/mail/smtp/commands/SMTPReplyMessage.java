/*
 * Turns a server command and an ok flag into the reply lines sent back to the client. execute
 * tests the command's runtime class against each server command in turn. With the flag set, each
 * command that has a branch gets its own lines and any other gets one 500 syntax-error line. With
 * the flag clear, only the expand and verify commands get the 550 refusal, and every other command
 * gets an empty list.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import com.seldetra.serversultimate.emailserver.ReplyMessage;

import java.util.ArrayList;
import java.util.List;

public class SMTPReplyMessage extends ReplyMessage
{
	/**
	 * Chooses between the positive and negative branch of execute.
	 */
	boolean okay;
	SMTPCommand command;
	
	public SMTPReplyMessage(boolean okay, SMTPCommand command)
	{
		this.okay = okay;
		this.command = command;
	}
	
	/**
	 * Defaults to the positive branch.
	 */
	public SMTPReplyMessage(SMTPCommand command)
	{
		this(true, command);
	}
	
	private String get211() {return "211 System status, or system help reply";}
	private String get214() {return "214 Help message";}
	private String get220(String host) {return "220 <"+host+"> Service ready";}
	/**
	 * Used by the quit branch; the host is placed between angle brackets.
	 */
	private String get221(String host) {return "221 <"+host+"> Service closing transmission channel";}
	/**
	 * Shared completion line for the mail, recipient, no-op and reset branches.
	 */
	private String get250() {return "250 Requested mail action okay, completed";}
	
	private String get251(String mail)
		{return "251 User not local; will forward to <"+mail+">";}
	
	private String get252() 
		{return "252 Cannot VRFY user, but will accept message and attempt delivery";}
	
	private String get354() {return "354 Start mail input; end with <CRLF><CRLF>";}
	
	private String get421(String host) {return "421 <"+host+"> Service mail input; end with <CRLF>.<CRLF>";}
	
	
	private String get450() {return "450 Requested mail action not taken; mailbox unavailable";}
	private String get451() {return "451 Requested action aborted: error in processing";}
	private String get452() {return "452 Requested action not taken: insufficient system storage";}
	private String get500() {return "500 Syntax error, commend unrecognized";}
	private String get501() {return "501 Syntax error in parameters or arguments";}
	private String get502() {return "502 Command not implemented";}
	private String get503() {return "503 Bad sequence of commands";}
	private String get504() {return "504 Command parameter not implemented";}
	private String get550() {return "550 Requested action not taken; mailbox unavaliable";}
	private String get551() {return "551 User not local";}
	private String get552() {return "552 Requested mail action aborted; exceded storage allocation";}
	private String get553() {return "553 Requested action not taken; mailbox name not allowed";}
	private String get554() {return "554 Transaction failed";}
	
	@Override
	public List<String> execute()
	{
		List<String> list = new ArrayList<String>();
		if(this.okay)
		{
			if (command instanceof EHLO)
			{
				// Multi-line reply: every line but the last puts a hyphen after the code and the
				// last puts a space, which marks where the reply ends, so callers must copy all
				// four lines rather than just the first.
				list.add("250-"+((EHLO)command).getDomain());
				list.add("250-PIPELINING");
				list.add("250-ETRN");
				list.add("250 8BITMIME");
				return list;
			}
			else if (command instanceof DATA)
			{
				list.add(get354());
				return list;
			}
			else if (command instanceof MAIL)
			{
				list.add(get250());
				return list;
			}			
			else if (command instanceof RCPT)
			{
				list.add(get250());
				return list;
			}			
			else if (command instanceof HELO)
			{
				list.add("250 Hello");
				return list;
			}
			else if (command instanceof HELP)
			{
				// Same hyphen-then-space layout as the extended greeting, four lines in all.
				list.add("214-Avaliable commands:");
				list.add("214-HELO EHLO MAIL RCPT DATA");
				list.add("214-RSET QUIT HELP");
				list.add("214 End of HELP info");
				return list;
			}			
			else if ((command instanceof NOOP) || 
					(command instanceof RSET))
			{
				list.add(get250());
				return list;
			}			
			else if (command instanceof QUIT)
			{
				list.add(get221(((QUIT)command).getDomain()));
				return list;
			}
		}
		else
		{
			if ((command instanceof EXPN) || 
					(command instanceof VRFY))
			{
				list.add(get550());
				return list;
			}
			return list;
		}
		
		
		// Reached only when the flag is set and no branch matched, for example an expand command
		// built with true.
		list.add(get500());
		return list;
	}

}
