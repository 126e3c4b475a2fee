package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import java.util.ArrayList;
import java.util.List;

public class RCPT extends SMTPClientCommand
{
	private String mail_address;
	
	public RCPT(String mail_address)
	{
		this.mail_address = mail_address;
	}
	
	@Override
	public List<String> execute()
	{
		List<String> list = new ArrayList<String>();
		list.add("RCPT TO:<"+mail_address+">");
		return list;
	}

}
