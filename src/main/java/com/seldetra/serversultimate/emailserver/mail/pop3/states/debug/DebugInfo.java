/*
 * Holds always-true debug switches for the POP3 state classes and forwards messages to the shared
 * debug printer, prefixed to mark the states package.
 */
package com.seldetra.serversultimate.emailserver.mail.pop3.states.debug;

public class DebugInfo {
	public static final boolean PRINT = true;
	public static final boolean POP3_STATE_DEBUG = true;
	public static final boolean AUTHRIZATION_DEBUG = true;
	public static final boolean TRANSACTION_DEBUG = true;
	public static final boolean UPDATE_DEBUG = true;

	public static void print(boolean isDebug, String msg) {
		com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(isDebug, "*** - POP3 States Package - " + msg);
	}
}
