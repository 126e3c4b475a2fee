/*
 * Resets the stored SMTP port to the standard 25 by overwriting the port file, so the new value
 * takes effect only when the server next starts.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.TextInputOutput;

import java.util.List;

/**
 * 
 * This class is used for handling the "default smtp port" command.
 */
public class DefaultSMTPPort extends UserCommand
{
    private static final String FILE_PATH = "conf/smtp_port.txt";
    
    private int port = 25;

    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        int status = TextInputOutput.setText(FILE_PATH, ""+port);
        // Status 0 marks a successful write; any other value gives the failure reply.
        if(status == 0)
            return createReply("Port set to " + port +" next time the server starts.");
        return createReply("Unable to access " + FILE_PATH);
    }
}
