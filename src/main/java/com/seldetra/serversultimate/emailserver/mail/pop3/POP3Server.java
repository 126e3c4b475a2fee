/*
 * POP3 listener defaulting to the standard POP3 port 110; startServer fills the inherited handler
 * list with no_of_threads POP3Handler instances that share one server socket and the
 * EmailServerManager, then runs them.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3;

import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.mail.pop3.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

public class POP3Server extends Server {
    public static final int POP3_PORT = 110;
    private EmailServerManager email_manager;

    private static final boolean DEBUG = true;

    public POP3Server(int numberOfHandlers, EmailServerManager em) {
        this(POP3_PORT, numberOfHandlers, em);
    }

    public POP3Server(int port, int numberOfHandlers, EmailServerManager em) {
        super(port, numberOfHandlers);
        email_manager = em;
        DebugInfo.print(DEBUG, "POPServer created. Port: " + port + " No. of handlers: " + numberOfHandlers);


    }

    /**
     * Clearing first keeps earlier handlers out of the list on a restart; serials run from 0 to
     * no_of_threads - 1, so 3 threads give 0, 1 and 2.
     */
    @Override
    public synchronized void startServer() {
        handlers.clear();
        for (int i = 0; i < no_of_threads; i++)
            this.handlers.add(new POP3Handler(email_manager, servSock, i));
        this.runHandlers(handlers);
    }

}
