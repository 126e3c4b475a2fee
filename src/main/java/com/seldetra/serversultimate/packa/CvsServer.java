/*
 * Runs a CVS pserver on Android behind busybox tcpsvd. start hands the work to a background
 * thread, which readies the busybox tool and unpacks the CVS binaries if they are missing. That
 * thread then picks a binary by setting or by device ABI, initializes each repository, and
 * rewrites the CVSROOT user lists through shell commands. It launches tcpsvd through
 * startServerProcess and idles until running is cleared. startServerProcess feeds the command to a
 * shell child, asks findServerPid for a PID-specific killCommand and relays the child's output to
 * the logger. stop clears the shared running flag, which ends both worker loops, and runs
 * killCommand.
 */
package com.seldetra.serversultimate.packa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.seldetra.serversultimate.library.dataserializable.DataOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersUsers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;

import b.a.a.a.UidConverter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CvsServer {
    public DataSaveServers servers;
    public Context context;
    public DataSaveSettings settings;
    public LogBroadcaster logger;
    public ServerNetworkManager networkManager;
    Thread mainThread;
    Thread processThread;
    String logTag = "ClassThreadCVS";
    /**
     * Shared by the caller, mainThread and processThread. Each of their loops polls it, and stop
     * clears it to end them all.
     */
    volatile boolean running = false;
    /**
     * Set from the busybox tool during start and put in front of every busybox shell command,
     * including the kill command run by stop.
     */
    String execPrefix = "";
    String execFilename = "";
    /**
     * Passed to every ShellProcess call and to startServerProcess. When true, the server command
     * is run through su.
     */
    boolean runAsRoot = false;
    /**
     * Ends with a separator because binary file names are appended to it directly.
     */
    String cvsDir = "";
    /**
     * Empty until startServerProcess sets it to a kill of one PID or to a killall on the busybox
     * filename. stop runs it and falls back to killall when it is still empty.
     */
    volatile String killCommand = "";
    /**
     * Overwritten in start with the port tcpsvd actually listens on. findServerPid looks for it in
     * ps output to pick the right process.
     */
    int port = 2104;
    /**
     * File name only, relative to cvsDir. It is chosen in start from _cvs_servertype or from the
     * device ABI.
     */
    String cvsBinary = "";

    /**
     * Gives a server with no roots one default root, named "SDCard" and pointed at _cvs_path_rep.
     * It also sets a null _cvs_servertype to "auto", so start can call equals on it without a
     * null check.
     */
    public CvsServer(Context mcontext, DataSaveSettings set, DataSaveServers set2) {
        context = mcontext;
        servers = set2;
        settings = set;
        logger = new LogBroadcaster(context, settings, servers, logTag);
        networkManager = new ServerNetworkManager(context, settings, servers, logger);
        // The parent of getFilesDir is the app's data directory, so the binaries sit in a "cvs"
        // folder beside "files".
        cvsDir = context.getFilesDir().getParent() + File.separator + "cvs" + File.separator;

        if (servers.general_data_roots == null || servers.general_data_roots.size() == 0) {
            servers.general_data_roots = new ArrayList<DataSaveServersRoots>();

            DataSaveServersRoots temp = new DataSaveServersRoots();
            // The generated root takes the server's own type, so it behaves like any root the user
            // added.
            temp.general_servertype = servers.general_servertype;
            temp.general_docname = "SDCard";
            temp.general_docroot = servers._cvs_path_rep;
            servers.general_data_roots.add(temp);
        }

        if (servers._cvs_servertype==null) {
            servers._cvs_servertype = "auto";
        }
    }

    // stops the server and logs an error
    public void reportError(String data, String connection) {
        // The server is stopped before the error is logged, so a failing start never leaves tcpsvd
        // running.
        stop();
        logger.logErrorStop(data, connection);
    }

    /**
     * True from the moment start is called until stop, even while the setup on mainThread is still
     * running.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Status messages are muted while the server stops and starts. The old threads end first,
     * and the 200 ms pause gives the killed process time to release the port.
     */
    public boolean restart() {
        logger.sendStatus("Restarting server", "restarting");
        logger.silent = true;
        // When the server is not running, this just starts it.
        if (running) {
            stop();
            try {
                // mainThread leaves its one-second sleep loop soon after running goes false, so
                // the join waits at most about a second plus teardown.
                mainThread.join();
                if (processThread != null)
                    processThread.join();
                Thread.sleep(200);
            } catch (Exception ex) {}
        }
        start();
        logger.silent = false;
        logger.sendStatus("Server restarted", "restarted");
        return true;
    }

    /**
     * Returns true at once. The real setup happens on mainThread, and failures are reported
     * through reportError rather than this return value.
     */
    public boolean start() {
        logger.sendStatus("Starting server", "starting");
        // Set before the thread starts, so isRunning and stop see a running server immediately.
        running = true;
        // this run's PID is not known yet
        killCommand = "";
        mainThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                try {
                    logger.logUpdate("Preparing...", "");
                    DataOther busyboxTool = networkManager.prepareBusyboxTool();
                    execFilename = busyboxTool._exec_filename;
                    execPrefix = busyboxTool._exec_path_escaped_inclspace;

                    // Re-extraction happens when the folder is missing, either ARM binary is
                    // missing, or the marker file named by DataStatic._version_cvs is absent. A
                    // new version value therefore forces a fresh copy.
                    if (!new File(cvsDir).exists() || 
                            (!new File(cvsDir + "cvs1-armeabi.so").exists() || !new File(cvsDir + "cvs2-armeabi.so").exists()) || 
                            !new File(cvsDir + DataStatic._version_cvs).exists()
                            ) 
                    {
                        logger.logUpdate("Copying CVS data...", null);
                        
                        ArchiveUtils.restoreBackup(context, R.raw.datacvs, "cvs", DataStatic._version_cvs);
                        
                        // The archive is expected to hold all six binaries. Each gets chmod 755 so
                        // it can be executed from the app's data directory, and written by none
                        // but the app.
                        FileHelper.chmod(cvsDir + "cvs1-armeabi.so", "755");
                        FileHelper.chmod(cvsDir + "cvs1-mips.so", "755");
                        FileHelper.chmod(cvsDir + "cvs1-x86.so", "755");
                        FileHelper.chmod(cvsDir + "cvs2-armeabi.so", "755");
                        FileHelper.chmod(cvsDir + "cvs2-mips.so", "755");
                        FileHelper.chmod(cvsDir + "cvs2-x86.so", "755");
                    }
                    
                    // An explicit setting picks the binary directly. "auto", the constructor's
                    // default, or any unknown value falls through to ABI detection.
                    if (servers._cvs_servertype.equals("type1-arm")) {
                        cvsBinary = "cvs1-armeabi.so";
                    } else if (servers._cvs_servertype.equals("type1-mips")) {
                        cvsBinary = "cvs1-mips.so";
                    } else if (servers._cvs_servertype.equals("type1-x86")) {
                        cvsBinary = "cvs1-x86.so";
                    } else if (servers._cvs_servertype.equals("type2-arm")) {
                        cvsBinary = "cvs2-armeabi.so";
                    } else if (servers._cvs_servertype.equals("type2-mips")) {
                        cvsBinary = "cvs2-mips.so";
                    } else if (servers._cvs_servertype.equals("type2-x86")) {
                        cvsBinary = "cvs2-x86.so";
                    } else  {
                        // On API 21 and above SUPPORTED_ABIS[0] is the primary ABI; older releases
                        // only offer CPU_ABI.
                        String tempserver = Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0];
                        tempserver=tempserver.toLowerCase();
                        
                        // Below API 16 the type 1 builds are used, otherwise type 2. For example,
                        // an API 23 device reporting "x86_64" contains "x86" and gets cvs2-x86.so,
                        // while "arm64-v8a" matches neither and gets cvs2-armeabi.so.
                        if (Build.VERSION.SDK_INT < 16) {
                            // type 1
                            if (tempserver.contains("mips"))
                                cvsBinary = "cvs1-mips.so";
                            else if (tempserver.contains("x86"))
                                cvsBinary = "cvs1-x86.so";
                            else 
                                cvsBinary = "cvs1-armeabi.so";
                        } else {
                            // type 2
                            if (tempserver.contains("mips"))
                                cvsBinary = "cvs2-mips.so";
                            else if (tempserver.contains("x86"))
                                cvsBinary = "cvs2-x86.so";
                            else 
                                cvsBinary = "cvs2-armeabi.so";
                        }
                    }
                    
                    
                    if (servers.general_data_roots.size() > 1)
                        logger.logUpdate("Checking to initialize repositories...", "");
                    else
                        logger.logUpdate("Checking to initialize repository...", "");
                    
                    ArrayList<String> inits = new ArrayList<String>();
                    // A root counts as initialized when its CVSROOT folder exists, so "cvs -d
                    // <root> init" is queued only for roots without one.
                    for (DataSaveServersRoots data_roots : servers.general_data_roots) {
                        if (!new File(data_roots.general_docroot+"/CVSROOT").exists()) {
                            String cmd = FileHelper.escapePath(cvsDir + cvsBinary) + " -d " + FileHelper.escapePath(data_roots.general_docroot) + " init";
                            inits.add(cmd);
                        }
                    }
                    if (inits.size() > 0) {
                        // All init commands run in one shell session. A failure is logged, but
                        // startup continues.
                        ShellProcess result = ShellProcess.runCommands(inits.toArray(new String[inits.size()]), runAsRoot, true);
                        if (result.error == null && result.exitCode == 0) {
                            // For example, with 3 roots of which 1 lacked CVSROOT, this logs "(1 /
                            // 3)".
                            logger.logUpdate("Initializing done (" + inits.size() + " / " + servers.general_data_roots.size() + "), returned: \"" + result.output + "\"", "");
                        } else {
                            logger.logError("Initialize error: \"" + result.error + "\" - Exit code: " + result.exitCode + " - Returned: \"" + result.output + "\"", "");
                        }
                    } else {
                        logger.logUpdate("Initializing done (" + inits.size() + " / " + servers.general_data_roots.size() + ")...", "");
                    }
                    logger.logUpdate("Adding repository users...", "");
                    
                    String useridstring = "";
                    if (servers._cvs_userid_custom) {
                        useridstring = servers._cvs_userid;
                    } else {
                        try {
                            // Any exception or error here is swallowed, which leaves the empty
                            // string for the check below.
                            useridstring = UidConverter.convert(context.getPackageManager().getApplicationInfo(CvsServer.class.getPackage().getName(), 0).uid);
                        } catch(Exception | Error err) {}
                    }
                    
                    // Without a UID no passwd line can be written, so the server is stopped and
                    // mainThread ends before tcpsvd is launched.
                    if (useridstring==null || useridstring.equals("")) {
                        logger.logErrorStop("No current user id (UID) found, please set it manually...", "");
                        stop();
                        return;
                    }
                    logger.logUpdate("Found current user UID: " + useridstring + "...", "");       
                    
                    // This folder is later handed to cvs with -T as its temp directory.
                    if (!new File(servers._cvs_path_temp).exists())
                        new File(servers._cvs_path_temp).mkdirs();
                    
                    ArrayList<String> addusers = new ArrayList<String>();
                    for (DataSaveServersRoots data_roots : servers.general_data_roots) {
                        
                        // The files are created first so the shell truncation and appends below
                        // always have a target.
                        if (!new File(data_roots.general_docroot+"/CVSROOT/").exists())
                            new File(data_roots.general_docroot+"/CVSROOT/").mkdirs();
                        if (!new File(data_roots.general_docroot+"/CVSROOT/passwd").exists())
                            new File(data_roots.general_docroot+"/CVSROOT/passwd").createNewFile();
                        if (!new File(data_roots.general_docroot+"/CVSROOT/readers").exists())
                            new File(data_roots.general_docroot+"/CVSROOT/readers").createNewFile();
                        if (!new File(data_roots.general_docroot+"/CVSROOT/writers").exists())
                            new File(data_roots.general_docroot+"/CVSROOT/writers").createNewFile();
                        
                        // Each start empties all three lists and rebuilds them from the saved
                        // users, so removed users do not linger.
                        addusers.add(execPrefix + "cat /dev/null > " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                        addusers.add(execPrefix + "cat /dev/null > " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/readers"));
                        addusers.add(execPrefix + "cat /dev/null > " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/writers"));
                        
                        // With custom lists, write and read users are colon-separated names.
                        // allUsers is the union of both lists and fills passwd. writerUsers
                        // fills writers and readerUsers fills readers. Each list is de-duplicated,
                        // so a name given twice gets only one passwd line. Names that match no
                        // saved user are skipped.
                        if (data_roots.general_readwrite_users_setcustom) {
                            
                            String[] susers = data_roots.general_write_users.split(":");
                            String[] srusers = data_roots.general_read_users.split(":");
                            ArrayList<String> allUsers = new ArrayList<String>();
                            ArrayList<String> writerUsers = new ArrayList<String>();
                            ArrayList<String> readerUsers = new ArrayList<String>();
                            // For example, write "alice:bob" and read "bob:carol" give allUsers
                            // alice, bob, carol; writers alice, bob; readers bob, carol.
                            for (String suser : susers) {
                                if (!allUsers.contains(suser))
                                    allUsers.add(suser);
                                if (!writerUsers.contains(suser))
                                    writerUsers.add(suser);
                            }
                            for (String suser : srusers) {
                                if (!allUsers.contains(suser))
                                    allUsers.add(suser);
                                if (!readerUsers.contains(suser))
                                    readerUsers.add(suser);
                            }
                            for (String ouser : allUsers) {
                                DataSaveServersUsers data_user = findUser(servers.general_data_users, ouser);
                                if (data_user==null)
                                    continue;
                                // Each passwd line is built by three appends: "name:" with no
                                // newline, the cryptpw hash with its newline removed by tr, and
                                // ":uid" ending the line. Together they give name:hash:uid.
                                addusers.add(execPrefix + "echo -n " + shellQuote(data_user.general_username) + ": >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                                addusers.add(execPrefix + "cryptpw " + shellQuote(data_user.general_password) + " | " + execPrefix + "tr -d '\n' >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                                addusers.add(execPrefix + "echo :" + shellQuote(useridstring) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                            }
                            for (String ouser : writerUsers) {
                                DataSaveServersUsers data_user = findUser(servers.general_data_users, ouser);
                                if (data_user==null)
                                    continue;
                                addusers.add(execPrefix + "echo " + shellQuote(data_user.general_username) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/writers"));
                            }
                            for (String ouser : readerUsers) {
                                DataSaveServersUsers data_user = findUser(servers.general_data_users, ouser);
                                if (data_user==null)
                                    continue;
                                addusers.add(execPrefix + "echo " + shellQuote(data_user.general_username) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/readers"));
                            }
                            
                        } else { 
                            // Without custom lists, every saved user gets a passwd line and lands
                            // in exactly one of writers or readers, depending on
                            // general_allowwrite.
                            for (DataSaveServersUsers data_user : servers.general_data_users) {
                                addusers.add(execPrefix + "echo -n " + shellQuote(data_user.general_username) + ": >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                                addusers.add(execPrefix + "cryptpw " + shellQuote(data_user.general_password) + " | " + execPrefix + "tr -d '\n' >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));
                                addusers.add(execPrefix + "echo :" + shellQuote(useridstring) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/passwd"));

                                if (data_user.general_allowwrite) {
                                    addusers.add(execPrefix + "echo " + shellQuote(data_user.general_username) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/writers"));
                                } else {
                                    addusers.add(execPrefix + "echo " + shellQuote(data_user.general_username) + " >> " + FileHelper.escapePath(data_roots.general_docroot + "/CVSROOT/readers"));
                                }
                            }
                        }
                    }
                    
                    // The user commands for all roots run in one session. Errors are logged, but
                    // the server still starts.
                    ShellProcess result = ShellProcess.runCommands(addusers.toArray(new String[addusers.size()]), runAsRoot, true);
                    if (result.error == null && result.exitCode == 0) {
                        logger.logUpdate("Adding users done, returned: \"" + result.output + "\"", "");
                    } else {
                        logger.logError("Adding users error: \"" + result.error + "\" - Exit code: " + result.exitCode + " - Returned: \"" + result.output + "\"", "");
                    }
                    
                    logger.logUpdate("Starting...", "");

                    // starting
                    String cmd = "tcpsvd ";
                    // -E is always present; a verbose setting appends v, giving -Ev.
                    cmd += "-E";

                    if (servers.general_mode_verbose) cmd += "v";
                    cmd += " ";
                    // Each limit is passed only when nonzero, so 0 leaves tcpsvd's own default.
                    // For example, verbose, 10 simultaneous connections, no per-IP limit or
                    // backlog, all interfaces and port 2401 build "tcpsvd -Ev -c 10 0 2401 <cvs>
                    // -f -T <tmp> --allow-root=<root> pserver".
                    if (servers.general_connections_simult!=0) {
                        cmd += "-c " + servers.general_connections_simult + " ";
                    }
                    if (servers.general_connections_perip_max!=0) {
                        cmd += "-C " + servers.general_connections_perip_max;
                        // The optional message follows the limit after a colon, quoted as one
                        // shell word.
                        if (!servers.general_connections_perip_max_message.equals(""))
                            cmd += ":" + shellQuote(servers.general_connections_perip_max_message);
                        cmd += " ";
                    }
                    if (servers.general_backlog!=0) {
                        cmd += "-b " + servers.general_backlog + " ";
                    }
                    if (!servers.general_bindtointerface.equals("all")) {
                        InetAddress addressObj = NetworkAddresses.parseAddressSpec(servers.general_bindtointerface);
                        if (addressObj != null) {
                            cmd += addressObj.getHostAddress() + " ";
                        }
                    } else {
                        // For tcpsvd, an address of 0 means listen on all interfaces.
                        cmd += "0 ";
                    }

                    // The forwarding port is used only when forwarding is on and the port is
                    // nonzero. Either way the chosen value is kept in port for findServerPid.
                    if (servers.general_ports_portforwarding && servers.general_port1_portforwarding!=0) {
                        cmd += servers.general_port1_portforwarding + " ";
                        port = servers.general_port1_portforwarding;
                    } else { 
                        cmd += servers.general_port1 + " ";
                        port = servers.general_port1;
                    }

                    // The cvs binary is the program tcpsvd runs per connection. -f skips ~/.cvsrc,
                    // -T sets the temp directory, each root gets its own --allow-root, and pserver
                    // selects password-server mode.
                    cmd += FileHelper.escapePath(cvsDir + cvsBinary) + " ";
                    cmd += "-f ";
                    cmd += "-T " + FileHelper.escapePath(servers._cvs_path_temp) + " ";
                    for (DataSaveServersRoots data_roots : servers.general_data_roots) {
                        cmd += "--allow-root=" + FileHelper.escapePath(data_roots.general_docroot) + " ";
                    }
                    
                    cmd += "pserver";
                    
                    
                    String[] doit_asroot1 = new String[] {execPrefix + cmd};

                    // This returns as soon as processThread is started, so UPnP and the network
                    // services start while tcpsvd is still coming up.
                    startServerProcess(doit_asroot1, runAsRoot, "CVS");
                    networkManager.applyUpnpMapping();

                    networkManager.startAll();

                    logger.logUpdate("Listening for connections.", null);

                    // Only stop, which clears running, ends this wait. It can be called from the
                    // UI, from processThread or from reportError.
                    while (running) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                    }
                    
                    // remove the UPnP mapping
                    networkManager.removeUpnpMapping();
                    // stop the network services
                    networkManager.stopAll();

                    if (running) stop();

                    return;

                } catch (Exception ex) {
                    // Any exception during setup stops the server and logs the message.
                    reportError("Error: " + ex.toString(), "");
                }
            }
        });
        mainThread.start();
        
        // Sent right after the thread is launched, before binaries, users or tcpsvd are ready.
        logger.sendStatus("Server started", "started");

        return true;
    }
    
    /**
     * Always returns true. Kill failures are only logged, and exceptions from the shell call are
     * swallowed.
     */
    public boolean stop() {
        logger.sendStatus("Stopping server", "stopping");
        
        // Clearing the flag first lets the main and output loops exit even if the kill command
        // fails.
        running = false;

        // If no kill command is known yet, it waits 100 ms in case startServerProcess is about to
        // set one. Otherwise it falls back to killall, which ends every process with the busybox
        // filename.
        if (killCommand.equals("")) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {}
            if (killCommand.equals("")) {
                killCommand = "killall " + execFilename;
            }
        }

        try {
            ShellProcess result = ShellProcess.runCommands(new String[] {execPrefix + killCommand}, runAsRoot, true);
            if (result.error == null && result.exitCode == 0) {
                logger.logUpdate("Quit command ok, returned: \"" + result.output + "\"", "");
            } else {
                logger.logError("Quit command error: \"" + result.error + "\" - Exit code: " + result.exitCode + " - Returned: \"" + result.output + "\"", "");
            }
        } catch (Exception ex) {}
        
        logger.sendStatus("Server stopped", "stopped");

        return true;
    }
    
    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped quote,
     * reopen). For example, it's becomes 'it'\''s'. String.valueOf turns null into the text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Linear scan that returns the first user whose name matches exactly (case-sensitive), or null
     * when none does.
     */
    public DataSaveServersUsers findUser(ArrayList<DataSaveServersUsers> _users, String _username) {
        for (DataSaveServersUsers data : _users) {
            if (data.general_username.equals(_username))
                return data;
        }
        return null;
    }

    /**
     * Runs the server command in a child shell on its own thread. Only creating that thread can
     * fail here; errors inside the thread go to reportError.
     */
    public void startServerProcess(final String[] command, final boolean startAsRoot, final String _name) throws Exception {
        processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The commands are written to the shell's stdin followed by exit, so the shell
                    // ends once the foreground server exits.
                    String[] tmpcmd = new String[] {"sh"};
                    if (startAsRoot) {
                        logger.logUpdate("Started " + _name + " server as root.", null);
                        tmpcmd = new String[] {"su","-c", "sh"};
                    } else {
                        logger.logUpdate("Started " + _name + " server.", null);
                    }                                    
                    // stderr is merged into stdout so that tcpsvd and cvs error lines reach the
                    // reader loop below.
                    Process process = new ProcessBuilder().command(tmpcmd).redirectErrorStream(true).start();
                    DataOutputStream out = new DataOutputStream(process.getOutputStream());
                    for (String line : command)
                        out.writeBytes(line + "\n");
                    out.writeBytes("exit\n");
                    out.flush();	

                    // first try to get the pid with ps...
                    if (!findServerPid()) {
                        // Without a PID, stop has to kill by name, which would also end other
                        // servers started from the same busybox file.
                        killCommand = "killall " + execFilename;
                        logger.logError("Couldn't get process PID. This will only give problems if multiple servers of this type are running.", "");
                    }

                    BufferedReader is = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;

                    while (running) {
                        // Reading only when input is ready keeps readLine from blocking, so the
                        // loop notices running going false within about 200 ms.
                        if (is.ready()) {
                            line = is.readLine();
                            if (line != null && !line.trim().equals("")) {
                                // These markers are treated as fatal: the line is logged, the
                                // server is stopped and reading ends. "already in use" also
                                // appears in the next test but is always caught here first.
                                if (line.contains("Aborting") || line.contains("already in use") || line.toLowerCase().contains("permission denied")) {
                                    logger.logError(line, null);
                                    stop();
                                    break;
                                } else if (line.contains("can't open") || line.contains("No such device") || line.contains("already in use") || line.toLowerCase().contains("error") || line.toLowerCase().contains("denied")) {
                                    logger.logError("" + line, null);
                                } else {
                                    logger.logUpdate("" + line, null);
                                }
                            }
                        } else {
                            // kleine delay
                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {}
                        }
                    }
                    try {
                        is.close();
                        out.close();
                        // Reached only after running is false. Destroying the shell process here
                        // is in addition to the kill issued by stop.
                        process.destroy();
                    } catch (Exception ex) {}
                } catch (Exception ex) {
                    reportError("Error " + _name + ": " + ex.getMessage(), null);
                }
            }
        });
        processThread.start();
    }

    /**
     * Looks up the tcpsvd PID in two ps passes: one to find the PID column, then one to read
     * tcpsvd lines. On success it sets killCommand to kill that PID and returns true; on any
     * failure it returns false and leaves killCommand untouched.
     */
    public boolean findServerPid() {
        try {
            // The bracketed letter lets grep match the ps header line containing PID without
            // matching grep's own command line. The call gives up after 16000 ms.
            ShellProcess result = ShellProcess.runCommandsWithTimeout(new String[] {execPrefix + "ps | " + execPrefix + "grep [P]ID"}, runAsRoot, true, 16000);
            if (result.error != null || result.exitCode != 0) {
                logger.logError("Executing PID command error 1: \"" + result.error + "\" - Exit code: " + result.exitCode + " - Returned: \"" + result.output + "\"", "");
                return false;
            }
            if (result.output == null || result.output.trim().equals("")) {
                return false;
            }

            int pidindex = -1;
            int timeindex = -1;

            String values[] = result.output.split("\n");
            entryloop: for (String value : values) {
                value = value.trim();
                StringTokenizer tokens = new StringTokenizer(value, " ", false);
                // countTokens() shrinks as tokens are consumed, so it is read once, before the loop.
                for (int index = 0, count = tokens.countTokens(); index < count; index++) {
                    String token = tokens.nextToken();
                    // Only the first PID and TIME headers count; scanning stops once both are
                    // seen.
                    if ("PID".equals(token) && pidindex == -1) pidindex = index;
                    else if ("TIME".equals(token) && timeindex == -1) timeindex = index;
                    if (pidindex != -1 && timeindex != -1) break entryloop;
                }
            }
            // Without a PID column no PID can be read, so the caller falls back to killall.
            if (pidindex == -1) return false;

            // The brackets again keep this grep out of its own results, so only busybox tcpsvd
            // processes are listed.
            result = ShellProcess.runCommands(new String[] {execPrefix + "ps | " + execPrefix + "grep \"[b]usybox.\\+ [t]cpsvd\""}, runAsRoot, true);
            if (result.error != null || result.exitCode != 0) {
                logger.logError("Executing PID command error 2: \"" + result.error + "\" - Exit code: " + result.exitCode + " - Returned: \"" + result.output + "\"", "");
                return false;
            }
            if (result.output == null || result.output.trim().equals("")) {
                return false;
            }

            int highestpid = -1;

            ArrayList<Integer> pidsfound = new ArrayList<Integer>();

            values = result.output.split("\n");
            for (String value : values) {
                StringTokenizer tokens;
                String tmp1;
                try {
                    // The first token is read here, and then pidindex more tokens are read, so
                    // tmp1 ends at the PID column. For example, with header "USER PID ...",
                    // pidindex is 1 and the second token is used.
                    tokens = new StringTokenizer(value, " ", false);
                    tmp1 = tokens.nextToken();
                } catch (Exception ex2) {
                    continue;
                }

                for (int index = 0; index < pidindex; index++) {
                    try {
                        tmp1 = tokens.nextToken();
                    } catch (Exception ex2) {}
                }

                int curvalue = -1;
                try {
                    // A non-numeric token leaves -1, and that line is skipped.
                    curvalue = Integer.parseInt(tmp1);
                } catch (Exception ex2) {}
                if (curvalue != -1) {
                    // try to see if we can match the port
                    try {
                        // A line with the listening port between spaces marks its PID as the
                        // preferred match. If several lines match, the last one wins.
                        if (value.contains(" " + port + " ")) {
                            highestpid = curvalue;
                        }
                        pidsfound.add(curvalue);
                    } catch (Exception e) {}
                }

            }


            if (pidsfound.size()==0)
                return false;


            String pid;
            // The port match is preferred; otherwise the last PID found in the ps output is used.
            if (highestpid != -1)
                pid = "" + highestpid;
            else
                pid = "" + pidsfound.get(pidsfound.size() - 1);

            // stop will run this in place of its killall fallback.
            killCommand = "kill " + pid;
            logger.logUpdate("Got PID '" + pid + "'", "");
            return true;
        } catch (Exception ex) {
            Log.e("pid err", "pid err", ex);
            logger.logError("Error getting PID: " + ex.getMessage(), "");
            return false;
        }
    }
}
