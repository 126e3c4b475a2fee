/*
 * Answers with a lone "+OK" and changes nothing.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import java.util.List;

public class NOOP extends POP3Command
{
	@Override
	public List<String> execute()
	{
		reply_msgs.add("+OK");
		return reply_msgs;
	}
}
