/*
 * Answers a quit request with one closing line built from the stored domain, so a domain mx gives
 * 221 <mx> Service closing transmission channel.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import java.util.List;

public class QUIT extends SMTPCommand
{
	private String domain;
	
	
	public QUIT()
	{
		this.domain = "";
	}
	
	public QUIT(String domain)
	{
		this.domain = domain;
	}
	
	@Override
	public List<String> execute()
	{
		reply = new SMTPReplyMessage(true, this);
		reply_msgs.add(reply.execute().get(0));
		return reply_msgs;
	}
	
	public String getDomain()
	{
		return this.domain;
	}
}
