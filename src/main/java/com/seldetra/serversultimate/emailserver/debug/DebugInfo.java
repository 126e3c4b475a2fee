/*
 * Central on/off switch for console debug output: print writes a line tagged "+++ Debug Info ++++
 * " to standard output only when both the global PRINT flag and the caller's flag are true.
 */
package com.seldetra.serversultimate.emailserver.debug;

public class DebugInfo {
    public static final boolean PRINT = true; // = true to turn the info prints

    public static final boolean CLIENT_DEBUG = true;
    public static final boolean SERVER_DEBUG = true;
    public static final boolean HANDLER_DEBUG = true;
    public static final boolean MESSAGE_PROCESSOR_DEBUG = true;

    public static final boolean COMMAND_ANALYSER_DEBUG = false;

    public static void print(boolean show, String text) {
        if (PRINT)
            if (show)
                System.out.println("+++ Debug Info ++++ " + text);
    }
}
