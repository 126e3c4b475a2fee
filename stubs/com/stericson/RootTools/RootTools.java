// Stand-in for RootTools (not on Maven Central): file deletion, shells and binary lookup through `sh` or `su -c sh`.
package com.stericson.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

public class RootTools {
    private static Shell shell, rootShell;

    public static synchronized Shell getShell(boolean root) {
        if (root)
            return rootShell == null ? rootShell = new Shell(true) : rootShell;
        return shell == null ? shell = new Shell(false) : shell;
    }

    /** Removes a file or folder; the path comes already quoted for the shell. */
    public static boolean deleteFileOrDirectory(String quotedPath, boolean root) {
        try {
            Command command = getShell(root).add(new Command(0, "rm -rf " + quotedPath));
            command.waitForFinish();
            return command.getExitCode() == 0;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** The folders of the PATH that hold the binary. */
    public static List<String> findBinary(String name) {
        List<String> found = new ArrayList<String>();
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin:/bin").split(File.pathSeparator))
            if (new File(dir, name).canExecute())
                found.add(dir + "/");
        return found;
    }
}
