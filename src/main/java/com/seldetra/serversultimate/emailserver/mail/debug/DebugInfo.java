/*
 * Mail-package debug printer: when its PRINT flag and the caller's flag are set, it prefixes "* -
 * Mail Package - " and forwards to the root DebugInfo, whose own PRINT flag also applies.
 */
package com.seldetra.serversultimate.emailserver.mail.debug;

public class DebugInfo {
    public static final boolean PRINT = true; // = true to turn the info prints
    public static final boolean MAIL_MESSAGE_PROCESSOR_DEBUG = true;
    public static final boolean MAIL_BOX_FILE_MANAGER_DEBUG = true;

    public static void print(boolean show, String text) {
        if (PRINT)
            if (show)
                com.seldetra.serversultimate.emailserver.debug.DebugInfo.print(true, "* - Mail Package - " + text);
    }
}
