/*
 * Ends a POP3 session with the sign-off line, whatever the state.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.commands;

import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.pop3.states.Authorization;
import com.seldetra.serversultimate.emailserver.mail.pop3.states.POP3State;

import java.util.List;

public class QUIT extends POP3Command
{
	private POP3State state;
	private MailBoxFileManager manager;

	public QUIT(POP3State state, MailBoxFileManager manager)
	{
		this.state = state;
		this.manager = manager;
	}

	/** After a login, the messages marked for deletion are removed. */
	@Override
	public List<String> execute()
	{
		// A maildrop is locked only after login, so marked messages are removed and the lock
		// released only then; quitting during Authorization just signs off.
		if (!(state instanceof Authorization)) {
			manager.deleteMarkedMessages();
			manager.unlockMaildrop();
		}
		reply_msgs.add("+OK POP3 server signing off");
		return reply_msgs;
	}
}
