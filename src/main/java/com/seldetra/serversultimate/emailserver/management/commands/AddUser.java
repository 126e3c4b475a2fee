package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "add user <user_name> <password>" command.
 */
public class AddUser extends UserCommand
{
    private String user_name;
    private String password;
    
    /**
     * @param ua_manager an instance of {@link UserAccountManager}
     * @param user_name user name of the user account
     * @param password password of the user
     */
    public AddUser(UserAccountManager ua_manager, String user_name, String password)
    {
        // The execute method calls ua_manager without a null check, so a null manager fails there.
        this.ua_manager = ua_manager;
        this.user_name = user_name;
        this.password = password;
    }
    
    /**
     * Creates a new object of this class
     * 
     * @see #AddUser(UserAccountManager, String, String)
     */
    public AddUser(String user_name, String password)
    {
        // Every use of this constructor builds its own UserAccountManager instead of sharing one.
        this(new UserAccountManager(), user_name, password);
    }
 
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        // A false result can have any cause inside addUser; the reply only guesses a duplicate
        // name.
        boolean is_added = ua_manager.addUser(user_name, password);
        if(is_added)
            return createReply(user_name + " is added.");
        return createReply(user_name + " is NOT added. Maybe this user has already been added.");
    }
}
