/*
 * Accepts a sender address by queuing a positive reply line, then storing the address on the
 * mailbox manager passed in at construction.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class MAIL extends SMTPCommand
{
	private String mail_address;
	private MailBoxFileManager manager;
	
	public MAIL(String mail_address, MailBoxFileManager manager)
	{
		this.mail_address = mail_address;
		this.manager = manager;
	}
	
	@Override
	public List<String> execute() 
	{
		reply = new SMTPReplyMessage(true, this);
		reply_msgs.add(reply.execute().get(0));
		// Runs after the reply is queued, so if this call throws, the line stays in reply_msgs.
		manager.setMailFromAddress(mail_address);
		return reply_msgs;
	}	
}
