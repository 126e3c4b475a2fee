/*
 * Sends a whole message by its 1-based number: a +OK line with its size in octets, then the stored
 * text as one entry. A null message gives no such message.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class RETR extends POP3Command
{
	private int msg_num;
	private MailBoxFileManager manager;

	public RETR(int msg_num, MailBoxFileManager manager)
	{
		this.msg_num = msg_num;
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		String message = manager.getEntireMessage(msg_num - 1);
		if (message == null)
			return noSuchMessage();
		reply_msgs.add("+OK " + manager.getMessageSize(msg_num - 1) + " octets");
		// the stored text already ends with the terminating "."
		reply_msgs.add(message);
		return reply_msgs;
	}
}
