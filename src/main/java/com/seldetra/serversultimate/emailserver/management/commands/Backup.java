package com.seldetra.serversultimate.emailserver.management.commands;

import java.util.List;

/**
 * 
 * This class is used for handling the "backup" command.
 */
public class Backup extends UserCommand 
{
    /**
     * Replies with a fixed message and touches no files or accounts.
     */
    public List<String> execute() 
    {
        //TODO implement this method
        return createReply("Cannot backup");
    }
}
