/*
 * Debug switches for the SMTP state classes. print prefixes each message as coming from the states
 * package, then passes it and its flag to the server-wide debug printer.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.states.debug;

public class DebugInfo {
    public static final boolean PRINT = true;

    public static void print(boolean debug, String msg) {
        com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(debug, "*** - SMTP States Package - " + msg);
    }

    public static final boolean SMTP_STATE_DEBUG = true;

    public static final boolean TRANSACTION_DEBUG = true;

    public static final boolean DATA_DEBUG = true;
}
