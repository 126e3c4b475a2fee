package com.seldetra.serversultimate.packa;

import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

/**
 * Shell helpers for the root shell commands.
 */
public class ShellUtils {

    /** Quotes a path or argument for the shell. */
    public static String quote(String text) {
        // Each ' closes the quote, adds an escaped quote and reopens it, so it's becomes
        // 'it'\''s'.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    /** Waits for a command already added to the shell to finish. */
    public static void runCommand(Shell shell, Command command) throws InterruptedException {
        // Blocks the calling thread until the command has finished.
        command.waitForFinish();
    }
}
