/*
 * Base message processor for mail protocols that gives each instance its own MailBoxFileManager,
 * built from the handler's EmailServerManager, so mailbox session state belongs to one processor.
 */
package com.seldetra.serversultimate.emailserver.mail;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.debug.DebugInfo;

public abstract class EmailMessageProcessor extends MessageProcessor {
    private MailBoxFileManager manager;
    private static final boolean DEBUG = true;

    public EmailMessageProcessor(EmailHandler handler) {
        super(handler);

        manager = new MailBoxFileManager(handler.getEmailServerManager());
        DebugInfo.print(DEBUG, "EmailMessageProcessor created.");
    }

    public synchronized MailBoxFileManager getMailBoxFileManager() {
        return manager;
    }
}
