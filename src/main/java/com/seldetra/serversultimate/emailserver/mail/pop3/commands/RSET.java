/*
 * Has the manager reset the session, then reports the message count and the size in octets that
 * the maildrop now has.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class RSET extends POP3Command
{
	private MailBoxFileManager manager;

	public RSET(MailBoxFileManager manager)
	{
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		manager.reset();
		reply_msgs.add("+OK maildrop has " + manager.getNoOfMessages() + " messages (" + manager.getMaildropSize() + " octets)");
		return reply_msgs;
	}
}
