/*
 * Owns the POP3 and SMTP servers and the user account manager, and starts, stops and restarts the
 * two servers together. At each start, numbers read from the two port files override the ports
 * given to the constructor whenever they parse. The servers count as running only while both
 * references are set, and shutdown and restart do nothing unless both are. Because start reads the
 * public port and count fields each time it runs, changes to them take effect at the next start.
 */
package com.seldetra.serversultimate.emailserver.management;

import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.TextInputOutput;
import com.seldetra.serversultimate.emailserver.mail.pop3.POP3Server;
import com.seldetra.serversultimate.emailserver.mail.smtp.SMTPServer;
import com.seldetra.serversultimate.emailserver.management.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

public class EmailServerManager {
	private POP3Server pop3;
	private SMTPServer smtp;

    public int port_pop3;
    public int port_smtp;
    public int no_of_pop3;
    public int no_of_smtp;

	private UserAccountManager ua_manager;
	private static final String SMTP_PORT_PATH = "conf/smtp_port.txt";
	private static final String POP3_PORT_PATH = "conf/pop3_port.txt";

	private static final boolean DEBUG = true;
	
	public EmailServerManager(int port_pop3, int port_smtp, int no_of_pop3, int no_of_smtp) {
        this.port_pop3 = port_pop3;
        this.port_smtp = port_smtp;
        this.no_of_pop3 = no_of_pop3;
        this.no_of_smtp = no_of_smtp;

		ua_manager = new UserAccountManager();
		DebugInfo.print(DEBUG, "EmailServerManager created");
	}

	public Server getPOP3Server() {
		return pop3;
	}

	public Server getSMTPServer() {
		return smtp;
	}

	public UserAccountManager getUserAccountManager() {
		DebugInfo.print(DEBUG, "UserAccountManager is requested from EmailServerManager");
		return ua_manager;
	}

	/**
	 * Restarting rereads the port files through start; if the ports found there are equal, both
	 * servers stay stopped afterwards.
	 */
	public void restart() {
		if(pop3 != null && smtp != null) {
			shutdown();
			// As the service's restart does, the old sockets get time to close before their ports are bound again.
			try { Thread.sleep(200); } catch (InterruptedException e) {}
			start();
			DebugInfo.print(DEBUG, "SMTP and POP3 servers restarted");
		}
	}

	public void shutdown() {
		if(pop3 != null && smtp != null) {
			pop3.endServer();
			smtp.endServer();
			// Clearing both references is what lets a later start create new servers.
			pop3 = null;
			smtp = null;
			DebugInfo.print(DEBUG, "SMTP and POP3 servers shutdowned");
		}
	}

	public void start() {

		int pop3_port;
		int smtp_port;

		try {
			pop3_port = port_pop3;
			smtp_port = port_smtp;
		} catch (Exception e) {
			pop3_port = 1101;
			smtp_port = 2525;
		}
		// A port saved by the port commands takes effect at this start.
		try { pop3_port = Integer.parseInt(TextInputOutput.getText(POP3_PORT_PATH).trim()); } catch (Exception e) {}
		// As with the POP3 line above, a missing file or a non-numeric value keeps the current
		// port; whitespace and a trailing newline are trimmed before parsing.
		try { smtp_port = Integer.parseInt(TextInputOutput.getText(SMTP_PORT_PATH).trim()); } catch (Exception e) {}

		// Neither server is created unless the ports differ and none is running, and both are
		// created before either one is started.
		if(pop3_port != smtp_port && pop3 == null && smtp == null) {
			pop3 = new POP3Server(pop3_port, no_of_pop3, this);
			smtp = new SMTPServer(smtp_port, no_of_smtp, this);
			pop3.startServer();
			smtp.startServer();
			DebugInfo.print(DEBUG, "SMTP and POP3 servers started");
		} else {
			DebugInfo.print(DEBUG, "SMTP and POP3 servers NOT started. POP3 and SMTP ports must not be the same");
		}
	}
}
