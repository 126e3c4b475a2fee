/*
 * Reports the POP3 and SMTP ports in one reply line. For each, it prefers the port of a server the
 * manager currently holds and otherwise reads the port file written by the change and default port
 * commands.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.Server;
import com.seldetra.serversultimate.emailserver.TextInputOutput;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;

import java.util.List;

/**
 *
 * This class is used for handling the "get ports" command.
 */
public class ServerPorts extends UserCommand
{
    private static final String POP3_FILE_PATH = "conf/pop3_port.txt";
    private static final String SMTP_FILE_PATH = "conf/smtp_port.txt";


    public ServerPorts(EmailServerManager email_manager)
    {
        this.email_manager = email_manager;
    }

    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute()
    {
        Server pop3_server = email_manager.getPOP3Server();
        Server smtp_server = email_manager.getSMTPServer();
        // Standard ports 110 and 25 are kept whenever neither a server object nor a parseable port
        // file supplies a value.
        int pop3_port = 110;
        int smtp_port = 25;

        if(pop3_server != null)
            pop3_port = pop3_server.getPortNo();
        else
        {
            // Any failure here, such as a file holding "abc" that makes parseInt throw, is
            // swallowed and leaves the default in place.
            try
            {
                pop3_port = Integer.parseInt(TextInputOutput.getText(POP3_FILE_PATH));
            }
            catch(Exception e){}
        }

        if(smtp_server != null)
            smtp_port = smtp_server.getPortNo();
        else
        {
            try
            {
                smtp_port = Integer.parseInt(TextInputOutput.getText(SMTP_FILE_PATH));
            }
            catch(Exception e){}
        }

        return createReply("POP3 port: " + pop3_port +" " + "SMTP port: " + smtp_port);
    }
}
