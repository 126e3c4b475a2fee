/*
 * Answers a basic greeting with the first line of a positive reply, a plain 250 hello.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class HELO extends SMTPCommand
{
	String	emailAddress;

	public HELO(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(true, this);
		reply_msgs.add(reply.execute().get(0));
		return reply_msgs;
	}

}
