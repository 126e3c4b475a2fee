/*
 * Base for server-side commands: each subclass builds a reply for itself and appends its lines to
 * the list created here, once per instance, so every execute call adds to that same list.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import com.seldetra.serversultimate.emailserver.Command;

import java.util.ArrayList;
import java.util.List;

public abstract class SMTPCommand implements Command 
{
	protected SMTPReplyMessage reply;
	protected List<String> reply_msgs;

	
	public SMTPCommand()
	{
		this.reply_msgs = new ArrayList<String>();
	}

	public abstract List<String> execute();

}
