package com.seldetra.serversultimate.emailserver.management.commands;

import java.util.List;

/**
 * 
 * This class is used for handling the "restore" command.
 */
public class Restore extends UserCommand
{
    /**
     * Replies with a fixed message and touches no files or accounts.
     */
    public List<String> execute() 
    {
        //TODO implement this method
        return createReply("Cannot restore");
    }

}
