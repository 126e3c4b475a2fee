/*
 * Base for mail-protocol connection handlers that keeps the shared EmailServerManager next to the
 * socket and serial number passed up to Handler.
 */
package com.seldetra.serversultimate.emailserver.mail;

import com.seldetra.serversultimate.emailserver.Handler;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.net.ServerSocket;

public abstract class EmailHandler extends Handler {
    protected EmailServerManager email_manager;

    /**
     * The manager is stored here because message processors reach it later through
     * getEmailServerManager.
     */
    public EmailHandler(EmailServerManager email_manager, ServerSocket sc, int serial) {
        super(sc, serial);
        this.email_manager = email_manager;
    }

    public synchronized EmailServerManager getEmailServerManager() {
        return email_manager;
    }
}
