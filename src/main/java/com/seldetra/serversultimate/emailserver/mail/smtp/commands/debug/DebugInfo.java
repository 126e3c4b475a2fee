/*
 * Debug switches for the SMTP command classes, one flag per command plus a few shared ones, and a
 * print entry point that takes a flag and a message.
 */
package com.seldetra.serversultimate.emailserver.mail.smtp.commands.debug;

public class DebugInfo {
    public static final boolean PRINT = false;

    /**
     * Discards both arguments, so no message from the command classes is ever printed, whatever
     * the flags say; PRINT in this class is false as well.
     */
    public static void print(boolean debug, String msg) {
    }

    /* Each command have one of its own */
	public static final boolean NOOP_DEBUG = true;
	public static final boolean EXPN_DEBUG = true;
	public static final boolean VRFY_DEBUG = true;
	public static final boolean RCPT_DEBUG = true;
	public static final boolean FROM_DEBUG = true;
	public static final boolean RSET_DEBUG = true;
	public static final boolean QUIT_DEBUG = true;
	public static final boolean HELP_DEBUG = true;
	public static final boolean DATA_DEBUG = true;
	public static final boolean MAIL_DEBUG = true;
	public static final boolean HELO_DEBUG = true;
	public static final boolean EHLO_DEBUG = true;
    public static final boolean SMTP_COMMAND_DEBUG = true;

    public static final boolean SMTP_REPLY_MESSAGE_DEBUG = true;

    public static final boolean TO_DEBUG = true;

}
