/*
 * Runs a Unison file-sync server as a shell child process and tracks its PID so that one instance
 * can be killed without touching others. start() spawns a worker thread that picks the port,
 * prepares the busybox helper, unpacks the Unison binary when needed, builds the command line and
 * hands it to runShell. runShell feeds that command to sh or su on a second thread, calls
 * resolvePid to learn the kill target, and relays the process output to the log. The volatile
 * running flag is the shared signal that makes both threads wind down. stop() clears it and runs
 * killCommand, and restart() stops, joins both threads, then starts again.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.seldetra.serversultimate.library.dataserializable.DataOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class UnisonServer {
    public Context context;
    String threadName = "ClassThreadUnison";
    public LogBroadcaster log;
    public ServerNetworkManager networkManager;
    /**
     * Written by start/stop from any thread and polled by the worker and shell loops; volatile so
     * a clear is seen promptly by both.
     */
    public volatile boolean running = false;
    Thread serverThread;
    public DataSaveServers servers;
    public DataSaveSettings settings;
    /**
     * execPathEscaped prefixes every ps, grep and kill command; it stays empty until the worker
     * thread has prepared the busybox tool, so a stop() issued earlier runs the bare command.
     */
    String execFilename, execPathEscaped = "", dataPath = "", tempPath = "";
    boolean useRoot = false;
    /**
     * An empty killCommand means the PID of the current run is not known yet; resolvePid sets it
     * to "kill <pid>", and stop() falls back to killall.
     */
    volatile String killCommand = "", pid = "";
    Thread shellThread;
    int port = 5555;

    public UnisonServer(Context context, DataSaveSettings settings, DataSaveServers servers) {
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        log = new LogBroadcaster(this.context, this.settings, this.servers, threadName);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, log);

        // The short id is used only when it has at least 2 characters: short id "ab" gives
        // temp/ab/, while null or "a" falls back to the full unique id.
        String s = servers.general_uniqueid;
        if (servers.general_uniqueid_short != null && servers.general_uniqueid_short.length() >= 2)
            s = servers.general_uniqueid_short;

        // The unison directory sits beside the app's files directory, under its parent, not inside
        // it.
        dataPath = this.context.getFilesDir().getParent() + "/unison/";
        tempPath = dataPath + "temp/" + s + "/";
        useRoot = servers.general_useroot;
    }

    /**
     * Stops first and logs afterwards, so the error arrives after the "Server stopped" status.
     */
    public void stopWith(String why, String connection) {
        stop();
        log.logErrorStop(why, connection);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean restart() {
        log.sendStatus("Restarting server", "restarting");

        // The silent flag is raised only around the inner stop/start pair; the restarting and
        // restarted statuses are sent outside it.
        log.silent = true;
        if (running) {
            stop();
            try {
                // Joining both threads ensures the old worker and shell loops have exited before
                // start() overwrites serverThread, shellThread and killCommand; the 200 ms pause
                // follows.
                serverThread.join();
                if (shellThread != null)
                    shellThread.join();
                Thread.sleep(200);
            } catch (Exception e) {/**/
            }
        }
        start();
        log.silent = false;

        log.sendStatus("Server restarted", "restarted");
        return true;
    }

    /**
     * Returns at once: the "Server started" status is sent before the worker thread has launched
     * Unison.
     */
    public boolean start() {
        log.sendStatus("Starting server", "starting");
        running = true;
        // this run's PID is not known yet
        killCommand = "";
        serverThread = new Thread(new Runnable() {
            public void run() {
                try {
                    log.logUpdate("Preparing.", null);

                    // Example: forwarding on with general_port1_portforwarding 22 gives port 22;
                    // forwarding on with that value 0 falls back to general_port1.
                    if (servers.general_ports_portforwarding && servers.general_port1_portforwarding != 0)
                        port = servers.general_port1_portforwarding;
                    else
                        port = servers.general_port1;
                    // The repeated running checks let a stop() from another thread abort setup
                    // between steps.
                    if (!running)
                        return;

                    DataOther busyboxTool = networkManager.prepareBusyboxTool();
                    execFilename = busyboxTool._exec_filename;
                    execPathEscaped = busyboxTool._exec_path_escaped_inclspace;
                    if (!running)
                        return;

                    // Unpacks when either the binary or the version marker file is missing, so a
                    // new DataStatic._version_unison forces a fresh copy.
                    if (!(new File(dataPath + "unison")).exists() || !(new File(dataPath + DataStatic._version_unison)).exists()) {
                        log.logUpdate("Copying Unison data.", null);
                        ArchiveUtils.restoreBackup(context, R.raw.dataunison, "unison", DataStatic._version_unison);
                        FileHelper.chmod(dataPath + "unison", "755");
                    }
                    if (!running)
                        return;

                    log.logUpdate("Checking data.", null);
                    if (!(new File(dataPath + "unison")).exists()) {
                        log.logError("Error, Unison data not found.", null);
                        stop();
                        return;
                    }
                    if (!running)
                        return;

                    // Forwarding forces root for this instance; useRoot is never reset, so later
                    // stop() and resolvePid calls also run as root.
                    if (servers.general_ports_portforwarding) {
                        log.logUpdate("Using root for Unison port <1024.", null);
                        useRoot = true;
                    }
                    if (!running)
                        return;

                    (new File(tempPath)).mkdirs();
                    // At start the tree is deleted with true, while stop() calls deleteTree on the
                    // same field with false.
                    if (servers._unison_deletetempfilesafterstop_enable)
                        FileHelper.deleteTree(new File(tempPath), true);

                    String hostCmd = "";
                    // Any interface other than "all" adds the bind host, e.g. "-socket 5555 -host
                    // <bind host>".
                    if (!servers.general_bindtointerface.equals("all"))
                        hostCmd = " -host " + networkManager.getBindHost();

                    String command = "-socket " + port + hostCmd;
                    // A custom command replaces the whole default, including the -host part; only
                    // %port% is substituted.
                    if (servers._unison_customstartcommand_enable)
                        command = servers._unison_customstartcommand_data.replaceAll("%port%", "" + port);
                    if (!running)
                        return;

                    log.logUpdate("Unison loading.", null);

                    // Without root, tempPath is overwritten with a directory on external storage,
                    // so stop() later deletes that directory instead of the internal one.
                    if (!useRoot) {
                        String s = servers.general_uniqueid;
                        if (servers.general_uniqueid_short != null && servers.general_uniqueid_short.length() >= 2)
                            s = servers.general_uniqueid_short;
                        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/unison/" + s + "/";
                        (new File(tempPath)).mkdirs();
                    }

                    // HOME and UNISON both point at tempPath so Unison keeps its state there; the
                    // binary path is escaped for the shell.
                    String[] cmd = {"export HOME=\"" + tempPath + "\"", "export UNISON=\"" + tempPath + "\"", FileHelper.escapePath(dataPath + "unison") + " " + command};
                    // runShell only starts its thread; the 500 ms sleep gives the process time
                    // before the UPnP mapping is applied.
                    runShell(cmd, useRoot, "Unison");
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {/**/
                    }
                    if (!running)
                        return;

                    networkManager.applyUpnpMapping();
                    if (!running)
                        return;

                    networkManager.startAll();
                    log.logUpdate("Loading done.", null);

                    // Idles until stop() clears running; the UPnP mapping and network services are
                    // then torn down on this thread.
                    while (running) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {/**/
                        }
                    }

                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();
                } catch (Exception e) {
                    // Any setup failure ends the run through stopWith, which also sends the
                    // stopped status.
                    stopWith("Error: " + e.getMessage(), null);
                }
            }
        });
        serverThread.start();
        log.sendStatus("Server started", "started");
        return true;
    }

    public boolean stop() {
        log.sendStatus("Stopping server", "stopping");
        running = false;

        // The 100 ms grace lets a resolvePid running on the shell thread finish; otherwise killall
        // hits every unison process visible to this user.
        if (killCommand.equals("")) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {/**/
            }
            if (killCommand.equals(""))
                killCommand = "killall unison";
        }
        try {
            ShellProcess starter = ShellProcess.runCommands(new String[]{execPathEscaped + killCommand}, useRoot, true);
            String output = starter.error;
            int exitCode = starter.exitCode;
            String text = starter.output;
            // A non-null error text or a non-zero exit code both count as failure.
            if (output != null || exitCode != 0)
                log.logError("Quit command error: \"" + output + "\" - Exit code: " + exitCode + " - Returned: \"" + text + "\"", "");
            else
                log.logUpdate("Quit command ok, returned: \"" + text + "\"", "");
        } catch (Exception e) {/**/
        }

        if (servers._unison_deletetempfilesafterstop_enable)
            FileHelper.deleteTree(new File(tempPath), false);

        log.sendStatus("Server stopped", "stopped");
        return true;
    }

    /**
     * The commands are written to the shell's stdin followed by "exit", so the shell ends once the
     * foreground Unison process ends.
     */
    public void runShell(final String[] cmd, final boolean asRoot, final String name) throws Exception {
        shellThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String[] shell = new String[1];
                    shell[0] = "sh";
                    // Root runs "su -c sh", so the same stdin commands execute in a root shell.
                    if (asRoot) {
                        log.logUpdate("Starting " + name + " server as root.", null);
                        shell = new String[3];
                        shell[0] = "su";
                        shell[1] = "-c";
                        shell[2] = "sh";
                    } else
                        log.logUpdate("Starting " + name + " server.", null);
                    // Merging stderr into stdout lets the loop below see Unison's error lines too.
                    Process shellProc = new ProcessBuilder().command(shell).redirectErrorStream(true).start();
                    DataOutputStream out = new DataOutputStream(shellProc.getOutputStream());
                    for (String dataTmp : cmd)
                        out.writeBytes(dataTmp + "\n");
                    out.writeBytes("exit\n");
                    out.flush();

                    // Find the PID so this server can be killed on its own
                    if (!resolvePid()) {
                        // Falls back to killing every unison process when the PID could not be
                        // determined.
                        killCommand = "killall unison";
                        log.logError("Couldn't get process PID. This will only give problems if multiple servers of this type are running.", "");
                    }

                    BufferedReader in = new BufferedReader(new InputStreamReader(shellProc.getInputStream()));
                    // in.ready() is polled instead of blocking in readLine, so the loop notices
                    // running going false; it sleeps 200 ms when no data is waiting.
                    while (running) {
                        if (in.ready()) {
                            String line = in.readLine();
                            if (line != null && !line.trim().equals("")) {
                                // A line containing "Fatal error" or "Terminated" stops the whole
                                // server, not just this thread.
                                if (line.contains("Fatal error") || line.contains("Terminated")) {
                                    log.logError(line, null);
                                    stop();
                                    return;
                                } else
                                    log.logUpdate("" + line, null);
                            }
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {/**/
                            }
                        }
                    }
                    // Reached only after running was cleared; destroys the shell process that
                    // stop()'s kill command may already have ended.
                    try {
                        in.close();
                        out.close();
                        shellProc.destroy();
                    } catch (Exception e) {/**/
                    }
                } catch (Exception e) {
                    stopWith("Error " + name + ": " + e.getMessage(), null);
                }
            }
        });
        shellThread.start();
    }

    /**
     * Two ps passes: the first reads the header to find which column holds the PID, the second
     * lists unison processes and reads that column.
     */
    public boolean resolvePid() {
        try {
            // "[P]ID" matches the header line but not the grep command itself; this call has a 16
            // s timeout.
            ShellProcess busybox = ShellProcess.runCommandsWithTimeout(new String[]{execPathEscaped + "ps | " + execPathEscaped + "grep [P]ID"}, useRoot, true, 16000);
            String error = busybox.error;
            int exitcode = busybox.exitCode;
            String output = busybox.output;
            if (error != null || exitcode != 0) {
                log.logError("Executing PID command error 1: \"" + error + "\" - Exit code: " + exitcode + " - Returned: \"" + output + "\"", "");
                return false;
            }

            if (busybox.output == null || busybox.output.trim().equals(""))
                return false;
            // Example: header "PID USER TIME COMMAND" gives positionPid 0 and positionTime 2;
            // positionTime only ends the search early.
            int positionPid = -1, positionTime = -1;

            String[] busyBoxOutputs = busybox.output.split("\n");
            for (String busyboxOut : busyBoxOutputs) {
                busyboxOut = busyboxOut.trim();
                StringTokenizer tokens = new StringTokenizer(busyboxOut, " ", false);
                for (int i = 0, count = tokens.countTokens(); i < count; i++) {
                    String token = tokens.nextToken();
                    if ("PID".equals(token) && positionPid == -1)
                        positionPid = i;
                    else if ("TIME".equals(token) && positionTime == -1)
                        positionTime = i;
                    if (positionPid != -1 && positionTime != -1)
                        break;
                }
                if (positionPid != -1 && positionTime != -1)
                    break;
            }

            if (positionPid == -1)
                return false;

            // "[u]nison" matches Unison's lines while excluding the grep process from the list.
            ShellProcess ps = ShellProcess.runCommands(new String[]{execPathEscaped + "ps | " + execPathEscaped + "grep \"[u]nison\""}, useRoot, true);
            String error2 = ps.error;
            int exitcode2 = ps.exitCode;
            String stdout = ps.output;
            if (error2 != null || exitcode2 != 0) {
                log.logError("Executing PID command error 2: \"" + error2 + "\" - Exit code: " + exitcode2 + " - Returned: \"" + stdout + "\"", "");
                return false;
            }

            if (ps.output == null || ps.output.trim().equals(""))
                return false;


            int portPid = -1;
            ArrayList<Integer> pids = new ArrayList<>();

            String[] psArr = ps.output.split("\n");
            for (String psOutput : psArr) {
                try {
                    String t;
                    StringTokenizer tokens = new StringTokenizer(psOutput, " ", false);

                    // The PID is found in the column at positionPid of each ps line
                    try {
                        // The first token is taken, then positionPid more: positionPid 0 keeps the
                        // first token, 1 takes the second; a short line keeps the last token it
                        // had.
                        t = tokens.nextToken();
                    } catch (Exception e) {
                        /**/
                        continue;
                    }
                    for (int i = 0; i < positionPid; i++) {
                        try {
                            t = tokens.nextToken();
                        } catch (Exception e) {/**/
                        }
                    }

                    String pidString = t;
                    int pidStringInt = -1;
                    try {
                        pidStringInt = Integer.parseInt(pidString);
                    } catch (Exception e) {/**/
                    }
                    // Lines whose PID column is not a number are skipped, with -1 as the
                    // not-parsed marker.
                    if (pidStringInt == -1)
                        continue;
                    // A line containing " 5555" for port 5555 marks the process listening on this
                    // server's port, which is preferred over the others.
                    if (psOutput.contains(" " + port)) {
                        portPid = pidStringInt;
                    }
                    pids.add(pidStringInt);
                } catch (Exception e) {/**/
                }
            }//end for loop


            if (pids.size() == 0)
                return false;

            // Without a port match, the last parsed PID in the ps output is chosen.
            if (portPid != -1)
                pid = "" + portPid;
            else
                pid = "" + pids.get(pids.size() - 1);
            killCommand = "kill " + pid;
            log.logUpdate("Got PID '" + pid + "'", "");
            return true;
        } catch (Exception e) {
            Log.e("pid err", "pid err", e);
            log.logError("Error getting PID: " + e.getMessage(), "");
            return false;
        }
    }

}
