package com.seldetra.serversultimate.emailserver.management.commands;

import java.util.List;

/**
 * 
 * This class is used for handling the "quit" command.
 */
public class Quit extends UserCommand
{
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() {
     
        // Builds the reply text only; no connection or server is closed here.
        return createReply("QUIT!");
    }

}
