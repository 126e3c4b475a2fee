/*
 * Runs a VNC server binary through a shell and tracks its process so it can be stopped later.
 * start() sets the volatile running flag and spawns a worker thread. That worker picks the port,
 * gets a busybox path prefix, restores the bundled VNC data when needed, builds the command line
 * and hands it to runShell(). runShell() runs the command on its own thread and relays the output
 * to the logger. That shell thread calls findPid() to turn ps output into a kill command stored in
 * killCommand, which stop() runs, falling back to killall by binary name. The worker re-checks
 * running between steps, so a stop() issued mid-start aborts the remaining setup.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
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
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class VncServer {
    String execFilename;
    Thread serverThread;
    String loggerTag = "ClassThreadVNC";
    public LogBroadcaster logger;
    public ServerNetworkManager networkManager;
    /**
     * Shared by the caller thread, the start worker and the shell thread. start() sets it true,
     * stop() clears it, and both polling loops exit once it is false.
     */
    volatile boolean running = false;
    /**
     * Busybox prefix put in front of the kill and ps commands. It stays empty until the start
     * worker fills it, so a stop() before that point runs the kill command without a prefix.
     */
    String execPath = "";
    /**
     * Decides whether commands go through su. It is seeded from the saved server data and forced
     * true when port forwarding is on.
     */
    boolean useRoot = false;

    String dataPath = "";

    /**
     * File name of the selected binary inside dataPath. It is also the process name used by
     * killall and by the ps grep in findPid().
     */
    String serverBinary = "androidvncserver1";
    /**
     * Empty means no kill target is known for this run. findPid() sets it to kill <pid>; runShell
     * and stop() set it to killall <binary> as a fallback.
     */
    volatile String killCommand = "";
    String pid = "";

    public DataSaveSettings settings;
    public DataSaveServers serversData;
    public Context context;

    /**
     * The start worker replaces this with the forwarded or configured port before any use.
     */
    int port = 5901;

    public VncServer(Context context, DataSaveSettings settings, DataSaveServers serversData) {
        this.context = context;
        this.serversData = serversData;
        this.settings = settings;

        logger = new LogBroadcaster(context, settings, serversData, loggerTag);
        networkManager = new ServerNetworkManager(context, settings, serversData, logger);

        useRoot = serversData.general_useroot;

        // A vnc folder beside the app's files directory, where the bundled binaries are restored.
        // The trailing separator lets file names be appended directly.
        dataPath = context.getFilesDir().getParent() + File.separator + "vnc" + File.separator;
    }

    /*
     * This function is to report things and stop.
     */
    public void reportStatus(String status, String connection) {
        // Stops first, so the worker and shell loops wind down, then hands the message to the
        // logger's error-stop call.
        stop();
        logger.logErrorStop(status, connection);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean restart() {
        logger.sendStatus("Restarting server", "restarting");
        // The logger's silent flag stays set through the nested stop() and start() and is cleared
        // before the final status is sent.
        logger.silent = true;

        if (running) {
            stop();
            try {
                // Waits for the start worker and the shell thread to leave their loops after
                // running went false, then pauses 200 ms, so the new run doesn't overlap the old
                // one's cleanup.
                serverThread.join();
                if (shellThread != null)
                    shellThread.join();
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
        start();

        logger.silent = false;
        logger.sendStatus("Server restarted", "restarted");
        return true;
    }

    public boolean start() {
        logger.sendStatus("Starting server", "starting");

        // Set before the worker starts so the worker's own running checks pass. The method returns
        // true at once, before the binary has even been launched.
        running = true;
        // this run's PID is not known yet
        killCommand = "";
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.logUpdate("Preparing.", null);

                    // The forwarded port wins only when forwarding is on and that port is
                    // non-zero. For example, forwarding on with port 0 falls back to
                    // general_port1.
                    if (serversData.general_ports_portforwarding && serversData.general_port1_portforwarding != 0)
                        port = serversData.general_port1_portforwarding;
                    else
                        port = serversData.general_port1;

                    if (!running) {
                        return;
                    }

                    DataOther busyboxTool = networkManager.prepareBusyboxTool();
                    execFilename = busyboxTool._exec_filename;
                    execPath = busyboxTool._exec_path_escaped_inclspace;

                    if (!running) {
                        return;
                    }

                    // Restores the bundled archive when either the first binary or the file named
                    // by the VNC version constant is missing, so a changed version value causes a
                    // fresh copy.
                    if (!new File(dataPath + "androidvncserver1").exists() || !new File(dataPath + DataStatic._version_vnc).exists()) {
                        logger.logUpdate("Copying VNC data.", null);
                        ArchiveUtils.restoreBackup(context, R.raw.datavnc, "vnc", DataStatic._version_vnc);
                        // Marks each restored binary executable (mode 755) so the shell can run
                        // whichever one is selected below.
                        FileHelper.chmod(dataPath + "androidvncserver1", "755");
                        FileHelper.chmod(dataPath + "androidvncserver2", "755");
                        FileHelper.chmod(dataPath + "androidvncserver3", "755");
                        FileHelper.chmod(dataPath + "androidvncserver4", "755");
                        FileHelper.chmod(dataPath + "androidvncserver5", "755");
                        FileHelper.chmod(dataPath + "androidvncserver6-armeabi", "755");
                        FileHelper.chmod(dataPath + "androidvncserver6-armeabi-v7a", "755");
                        FileHelper.chmod(dataPath + "androidvncserver6-mips", "755");
                        FileHelper.chmod(dataPath + "androidvncserver6-x86", "755");
                        FileHelper.chmod(dataPath + "droidvnc7-x86", "755");
                        FileHelper.chmod(dataPath + "fastdroidvnc1", "755");
                        FileHelper.chmod(dataPath + "vncs1", "755");
                    }

                    if (!running) {
                        return;
                    }

                    // check if all is ok
                    logger.logUpdate("Checking data.", null);
                    // The presence of androidvncserver1 is taken as proof that the data restore
                    // worked.
                    if (!new File(dataPath + "androidvncserver1").exists()) {
                        logger.logError("Error, VNC data not found.", null);
                        stop();
                        return;
                    }

                    if (!running) {
                        return;
                    }

                    // With forwarding on, the command runs through su whatever general_useroot
                    // said; the port value itself is not checked here.
                    if (serversData.general_ports_portforwarding) {
                        logger.logUpdate("Using root for VNC port <1024.", null);
                        useRoot = true;
                    }

                    if (!running) {
                        return;
                    }

                    // build the command line arguments
                    String commandline = "-P " + port + "";

                    // _vnc_servertype
                    if (serversData._vnc_servertype.equals("androidvncserver1")) {
                        serverBinary = "androidvncserver1";
                    } else if (serversData._vnc_servertype.equals("androidvncserver2")) {
                        serverBinary = "androidvncserver2";
                    } else if (serversData._vnc_servertype.equals("androidvncserver3")) {
                        serverBinary = "androidvncserver3";
                    } else if (serversData._vnc_servertype.equals("androidvncserver4")) {
                        serverBinary = "androidvncserver4";
                    } else if (serversData._vnc_servertype.equals("androidvncserver5")) {
                        serverBinary = "androidvncserver5";
                    } else if (serversData._vnc_servertype.equals("fastdroidvnc1")) {
                        serverBinary = "fastdroidvnc1";
                        // fastdroidvnc1 is started with no arguments, so the -P port option is
                        // dropped for it.
                        commandline = "";
                    } else if (serversData._vnc_servertype.equals("androidvncserver-type6-armeabi")) {
                        // The type6 names map to files without the -type6 part; for example,
                        // androidvncserver-type6-mips runs androidvncserver6-mips.
                        serverBinary = "androidvncserver6-armeabi";
                    } else if (serversData._vnc_servertype.equals("androidvncserver-type6-armeabi-v7a")) {
                        serverBinary = "androidvncserver6-armeabi-v7a";
                    } else if (serversData._vnc_servertype.equals("androidvncserver-type6-mips")) {
                        serverBinary = "androidvncserver6-mips";
                    } else if (serversData._vnc_servertype.equals("androidvncserver-type6-x86")) {
                        serverBinary = "androidvncserver6-x86";
                    } else if (serversData._vnc_servertype.equals("droidvnc7-x86")) {
                        serverBinary = "droidvnc7-x86";
                    } else if (serversData._vnc_servertype.equals("vncs1")) {
                        serverBinary = "vncs1";
                    } else {
                        // An unrecognised type falls back to androidvncserver2, not to the field's
                        // initial androidvncserver1.
                        serverBinary = "androidvncserver2";
                    }

                    if (serversData._vnc_customstartcommand_enable) {
                        // A custom command replaces the built arguments entirely, with each %port%
                        // swapped for the chosen port. For example, "-P %port%" with port 5902
                        // becomes "-P 5902".
                        commandline = serversData._vnc_customstartcommand_data.replaceAll("%port%", port + "");
                    }

                    if (!running) {
                        return;
                    }

                    // load server
                    logger.logUpdate("VNC loading.", null);

                    // The shell gets one line: the escaped binary path, a space, then the
                    // arguments, such as the path to androidvncserver2 followed by -P 5901.
                    String[] commands = {FileHelper.escapePath(dataPath + serverBinary) + " " + commandline + ""};
                    // runShell returns right after launching its thread, so the binary may not be
                    // running yet when the port mapping below starts.
                    runShell(commands, useRoot, "VNC");

                    if (!running) {
                        return;
                    }

                    // Port mapping and network services start only after the launch is queued, and
                    // both are undone once the wait loop ends.
                    networkManager.applyUpnpMapping();

                    if (!running) {
                        return;
                    }

                    networkManager.startAll();

                    logger.logUpdate("Loading done.", null);

                    // sleep and wait for a stop
                    while (running) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Runs once stop() clears running. Because the loop polls every 500 ms, this
                    // cleanup can lag a stop by up to half a second.
                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();
                } catch (Exception ex) {
                    // Any exception during setup ends the run through reportStatus, which calls
                    // stop() before logging.
                    reportStatus("Error: " + ex.toString(), "");
                }
            }
        });
        serverThread.start();

        logger.sendStatus("Server started", "started");
        return true;
    }

    public boolean stop() {
        logger.sendStatus("Stopping server", "stopping");
        running = false;

        // give the PID lookup a moment, else fall back to killall
        if (killCommand.equals("")) {
            // With no kill target known yet, waits 100 ms in case the shell thread's findPid() is
            // about to set one, then falls back to killall by binary name.
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }

            if (killCommand.equals(""))
                killCommand = "killall " + serverBinary;
        }

        // kill
        try {
            // Runs the kill with the busybox prefix, as root if useRoot is set. The kill counts as
            // successful only with a null error and exit code 0.
            ShellProcess ret = ShellProcess.runCommands(new String[]{execPath + killCommand}, useRoot, true);
            String error = ret.error;
            int exitcode = ret.exitCode;
            String result = ret.output;
            if (error == null && exitcode == 0)
                logger.logUpdate("Quit command ok, returned: \"" + result + "\"", "");
            else
                logger.logError("Quit command error: \"" + error + "\" - Exit code: " + exitcode + " - Returned: \"" + result + "\"", "");
        } catch (Exception e) {
        }

        // Returns true even when the kill command failed; that failure is only logged.
        logger.sendStatus("Server stopped", "stopped");
        return true;
    }

    Thread shellThread;

    /**
     * Starts sh, or su -c sh when asRoot is set, on a new thread. It feeds the shell the commands
     * followed by exit, then streams the merged stdout and stderr to the logger until running goes
     * false. The method returns immediately, and shellThread is overwritten on each call.
     */
    public void runShell(final String[] Commands, final boolean asRoot, final String name) throws Exception {
        // catch the output
        shellThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataOutputStream localDataOutputStream = null;
                    String[] arrayOfString = new String[1];
                    arrayOfString[0] = "sh";
                    if (asRoot) {
                        logger.logUpdate("Starting " + name + " server as root.", null);
                        arrayOfString = new String[3];
                        arrayOfString[0] = "su";
                        arrayOfString[1] = "-c";
                        arrayOfString[2] = "sh";
                    } else {
                        logger.logUpdate("Starting " + name + " server.", null);
                    }

                    // first write the commands
                    Process localProcess = new ProcessBuilder().command(arrayOfString)
                            .redirectErrorStream(true).start();
                    // Commands go to the shell's stdin rather than its argument list, and the
                    // trailing exit makes the shell quit once the server command returns.
                    localDataOutputStream = new DataOutputStream(localProcess.getOutputStream());
                    for (String tmpmd : Commands) {
                        localDataOutputStream.writeBytes(tmpmd + "\n");
                    }
                    localDataOutputStream.writeBytes("exit\n");
                    localDataOutputStream.flush();

                    // The PID lookup runs right after the commands are flushed, so the server may
                    // not show in ps yet. On failure, killCommand becomes killall by binary name.
                    if (!findPid()) {
                        killCommand = "killall " + serverBinary;
                        logger.logError("Couldn't get process PID. This will only give problems if multiple servers of this type are running.", "");
                    }

                    // Captures the current HH:MM: prefix once, such as 14:07:, so output lines
                    // carrying that timestamp can have it cut off below.
                    Calendar c = Calendar.getInstance();
                    String timed = String.format("%02d:%02d:", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

                    // then read
                    BufferedReader reader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
                    while (running) {
                        // ready() keeps readLine from blocking, so the loop can notice running
                        // turning false; when no input is ready, it sleeps 200 ms.
                        if (reader.ready()) {
                            String line = reader.readLine();
                            if (line == null || line.trim().equals(""))
                                continue;

                            if (line.contains("" + timed)) {
                                try {
                                    // Drops everything up to the timestamp plus three more
                                    // characters, so "14:07:23 msg" becomes "msg". If the line is
                                    // too short, the exception is swallowed and the full line is
                                    // kept.
                                    line = line.substring(line.indexOf("" + timed) + ("" + timed).length() + 3, line.length());
                                } catch (Exception e) {
                                }
                            }

                            // These three messages count as fatal start failures: the line is
                            // logged as an error, the server is stopped, and reading ends.
                            if (line.contains("CANNOT LINK EXECUTABLE") || line.contains("cannot get ABS_X") || line.contains("not executable: magic")) {
                                logger.logError(line, null);
                                stop();
                                break;
                            } else {
                                logger.logUpdate("" + line, null);
                            }

                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Reader, stream and process are released once the loop ends, whether by
                    // stop() or by a fatal line.
                    try {
                        reader.close();
                        localDataOutputStream.close();
                        localProcess.destroy();
                    } catch (Exception e) {
                    }
                } catch (Exception ex) {
                    // Failures in starting the shell or in I/O end the run through reportStatus,
                    // which also stops the server.
                    reportStatus("Error " + name + ": " + ex.getMessage(), null);
                }
            }
        });
        shellThread.start();
    }

    /**
     * Finds the server's PID from two ps runs: the first locates the PID column in the header, and
     * the second lists lines matching the binary name. It prefers the line containing the port,
     * otherwise the last matching line, and sets killCommand to kill <pid>. Returns false when a
     * command fails or nothing matches.
     */
    public boolean findPid() {
        try {

            String headerCommand = execPath + "ps | " + execPath + "grep [P]ID";
            // Bracketing the first letter, as in grep "[a]ndroidvncserver2", matches the server's
            // ps line but not the grep command's own line, whose text contains the bracket.
            String serverCommand = execPath + "ps | " + execPath + "grep \"[" + serverBinary.substring(0, 1) + "]" + serverBinary.substring(1) + "\"";

            // The header query is given a timeout value of 16000; a non-null error or a non-zero
            // exit aborts the lookup.
            ShellProcess ret = ShellProcess.runCommandsWithTimeout(new String[]{headerCommand}, useRoot, true, 16000);
            String error = ret.error;
            int exitcode = ret.exitCode;
            String result = ret.output;
            if (error != null || exitcode != 0) {
                logger.logError("Executing PID command error 1: \"" + error + "\" - Exit code: " + exitcode + " - Returned: \"" + result + "\"", "");
                return false;
            }

            if (result == null || result.trim().equals(""))
                return false;

            // Column indexes counted across space-separated header tokens; a header of USER PID
            // PPID gives pos_pid 1. Scanning stops once both are found.
            int pos_pid = -1;
            int pos_time = -1;
            for (String tmi : result.split("\n")) {
                tmi = tmi.trim();

                StringTokenizer st = new StringTokenizer(tmi, " ", false);
                int i = 0;
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if ("PID".equals(token) && pos_pid == -1)
                        pos_pid = i;
                    else if ("TIME".equals(token) && pos_time == -1)
                        pos_time = i;
                    if (pos_pid != -1 && pos_time != -1)
                        break;
                    i++;
                }

                if (pos_pid != -1 && pos_time != -1)
                    break;
            }

            // Without a PID column, the second query is skipped.
            if (pos_pid == -1)
                return false;

            ret = ShellProcess.runCommands(new String[]{serverCommand}, useRoot, true);
            error = ret.error;
            exitcode = ret.exitCode;
            result = ret.output;
            if (error != null || exitcode != 0) {
                logger.logError("Executing PID command error 2: \"" + error + "\" - Exit code: " + exitcode + " - Returned: \"" + result + "\"", "");
                return false;
            }

            // PID of the process that mentions the port
            int portPid = -1;

            if (result == null || result.trim().equals(""))
                return false;

            List<Integer> pids = new ArrayList<Integer>();

            // For each line, the token at index pos_pid is read. A short line keeps its last
            // token, and a non-numeric token leaves linePid at -1, so the line is skipped.
            for (String tmi : result.split("\n")) {
                try {
                    StringTokenizer st = new StringTokenizer(tmi, " ", false);
                    String token = st.nextToken();
                    for (int i = 0; i < pos_pid; i++) {
                        try {
                            token = st.nextToken();
                        } catch (Exception e) {
                        }
                    }

                    int linePid = -1;
                    try {
                        linePid = Integer.parseInt(token);
                    } catch (Exception e) {
                    }

                    if (linePid != -1) {
                        try {
                            // A line containing a space followed by the port number is taken as
                            // the server run with that port, and a later match overwrites an
                            // earlier one.
                            if (tmi.contains(" " + port)) {
                                portPid = linePid;
                            }
                            pids.add(linePid);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ex) {
                }
            }



            // Order of choice: the port-matching PID first, otherwise the last PID listed.
            if (pids.size() == 0)
                return false;
            else if (portPid != -1)
                pid = portPid + "";
            else
                pid = "" + pids.get(pids.size() - 1); //get the latest one

            killCommand = "kill " + pid;

            logger.logUpdate("Got PID '" + pid + "'", "");
            return true;
        } catch (Exception e) {
            // Any exception is logged to both logcat and the app logger and reported as a failed
            // lookup.
            Log.e("pid err", "pid err", e);
            logger.logError("Error getting PID: " + e.getMessage(), "");
            return false;
        }

    }
}
