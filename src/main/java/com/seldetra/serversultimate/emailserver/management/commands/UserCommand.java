package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.Command;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This base class adds some methods to objects handling user commands. 
 */
public abstract class UserCommand implements Command
{
    /**
     * Each subclass sets only the manager it uses; the other stays null.
     */
    protected EmailServerManager email_manager;
    protected UserAccountManager ua_manager;
    
    /**
     * Creates a reply message
     * 
     * @param text the message  
     * @return a list of strings
     */
    protected List<String> createReply(String text)
    {
        // A new single-line list on each call, so callers may change it without affecting other
        // replies.
        List<String> list = new ArrayList<String>();
        list.add(text);       
        return list;
    }
}
