/*
 * Runs the SMTP service as a server with a fixed pool of handlers. It listens on port 25 unless
 * another port is given and passes each handler the email manager it needs.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp;

import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.mail.smtp.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

public class SMTPServer extends Server {
	
	public static final int SMTP_PORT = 25;
	
	private static final boolean DEBUG = true;
	
	private EmailServerManager email_manager;
	
	public SMTPServer(int port, int no_of_threads, EmailServerManager email_manager) {
		
		super(port, no_of_threads);
		
		this.email_manager = email_manager;
		
		DebugInfo.print(DEBUG, "SMTPServer created. Port: " + port + " No. of handlers: " + no_of_threads);
	}
	
	public SMTPServer(int no_of_threads, EmailServerManager email_manager) {
		
		this(SMTP_PORT, no_of_threads, email_manager);
	}

	@Override
	public synchronized void startServer() {
		
		// Clearing first keeps a restart from leaving old handlers in the list; the new handlers
		// are numbered 0 to no_of_threads - 1.
		handlers.clear();
		
		for(int i = 0; i < no_of_threads; i++) {
			handlers.add(new SMTPHandler(email_manager, servSock, i));
		}
		
		runHandlers(handlers);
	}
}
