/*
 * Common base for the client-side commands, each of which returns the protocol lines it wants sent
 * as a list of strings.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import com.seldetra.serversultimate.emailserver.Command;

import java.util.ArrayList;
import java.util.List;

public abstract class SMTPClientCommand implements Command 
{
	protected List<String> reply_msgs;

	
	public SMTPClientCommand()
	{
		this.reply_msgs = new ArrayList<String>();
	}

	public abstract List<String> execute();

}
