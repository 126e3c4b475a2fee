/*
 * Registers a domain by reading the domain list file into memory, refusing an exact duplicate,
 * appending the new name and writing the whole list back. The reply reports which of those three
 * outcomes happened.
 */
package com.seldetra.serversultimate.emailserver.management.commands;

import com.seldetra.serversultimate.emailserver.TextInputOutput;

import java.util.List;

/**
 * 
 * This class is used for handling the "add dns" command
 */
public class AddDNS extends UserCommand
{
    private static final String DOMAIN_LIST = "conf/domain_list.txt";
    
    private String domain; 

    /**
     * @param domain the domain to be added
     */
    public AddDNS(String domain)
    {
        this.domain = domain;
    }
    
    /* (non-Javadoc)
     * @see com.seldetra.serversultimate.emailserver.Command#execute()
     */
    public List<String> execute() 
    {
        List<String> domain_list = TextInputOutput.getTextAsList(DOMAIN_LIST);
        for(String name: domain_list)
        {
            // Comparison is exact and case-sensitive, so a domain differing only in letter case is
            // added as a new entry.
            if(name.equals(domain))
                return createReply("Domain already added");
        }
        
        domain_list.add(domain);
        int status = TextInputOutput.setText(DOMAIN_LIST, domain_list);
        if(status == 0)
            return createReply("Domain added");
        return createReply("Domain cannot be added");
    }
}
