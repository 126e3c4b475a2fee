/*
 * Holds always-true debug switches for the POP3 code and forwards messages to the shared debug
 * printer, tagged with a POP3 package prefix.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.debug;

public class DebugInfo {
	public static final boolean PRINT = true;
	public static final boolean POP3_MESSAGE_PROCESSOR_DEBUG = true;
	public static final boolean POP3_HANDER_DEBUG = true;
	public static final boolean POP3_SERVER_DEBUG = true;

	public static void print(boolean isDebug, String msg) {
		com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(isDebug, "** - POP3 Package - " + msg);
	}
}
