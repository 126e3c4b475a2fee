/*
 * Marks a message for deletion by its 1-based number, passing the 0-based index to the manager. A
 * refused mark gives the no-such-message error, and QUIT removes the marked messages.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class DELE extends POP3Command
{
	private int msg_num;
	private MailBoxFileManager manager;

	public DELE(int msg_num, MailBoxFileManager manager)
	{
		this.msg_num = msg_num;
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		if (!manager.markMessageDelete(msg_num - 1))
			return noSuchMessage();
		reply_msgs.add("+OK message " + msg_num + " deleted");
		return reply_msgs;
	}
}
