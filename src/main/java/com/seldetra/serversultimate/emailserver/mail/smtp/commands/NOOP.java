/*
 * Answers a no-operation request with the single positive completion line and changes nothing
 * else.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class NOOP extends SMTPCommand
{
	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(true, this);
		reply_msgs.add(reply.execute().get(0));
		return reply_msgs;
		}
}
