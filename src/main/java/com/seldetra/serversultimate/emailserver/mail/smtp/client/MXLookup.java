package com.seldetra.serversultimate.emailserver.mail.smtp.client;

import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

public class MXLookup {
	public List<String> getMX(String hostName) throws Exception {
		// Perform a DNS lookup for MX records in the domain
		Record[] records = null;
		try {
			// Lookup errors are swallowed, so records stays null and the check below reports the
			// name as unmatched.
			records = new Lookup(hostName, Type.MX).run();
		} catch (Exception e) {}
		
		// Fall back to A records when no MX record exists
		if (records!=null && records.length==0) {try {records = new Lookup(hostName, Type.A).run();} catch (Exception e) {}}
		if (records==null || records.length==0) {throw new Exception("No match for name '" + hostName + "'");}

		List<String> res = new ArrayList<String>();

		// Iterate through the result and output
		for (int i = 0; i < records.length; i++) {
			// Every record is cast to MXRecord, so A records from the fallback would throw
			// ClassCastException here.
			MXRecord mx = (MXRecord) records[i];
			
			res.add("" + mx.getTarget());
		}
		
		return res;
	}
}
