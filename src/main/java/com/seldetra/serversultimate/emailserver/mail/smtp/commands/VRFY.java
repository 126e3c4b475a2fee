/*
 * Refuses every verify request with the single mailbox-unavailable line of a negative reply.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class VRFY extends SMTPCommand 
{
	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(false, this);
		reply_msgs.add(reply.execute().get(0));
		return reply_msgs;
	}	
}
