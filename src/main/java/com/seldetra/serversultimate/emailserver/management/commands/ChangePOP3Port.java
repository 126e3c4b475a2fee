package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.TextInputOutput;

import java.util.List;

/**
 * 
 * This class is used for handling the "change pop3 port <port_no>" command.
 */
public class ChangePOP3Port extends UserCommand
{
    private static final String FILE_PATH = "conf/pop3_port.txt";
    
    private int port;

    /**
     * @param port can be any port no
     */
    public ChangePOP3Port(int port)
    {
        // No range check here; zero, negative or values above 65535 are stored as given.
        this.port = port;        
    }
    
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // Stored as decimal text; the reply says it takes effect at the next server start, not on
        // the running server.
        int status = TextInputOutput.setText(FILE_PATH, ""+port);
        if(status == 0)
            return createReply("Port set to " + port +" next time the server starts.");
        return createReply("Unable to access " + FILE_PATH);
    }
}
