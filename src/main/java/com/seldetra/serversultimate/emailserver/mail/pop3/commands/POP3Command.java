package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * A POP3 command; its reply lines start with "+OK" or "-ERR", and a multi-line answer ends with ".".
 * Message numbers given by the client are 1-based.
 */
public abstract class POP3Command implements Command
{
	/**
	 * One list per command object: executing it twice would repeat the earlier lines.
	 */
	protected List<String> reply_msgs;

	public POP3Command()
	{
		this.reply_msgs = new ArrayList<String>();
	}

	public abstract List<String> execute();

	/**
	 * Returns the list so callers can return the error directly.
	 */
	protected List<String> noSuchMessage()
	{
		reply_msgs.add("-ERR no such message");
		return reply_msgs;
	}
}
