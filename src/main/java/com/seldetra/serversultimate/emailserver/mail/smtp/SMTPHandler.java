/*
 * Serves SMTP connections on a shared server socket by running the common email handler loop with
 * a fresh SMTP message processor and the "220" greeting code.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp;

import com.seldetra.serversultimate.emailserver.Handler;
import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.mail.EmailHandler;
import com.seldetra.serversultimate.emailserver.mail.smtp.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.net.ServerSocket;

public class SMTPHandler extends EmailHandler {
	
	private static final boolean DEBUG = true;
	
	public SMTPHandler(EmailServerManager email_manager, ServerSocket ss, int no) {
		
		super(email_manager, ss, no);
		
		DebugInfo.print(DEBUG, "SMTPHandler " + no + "created.");
	}
	
	@Override
	public void run() {
		
		DebugInfo.print(DEBUG, "SMTPHandler " + threadNumber + " started.");

		super.run(new SMTPMessageProcessor(this), "220");
	}
	
	@Override
	protected void startAnotherHandler() {
		
		Server smtp_server = email_manager.getSMTPServer();
		
		// The new handler reuses the same socket and gets the next thread number; it is then
		// started and added to the SMTP server's handler list.
		Handler thrd = new SMTPHandler(email_manager, servSock, threadNumber + 1);
		
		thrd.start();
		
		smtp_server.getHandlers().add(thrd);
	}

}
