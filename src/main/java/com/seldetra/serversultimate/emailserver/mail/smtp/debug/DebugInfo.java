/*
 * Debug switches for the SMTP server, client, handler and message processor. print adds a prefix
 * marking the message as coming from the SMTP package, then passes it and the flag unchanged to
 * the server-wide debug printer.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.debug;

public class DebugInfo {
    public static final boolean PRINT = true;

    public static void print(boolean debug, String msg) {
        com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(debug, "** - SMTP Package - " + msg);
    }

	public static final boolean SMTP_SERVER_DEBUG = true;
	public static final boolean SMTP_CLIENT_DEBUG = true;
	public static final boolean SMTP_HANDER_DEBUG = true;
    public static final boolean SMTP_MESSAGE_PROCESSOR_DEBUG = true;

}
