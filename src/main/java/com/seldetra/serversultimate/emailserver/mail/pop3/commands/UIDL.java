/*
 * Lists each message's unique id as a "number id" line under +OK, numbered from 1 in the manager's
 * order and closed by ".".
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class UIDL extends POP3Command
{
	private MailBoxFileManager manager;

	public UIDL(MailBoxFileManager manager)
	{
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		reply_msgs.add("+OK");
		List<String> ids = manager.getAllUniqueIds();
		for (int i = 0; i < ids.size(); i++)
			reply_msgs.add((i + 1) + " " + ids.get(i));
		reply_msgs.add(".");
		return reply_msgs;
	}
}
