/*
 * Builds one client line for the data phase, either the bare command or a supplied message body.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import java.util.ArrayList;
import java.util.List;

public class DATA extends SMTPClientCommand
{
	private String msg;
	
	public DATA(String msg)
	{
		this.msg = msg;
	}
	
	@Override
	public List<String> execute() 
	{
		List<String> list = new ArrayList<String>();
		// A null message selects the command word itself.
		if (msg != null)
		{
			list.add(msg);
		}
		else
		{
			list.add("DATA");
		}
		return list;
	}
}
