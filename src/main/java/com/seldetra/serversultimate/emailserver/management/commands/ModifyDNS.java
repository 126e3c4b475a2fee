/*
 * Renames a registered domain. It loads the domain list file, removes the old name, checks the new
 * name against what remains, appends it and rewrites the file.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.TextInputOutput;

import java.util.List;

/**
 * 
 * This class is used for handling the "modify dns <old_domain> <new_domain>" command.
 */
public class ModifyDNS extends UserCommand 
{
    private static final String DOMAIN_LIST = "conf/domain_list.txt";
    
    private String old_domain;
    private String new_domain;

    /**
     * @param old_domain the current DNS
     * @param new_domain the DNS to be changed to
     */
    public ModifyDNS(String old_domain, String new_domain)
    {
        this.old_domain = old_domain;
        this.new_domain = new_domain;
    }
    
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        List<String> domain_list = TextInputOutput.getTextAsList(DOMAIN_LIST);
        // List.remove drops only the first exact match, so if the old name appears twice one copy
        // stays. False means the old name is absent, and no file is written.
        boolean removed = domain_list.remove(old_domain);
        if(removed)
        {
            TextInputOutput.setText(DOMAIN_LIST, domain_list);
            for(String name: domain_list)
            {
                // Matching uses case-sensitive equals and runs after the old name was removed, so
                // renaming a domain to itself passes this check and re-adds it at the end.
                if(name.equals(new_domain))
                    return createReply("Domain already registered");
            }
            domain_list.add(new_domain);
            if(TextInputOutput.setText(DOMAIN_LIST, domain_list) == 0)
                return createReply("Domain changed");
            return createReply("Domain cannot be changed");
        }
        else
            return createReply("Domain NOT registered");
    }
}
