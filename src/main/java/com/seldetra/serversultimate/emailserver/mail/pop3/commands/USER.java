/*
 * Registers the named mailbox with the manager for a later PASS. It answers +OK when the manager
 * accepts the name and -ERR otherwise, echoing the name in both replies.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class USER extends POP3Command
{
	private String user_name;
	private MailBoxFileManager manager;

	public USER(String user_name, MailBoxFileManager manager)
	{
		this.user_name = user_name;
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		if (manager.addUserName(user_name))
			reply_msgs.add("+OK " + user_name + " is a valid mailbox");
		else
			reply_msgs.add("-ERR never heard of mailbox " + user_name);
		return reply_msgs;
	}
}
