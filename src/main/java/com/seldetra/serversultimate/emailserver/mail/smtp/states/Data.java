/*
 * Collects the body of a message line by line after DATA, then delivers it when the lone "." line
 * arrives. The message goes to each recipient held by the session's mail box file manager. A
 * recipient whose domain is in the local domain list gets the body written to a local mailbox. Any
 * other recipient is relayed by looking up the domain's mail exchangers and trying an SMTP client
 * against each in turn. The first unknown local user or failed relay ends delivery with an error
 * reply; otherwise the reply is 250. Every path that replies also clears the recipients and puts
 * the processor back in the transaction state.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.states;

import com.seldetra.serversultimate.emailserver.MessageProcessor;
import com.seldetra.serversultimate.emailserver.TextInputOutput;
import com.seldetra.serversultimate.emailserver.mail.EmailMessageProcessor;
import com.seldetra.serversultimate.emailserver.mail.MailBoxFileManager;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.MXLookup;
import com.seldetra.serversultimate.emailserver.mail.smtp.client.SMTPClient;
import com.seldetra.serversultimate.emailserver.mail.smtp.states.debug.DebugInfo;

import java.util.ArrayList;
import java.util.List;

public class Data extends SMTPState {
	
	/**
	 * Body built up across calls. Each line ends with CRLF except the final ".", which is appended
	 * bare, so the stored and delivered text ends with that dot.
	 */
	private String mail_data;
    /**
     * When false, or for a domain with the suffix tested below, the client connects to the
     * recipient's domain name instead of the looked-up exchanger.
     */
    private boolean mx_record_enabled;

    private final static boolean DEBUG = true;
    private final static String DOMAIN_LIST = "conf/domain_list.txt";

	/**
	 * Defaults to relaying through looked-up mail exchangers; this is the constructor the
	 * transaction state calls on DATA.
	 */
	public Data(){
        this(true);
    }

    public Data(boolean mx_record_enabled) {
        this.mx_record_enabled = mx_record_enabled;
        mail_data = "";
        DebugInfo.print(DEBUG, "Data State created");
    }

	@Override
	public List<String> process(MessageProcessor processor, String output, List<String> input) {
		// The line arrives as a command word plus arguments, and joining them with single spaces
		// rebuilds it. For example, output "Hello" with input ["big","world"] gives "Hello big
		// world".
		for(String s: input){
            output = output + " " + s;
        }

        DebugInfo.print(DEBUG, "Data State process() output: " + output);

        if(output.equals(".")) {
			mail_data = mail_data + output;
		} else {
            mail_data = mail_data + output + "\r\n";
		}
		
		// Only a rebuilt line equal to "." ends the body, so ". x" does not. Any other line falls
		// through to the null return below, with nothing sent back.
		if(output.equals(".")) {
            DebugInfo.print(DEBUG, "Data State process() output is: .");
			List<String> replylines = new ArrayList<String>();
			MailBoxFileManager ma = ((EmailMessageProcessor) processor).getMailBoxFileManager();
			for(String s: ma.getReceptAddresses()) {
                String domain_of_rec = ma.getDomain(s);
                DebugInfo.print(DEBUG, "Domain is: " + domain_of_rec);

                /* Determine if the domain of the recipients are local */
                List<String> list_of_local_domains = TextInputOutput.getTextAsList(DOMAIN_LIST);

                // The list is reread from the file for each recipient. A match needs exact,
                // case-sensitive equality, so a domain that differs only in letter case is treated
                // as remote.
                boolean is_local_domain = false;

                for(String local_domain: list_of_local_domains) {
                    DebugInfo.print(DEBUG, "Local domain: " + local_domain);
                    if(domain_of_rec.equals(local_domain)){
                        DebugInfo.print(DEBUG, "Local domain");
                        is_local_domain = true;
                        break;
                    }
                }

                /* If yes, deliver mails to the local mail box. */
                if(is_local_domain) {
                    DebugInfo.print(DEBUG, "Mail is to be delivered to localhost");
                    String rcpt_user_name = ma.getUserName(s);

                    // An unknown local user stops the loop at once. Recipients handled earlier
                    // have already been delivered or relayed, and those after it get nothing.
                    if(!ma.isUserValid(rcpt_user_name)) {
                        ma.clearReceptAddresses();
                        replylines.add("551 User not local");
                        DebugInfo.print(DEBUG, "Data State: Replied");
                        processor.changeState(new Transaction());
                        return replylines;
                    } else {
                        DebugInfo.print(DEBUG, "User: " + rcpt_user_name + " Mail data: " + mail_data);
                        /* Mail is to be delivered in the relevant mailbox */
                        ma.deliverMessage(rcpt_user_name, mail_data);
                    }

                } else {
                    /* Retransmit the mail to the mail server */
                    List<String> list_mx_record = null;
                    MXLookup mx = new MXLookup();
                    try {
                        // Any exception from the lookup, from building a client or from sending
                        // ends up in the catch below. An empty exchanger list leaves sent false
                        // and takes the same path.
                        list_mx_record = mx.getMX(domain_of_rec);
                        boolean sent = false;
                        for(String mx_record: list_mx_record) {
                            DebugInfo.print(DEBUG, "Data class - Domain: " + domain_of_rec + " MX record: " + mx_record);
                            SMTPClient smtp_client;
                            // With exchanger relaying on and a domain without the tested suffix,
                            // the client targets this exchanger. Otherwise it targets the domain
                            // name itself, so every pass of the loop tries the same host.
                            if(mx_record_enabled && !(domain_of_rec.endsWith("ocn.ne.jp"))){
                                smtp_client = new SMTPClient(mx_record);
                            } else {
                                smtp_client = new SMTPClient(domain_of_rec);
                            }
                            // Each recipient is sent on its own as a one-element list. The first
                            // exchanger that accepts ends the loop, and later ones are not tried.
                            if(smtp_client.sendMessage(ma.getMailFromAddress(), java.util.Collections.singletonList(s), mail_data)) {
                                sent = true;
                                break;
                            }
                        }
                        // every mail exchanger refused it: the sender is told, as when the lookup fails
                        if(!sent)
                            throw new Exception("Not relayed to " + domain_of_rec);
                    } catch(Exception e) {
                        DebugInfo.print(DEBUG, "Exception in retransmission.");
                        // Recipients are cleared before returning to the transaction state, so the
                        // next transaction starts with none.
                        ma.clearReceptAddresses();
                        processor.changeState(new Transaction());
                        replylines.add("554 Transaction failed");
                        return replylines;
                    }
                }
			}
			// Reached only when every recipient was delivered locally or handed to an exchanger.
			ma.clearReceptAddresses();
			replylines.add("250 ok");
			DebugInfo.print(DEBUG, "Data State: Replied");
			processor.changeState(new Transaction());
			return replylines;
		}
		// The line stays in mail_data and no state change happens, so the next line also comes to
		// this method.
		DebugInfo.print(DEBUG, "Data State: null return");
		return null;
	}
}
