/*
 * POP3 connection handler: run builds a fresh POP3MessageProcessor for itself and passes it with
 * the greeting line to Handler.run, while startAnotherHandler adds another handler on the same
 * server socket.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3;

import com.seldetra.serversultimate.emailserver.Handler;
import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.mail.EmailHandler;
import com.seldetra.serversultimate.emailserver.mail.pop3.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.net.ServerSocket;

public class POP3Handler extends EmailHandler {
    private static final boolean DEBUG = true;

    public POP3Handler(EmailServerManager em, ServerSocket sc, int serial) {
        super(em, sc, serial);
        DebugInfo.print(DEBUG, "POP3Handler " + serial + "created.");

    }

    @Override
    public void run() {
        DebugInfo.print(DEBUG, "POP3Handler " + threadNumber + " started.");
        super.run(new POP3MessageProcessor(this), "+OK Hello there.");
    }

    /**
     * Creates the next handler with serial threadNumber + 1 on the shared ServerSocket, starts its
     * thread, then registers it in the POP3 server's handler list.
     */
    @Override
    protected void startAnotherHandler() {
        DebugInfo.print(DEBUG, "POP3Handler " + threadNumber + " startAnotherHandler().");
        Server server = email_manager.getPOP3Server();
        Handler newHandler = new POP3Handler(email_manager, servSock, threadNumber + 1);
        newHandler.start();
        server.getHandlers().add(newHandler);
    }
}
