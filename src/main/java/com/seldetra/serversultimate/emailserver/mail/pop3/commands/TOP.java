/*
 * Sends a message's headers followed by the requested number of body lines, by 1-based message
 * number.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;

import java.util.List;

public class TOP extends POP3Command
{
	private int msg_num;
	private int line_num;
	private MailBoxFileManager manager;

	public TOP(int msg_num, int line_num, MailBoxFileManager manager)
	{
		this.msg_num = msg_num;
		this.line_num = line_num;
		this.manager = manager;
	}

	@Override
	public List<String> execute()
	{
		String message = manager.getEntireMessage(msg_num - 1);
		if (message == null || line_num < 0)
			return noSuchMessage();
		// the headers end at the first empty line; the body lines asked for follow it
		String[] lines = message.split("\n");
		int header_end = 0;
		while (header_end < lines.length && !lines[header_end].trim().isEmpty())
			header_end++;
		reply_msgs.add("+OK");
		for (String line : manager.getHeadersOfMessage(msg_num - 1, header_end + line_num))
			reply_msgs.add(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
		if (!reply_msgs.get(reply_msgs.size() - 1).equals("."))
			reply_msgs.add(".");
		return reply_msgs;
	}
}
