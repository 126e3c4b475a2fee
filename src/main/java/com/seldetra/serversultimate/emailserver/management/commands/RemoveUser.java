package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "remove user <user_name>" command.
 */
public class RemoveUser extends UserCommand
{
    private String user_name;
    
    /**
     * @param ua_manager an instance of {@link UserAccountManager}
     * @param user_name user name of the user account
     */
    public RemoveUser(UserAccountManager ua_manager, String user_name)
    {
        this.ua_manager = ua_manager;
        this.user_name = user_name;
    }
    
    /**
     * Creates a new object of this class
     * 
     * @see #RemoveUser(UserAccountManager, String)
     */
    public RemoveUser(String user_name)
    {
        // Every use of this constructor builds its own UserAccountManager instead of sharing one.
        this(new UserAccountManager(), user_name);
    }
 
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // A false result can have any cause inside removeUser; the reply assumes the name was not
        // found.
        boolean is_removed = ua_manager.removeUser(user_name);
        if(is_removed)
            return createReply(user_name + " is removed.");
        return createReply(user_name + " is NOT removed. Unable to find " + user_name +".");
    }
}
