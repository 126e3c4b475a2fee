/*
 * Compares the given password with the one the manager holds. A match locks the maildrop and
 * replies +OK; otherwise it replies -ERR, and a null stored password never matches.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class PASS extends POP3Command
{
	private String password;
	private MailBoxFileManager manager;

	public PASS(String password, MailBoxFileManager manager)
	{
		this.password = password;
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		String stored = manager.getPassword();
		if (stored != null && stored.equals(password)) {
			manager.lockMaildrop();
			reply_msgs.add("+OK maildrop locked and ready");
		} else {
			reply_msgs.add("-ERR invalid password");
		}
		return reply_msgs;
	}
}
