package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import java.util.ArrayList;
import java.util.List;

public class MAIL extends SMTPClientCommand
{
	private String mail_address;
	
	public MAIL(String mail_address)
	{
		this.mail_address = mail_address;
	}
	
	@Override
	public List<String> execute()
	{
		List<String> list = new ArrayList<String>();
		list.add("MAIL FROM:<" + this.mail_address + ">");
		return list;
	}	
}
