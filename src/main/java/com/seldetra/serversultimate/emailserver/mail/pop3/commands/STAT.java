/*
 * Replies with a single line of "+OK", the message count and the maildrop size in octets, e.g.
 * "+OK 2 320".
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class STAT extends POP3Command
{
	private MailBoxFileManager manager;

	public STAT(MailBoxFileManager manager)
	{
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		reply_msgs.add("+OK " + manager.getNoOfMessages() + " " + manager.getMaildropSize());
		return reply_msgs;
	}
}
