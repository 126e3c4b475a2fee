/*
 * Lists every account known to the manager as a single reply string, one line per account giving
 * its name and enabled flag, or a fixed message when there are none.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.management.user_account.UserAccount;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.List;

/**
 * 
 * This class is used for handling the "list user" command.
 */
public class UserList extends UserCommand
{
    /**
     * @param ua_manager an instance of {@link UserAccountManager}
     */
    public UserList(UserAccountManager ua_manager)
    {
        this.ua_manager = ua_manager;
    }

    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        List<UserAccount> users = ua_manager.getUsers();
        if(users.size() == 0)
            return createReply("No user listed.");
        
        int size = 0;
        String reply_text = "";
        for(UserAccount user_account: users)
        {
            size++;
            reply_text += "Username: " + user_account.getUserName() + " Enabled: " + user_account.isEnabled();
            // The counter suppresses the newline after the last account, so two accounts give
            // "Username: a Enabled: true\nUsername: b Enabled: false" with no trailing break.
            if(size < users.size())
                reply_text += "\n";
        }
        return createReply(reply_text);
    }   
}
