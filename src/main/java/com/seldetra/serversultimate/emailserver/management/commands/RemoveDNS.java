package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.TextInputOutput;

import java.util.List;

/**
 * 
 * This class is used for handling the "remove dns <domain>" command
 */
public class RemoveDNS extends UserCommand
{
    private static final String DOMAIN_LIST = "conf/domain_list.txt";
    
    private String domain; 

    /**
     * @param domain the domain to be removed
     */
    public RemoveDNS(String domain)
    {
        this.domain = domain;
    }
    
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        List<String> domain_list = TextInputOutput.getTextAsList(DOMAIN_LIST);
        // List.remove(Object) drops only the first equal entry; exact, case-sensitive match.
        boolean removed = domain_list.remove(domain);
        if(removed)
        {
            if(TextInputOutput.setText(DOMAIN_LIST, domain_list) == 0)
                return createReply("Domain removed");
            return createReply("Domain cannot be removed");
        }
        return createReply("Domain NOT removed");
    }
}
