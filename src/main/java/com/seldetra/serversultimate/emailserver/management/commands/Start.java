package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "start" command.
 */
public class Start extends UserCommand
{
    /**
     * @param email_manager an instance of {@link EmailServerManager}
     */
    public Start(EmailServerManager email_manager)
    {
        this.email_manager = email_manager;
    }
    
    /**
     * Creates a new object of this class
     * 
     * @see #Start(EmailServerManager)
     */
    public Start()
    {
        // These fixed arguments are always used; the port files under conf are not read here.
        this(new EmailServerManager(1101, 2525, 100, 100));
    }
    
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // The reply reports success without checking whether the servers started.
        email_manager.start();
        return createReply("Email servers are started.");
    }
}
