/*
 * Stops the email servers through the manager passed to the constructor, then returns a fixed
 * confirmation; a null manager makes execute throw before any reply.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "shutdown" command.
 */
public class Shutdown extends UserCommand
{
    public Shutdown(EmailServerManager email_manager)
    {
        this.email_manager = email_manager;
    }

    public List<String> execute()
    {        
        email_manager.shutdown();
        return createReply("Email servers are shuted down.");
    }
}
