/*
 * Answers a help request by copying every line of the multi-line positive reply listing supported
 * commands.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class HELP extends SMTPCommand
{
	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(true, this);
		for(String s: reply.execute())
			reply_msgs.add(s);
		return reply_msgs;
	}
}
