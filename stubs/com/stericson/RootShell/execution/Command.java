// Stand-in for RootShell's Command (not on Maven Central): commands run by a Shell, their output delivered line by line.
package com.stericson.RootShell.execution;

public class Command {
    final int id;
    final String[] commands;
    private boolean finished = false;
    private int exitCode = -1;

    public Command(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    /** One line of the commands' output. */
    public void commandOutput(int id, String line) {
    }

    synchronized void finish(int exitCode) {
        this.exitCode = exitCode;
        finished = true;
        notifyAll();
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized int getExitCode() {
        return exitCode;
    }

    /** Waits until the shell has run the commands. */
    public synchronized void waitForFinish() throws InterruptedException {
        while (!finished)
            wait();
    }
}
