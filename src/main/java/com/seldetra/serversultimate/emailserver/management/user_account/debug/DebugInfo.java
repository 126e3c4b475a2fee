/*
 * Writes text to standard output only when PRINT and show are both true; as PRINT is false, print
 * outputs nothing for any call.
 */
package com.seldetra.serversultimate.emailserver.management.user_account.debug;

public class DebugInfo {
	
	public static final boolean PRINT = false;

	public static final boolean USER_ACCOUNT_MANAGER_DEBUG			= true;
	public static final boolean USER_ACCOUNT_DEBUG					= true;
	public static final boolean MESSAGE								= true;
	
	public static void print(boolean show, String text) {
		if (PRINT && show)
			System.out.println(text);
	}
}
