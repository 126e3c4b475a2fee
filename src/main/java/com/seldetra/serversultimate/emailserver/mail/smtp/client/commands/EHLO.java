/*
 * Produces the single greeting line a client sends, the EHLO keyword followed by a space and the
 * host given at construction.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.client.commands;

import java.util.ArrayList;
import java.util.List;

public class EHLO extends SMTPClientCommand 
{
	private String host;

	public EHLO(String host) {
		this.host = host;
	}
	
	@Override
	public List<String> execute() {
		List<String> list = new ArrayList<String>();
		list.add("EHLO " + host);
		return list;
	}

}
