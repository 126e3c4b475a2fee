/*
 * Yields the one fixed line a client sends to end its session; it takes no arguments.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import java.util.ArrayList;
import java.util.List;

public class QUIT extends SMTPClientCommand 
{
	@Override
	public List<String> execute() 
	{
		List<String> list = new ArrayList<String>();
		list.add("QUIT");
		return list;
	}

}
