/*
 * Answers LIST for one message by its 1-based number, or for every message as "number size" lines
 * closed by ".".
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class LIST extends POP3Command
{
	private int msg_num;
	private MailBoxFileManager manager;

	/** Lists one message. */
	public LIST(int msg_num, MailBoxFileManager manager)
	{
		this.msg_num = msg_num;
		this.manager = manager;
	}

	/** Lists all messages. */
	public LIST(MailBoxFileManager manager)
	{
		this(0, manager);
	}

	@Override
	public List<String> execute()
	{
		// Zero means all and is what the one-argument constructor sets, so a client's own 0 also
		// lists all. For example, number 2 asks about index 1 and answers "+OK 2 <size>"; a
		// negative number or a size below zero gives no such message.
		if (msg_num != 0) {
			// a negative number is no message
			int size = msg_num < 0 ? -1 : manager.getMessageSize(msg_num - 1);
			if (size < 0)
				return noSuchMessage();
			reply_msgs.add("+OK " + msg_num + " " + size);
			return reply_msgs;
		}
		int count = manager.getNoOfMessages();
		reply_msgs.add("+OK " + count + " messages (" + manager.getMaildropSize() + " octets)");
		for (int i = 0; i < count; i++)
			reply_msgs.add((i + 1) + " " + manager.getMessageSize(i));
		reply_msgs.add(".");
		return reply_msgs;
	}
}
