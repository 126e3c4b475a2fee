/*
 * Prefixes each text with a management-package tag and forwards it, with the caller's show flag,
 * to the email server's top-level DebugInfo.print; this class's own PRINT is not checked.
 */
package com.seldetra.serversultimate.emailserver.management.debug;

public class DebugInfo {
	
	public static final boolean PRINT = true;

	public static final boolean EMAIL_SERVER_MANAGER_DEBUG				= true;
	public static final boolean SERVER_MANAGER_DEBUG					= true;
	public static final boolean FILE_MANAGER_DEBUG						= true;
	public static final boolean BACKUP_FILE_MANAGER_DEBUG				= true;
	
	public static void print(boolean show, String text) {
		com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(show, "* - Management Package - " + text);
	}
}
