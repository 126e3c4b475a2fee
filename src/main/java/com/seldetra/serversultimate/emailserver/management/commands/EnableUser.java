package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.user_account.UserAccount;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "enable user <user_name>" command.
 */
public class EnableUser extends UserCommand
{
    private String user_name;    
    
    /**
     * @param ua_manager an instance of {@link UserAccountManager}
     * @param user_name user name of the user account
     */
    public EnableUser(UserAccountManager ua_manager, String user_name)
    {
        this.ua_manager = ua_manager;
        this.user_name = user_name;
    }
    
    /**
     * Creates a new object of this class
     * 
     * @see #EnableUser(UserAccountManager, String)
     */
    public EnableUser(String user_name)
    {
        // Every use of this constructor builds its own UserAccountManager instead of sharing one.
        this(new UserAccountManager(), user_name);
    }

    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // Null means no account has this name; nothing is changed in that case.
        UserAccount user_account = ua_manager.getUserAccount(user_name);
        if(user_account != null)
        {            
            // Acts on the account object returned by the manager; the change is not passed back
            // through ua_manager here.
            user_account.enable();
            return createReply(user_name + " is enabled");
        }
        return createReply(user_name + " is NOT enabled");        
    }   
}
