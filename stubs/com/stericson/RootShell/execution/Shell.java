// Stand-in for RootShell's Shell (not on Maven Central): runs each added Command through `sh` (or `su -c sh` for
// root) on a thread of its own, in the order added, delivering its output lines.
package com.stericson.RootShell.execution;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Shell {
    private final boolean root;
    private final ExecutorService runner = Executors.newSingleThreadExecutor();

    public Shell(boolean root) {
        this.root = root;
    }

    public Command add(final Command command) {
        runner.execute(() -> {
            int exit = -1;
            try {
                ProcessBuilder pb = root ? new ProcessBuilder("su", "-c", "sh") : new ProcessBuilder("sh");
                Process process = pb.redirectErrorStream(true).start();
                process.getOutputStream().write((String.join("\n", command.commands) + "\nexit\n").getBytes());
                process.getOutputStream().close();
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line = out.readLine(); line != null; line = out.readLine())
                    command.commandOutput(command.id, line);
                exit = process.waitFor();
            } catch (Exception e) {
            }
            command.finish(exit);
        });
        return command;
    }
}
