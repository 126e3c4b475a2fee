package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "enable all users" command.
 */
public class EnableAllUsers extends UserCommand
{
    /**
     * @param ua_manager an instance of {@link UserAccountManager}
     */
    public EnableAllUsers(UserAccountManager ua_manager)
    {
        this.ua_manager = ua_manager;
    }
    
    /**
     * Creates a new object of this class
     * 
     * @see #EnableAllUsers(UserAccountManager)
     */
    public EnableAllUsers()
    {
        // Every use of this constructor builds its own UserAccountManager instead of sharing one.
        this(new UserAccountManager());
    }

    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // No result is checked, so the reply reports success even when there are no users.
        ua_manager.enableAllUsers();
        return createReply("All user are enabled.");        
    }   
}
