/*
 * Answers an extended greeting with all lines of a positive reply, the stored domain first and the
 * advertised extensions after it.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class EHLO extends SMTPCommand
{
	private String domain;
	
	public EHLO(String domain)
	{
		this.domain = domain;
	}
	
	

	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(true, this);
		for(String s: reply.execute())
			reply_msgs.add(s);
		return reply_msgs;
	}
	
	
	public String getDomain()
	{
		return this.domain;
	}

}
