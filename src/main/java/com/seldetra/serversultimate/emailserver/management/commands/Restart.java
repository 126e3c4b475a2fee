/*
 * Restarts the email servers through the manager given to the constructor, then returns a fixed
 * confirmation without checking any result of the restart call.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "restart" command.
 */
public class Restart extends UserCommand 
{
    public Restart(EmailServerManager email_manager)
    {
        this.email_manager = email_manager;
    }

    public List<String> execute()
    {
        email_manager.restart();
        return createReply("Email servers are restarted.");
    }
}
