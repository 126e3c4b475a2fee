/*
 * Runs a native DLNA media server on a background thread and reports progress through a
 * LogBroadcaster. start sets running and launches a worker that unpacks the native libraries when
 * needed, picks a backend from servers._dlna_servertype and the Android version, and loads it
 * once. The worker then publishes either the single root folder or a temporary folder of symbolic
 * links to all roots, starts the network manager and polls running every 500 ms. stop clears the
 * flag and halts the native server directly, so the worker only stops networking. restart chains
 * stop, a join and start, keeping the log silent in between.
 */
package com.seldetra.serversultimate.packa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.github.mediaserver.server.jni.DMSJniInterface;
import com.github.mediaserver.util.DlnaUtils;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;
import com.netgear.genie.media.dlna.DLNACore;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;

public class DlnaServerThread {


    public Context context;
    public DataSaveSettings settings;
    public DataSaveServers servers;
    public LogBroadcaster statusLog;
    public ServerNetworkManager networkManager;

    Thread serverThread;
    String tag = "ClassThreadDLNANative";
    /**
     * Written by stop on the caller's thread and read by the worker's loop; volatile so the worker
     * sees the change.
     */
    public volatile boolean running = false;

    /**
     * Created only on the DLNACore paths; the platinum paths use static DMSJniInterface calls and
     * do not set it.
     */
    DLNACore mediaServer;

    /**
     * Directory for the unpacked native libraries, filled in by the constructor next to the app's
     * files directory.
     */
    String nativeDir = "";
    String webFolderPath = "";

    public DlnaServerThread(Context context, DataSaveSettings settings, DataSaveServers servers){
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        statusLog = new LogBroadcaster(this.context, this.settings, this.servers, tag);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, statusLog);

        // Example: a files directory of /data/data/<app>/files gives /data/data/<app>/dlnanative/,
        // and the web folder becomes /data/data/<app>/dlnanative/webfolder_temp/.
        nativeDir = this.context.getFilesDir().getParent()+"/dlnanative/";
        webFolderPath = nativeDir+"webfolder_temp/";

        // Null becomes an empty string so the equals and startsWith tests in start and stop never
        // fail on null; an empty type falls through to the choice by Android version.
        if (servers._dlna_servertype==null)
            servers._dlna_servertype = "";

    }

    public boolean isRunning(){
        return running;
    }

    /**
     * Sends one restarting status, silences the per-step messages of stop and start, and sends
     * restarted at the end. When the server is not running it only starts. It always returns true,
     * even if the new worker later fails; that failure shows up through abort.
     */
    public boolean restart() {
        statusLog.sendStatus("Restarting server","restarting");
        statusLog.silent = true;

        if (running){
            stop();
            try
            {
                // The old thread ends first, and a short pause lets the native server release its
                // port before it is started again.
                serverThread.join();
                Thread.sleep(200);
            }
            catch (Exception excep)
            {
            }
        }

        start();

        statusLog.silent = false;
        statusLog.sendStatus("Server restarted","restarted");
        return true;
    }

    /**
     * Returns true as soon as the worker is launched, and "Server started" goes out before any
     * library is loaded; later failures are reported by the worker through logError or abort.
     * running is set before the thread starts so its loop does not exit at once and isRunning is
     * true right away.
     */
    public boolean start() {
        statusLog.sendStatus("Starting server","starting");

        running = true;
        serverThread = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                try
                {
                    if (servers.general_useroot){
                        statusLog.logUpdate("Preparing using root...",null);
                    }else{
                        statusLog.logUpdate("Preparing...",null);
                    }

                    // The archive is unpacked when either of the two libraries, or the marker file
                    // named after the current native version, is missing, so a new version name
                    // with no marker yet triggers a fresh copy.
                    if (!new File(nativeDir+"libgit-platinum.so").exists() || !new File(nativeDir+"libDLNACore-armeabi.so").exists() || !new File(nativeDir+ DataStatic._version_dlnanative).exists()){
                        statusLog.logUpdate("Copying DLNA data...",null);

                        ArchiveUtils.restoreBackup(context, R.raw.datadlnanative, "dlnanative", DataStatic._version_dlnanative);

                        // Mode 777 gives read, write and execute to all users, so the extracted
                        // libraries can be loaded.
                        FileHelper.chmod(nativeDir+"libDLNACore-armeabi.so", "777");
                        FileHelper.chmod(nativeDir+"libDLNACore-armeabi-v7a.so", "777");
                        FileHelper.chmod(nativeDir+"libDLNACore-mips.so", "777");
                        FileHelper.chmod(nativeDir+"libDLNACore-x86.so", "777");
                        FileHelper.chmod(nativeDir+"libgit-platinum.so", "777");
                    }





                    statusLog.logUpdate("Loading...","");

                    // Becomes true only when the chosen backend has published content; it decides
                    // below whether networking starts.
                    boolean cdsOk = false;
                    // Backend choice, repeated for publishing and in stop: exactly "type1" uses
                    // the platinum library through static DMSJniInterface calls; any type starting
                    // with "type2" uses DLNACore with an ABI taken from the type string; other
                    // types use platinum up to API 22 and DLNACore with the device ABI above it.
                    // All these places must keep the same order of tests.
                    if (servers._dlna_servertype.equals("type1")){
                        // isloaded guards the native load so each library is loaded once per
                        // process, and later starts reuse it.
                        if (!DMSJniInterface.isloaded) {
                            DMSJniInterface.loadNative(nativeDir+"libgit-platinum.so");
                        }

                        // Always start by stopping the server first.
                        try{
                            DMSJniInterface.stopServer();
                        }catch(Exception e){} catch(Error e){}

                    }else if (servers._dlna_servertype.startsWith("type2")){
                        if (!DLNACore.isloaded) {
                            // Example: "type2-x86_64" contains both "x86" and "x86_64", so the x86
                            // test is skipped and the next one picks libDLNACore-x86_64.so; a bare
                            // "type2" keeps this armeabi default.
                            String libname = "libDLNACore-armeabi.so";
                            // The type string may carry an ABI suffix; the 32-bit checks leave
                            // out the 64-bit names.
                            if (servers._dlna_servertype.contains("armeabi-v7a"))
                                libname = "libDLNACore-armeabi-v7a.so";
                            else if (servers._dlna_servertype.contains("arm64-v8a"))
                                libname = "libDLNACore-arm64-v8a.so";
                            else if (servers._dlna_servertype.contains("x86") && !servers._dlna_servertype.contains("x86_64"))
                                libname = "libDLNACore-x86.so";
                            else if (servers._dlna_servertype.contains("x86_64"))
                                libname = "libDLNACore-x86_64.so";
                            else if (servers._dlna_servertype.contains("mips") && !servers._dlna_servertype.contains("mips64"))
                                libname = "libDLNACore-mips.so";
                            else if (servers._dlna_servertype.contains("mips64"))
                                libname = "libDLNACore-mips64.so";
                            DLNACore.loadNative(nativeDir+libname);
                        }

                        // A new DLNACore is made on each start, and stop is called first to clear
                        // any server left running, with its failures ignored.
                        mediaServer = new DLNACore();

                        // Always start by stopping the server first.
                        try{
                            mediaServer.stop();
                        }catch(Exception e){} catch(Error e){}

                        // Each setup call is wrapped on its own so one failing property does not
                        // keep the server from starting. mediaServer.start itself is not wrapped,
                        // so its failure reaches the outer catch and abort.
                        try{mediaServer.setProperty("FriendlyName", servers._dlna_friendlyname); }catch(Exception e){}catch(Error e){}
                        try{mediaServer.setProperty("PlatformName", "android");}catch(Exception e){}catch(Error e){}
                        try{mediaServer.enableFunction(1, true);}catch(Exception e){}catch(Error e){}

                        mediaServer.start();
                        try{statusLog.logUpdate("UUID: "+mediaServer.getMediaServerUuid(),""); }catch(Exception e){}catch(Error e){}

                    }else if (android.os.Build.VERSION.SDK_INT <= 22){
                        if (!DMSJniInterface.isloaded) {
                            DMSJniInterface.loadNative(nativeDir+"libgit-platinum.so");
                        }

                        // Always start by stopping the server first.
                        try{
                            DMSJniInterface.stopServer();
                        }catch(Exception e){} catch(Error e){}

                    }else{
                        if (!DLNACore.isloaded) {
                            String libname = "libDLNACore-armeabi.so";
                            String abi = "";
                            // On API 21 and above the first entry of SUPPORTED_ABIS, the preferred
                            // ABI, is used; older releases report CPU_ABI.
                            if (Build.VERSION.SDK_INT >= 21)
                                abi = Build.SUPPORTED_ABIS[0].toLowerCase();
                            else
                                abi = Build.CPU_ABI.toLowerCase();

                            // Tests run from most to least specific, with 64-bit names caught
                            // first. "arm64-v8a" gives libDLNACore-arm64-v8a.so. "armeabi-v7a" has
                            // no "64", "x86" or "mips", so it reaches the v7a test. Anything else
                            // with "arm" falls back to armeabi, and an ABI matching no test keeps
                            // the armeabi default.
                            if (abi.contains("arm") && abi.contains("64"))
                                libname = "libDLNACore-arm64-v8a.so";
                            else if (abi.contains("x86") && abi.contains("64"))
                                libname = "libDLNACore-x86_64.so";
                            else if (abi.contains("x86") && !abi.contains("64"))
                                libname = "libDLNACore-x86.so";
                            else if (abi.contains("mips") && abi.contains("64"))
                                libname = "libDLNACore-mips64.so";
                            else if (abi.contains("mips") && !abi.contains("64"))
                                libname = "libDLNACore-mips.so";
                            else if (abi.contains("armeabi-v7a") || (abi.contains("arm") && abi.contains("v7a")) || (abi.contains("arm") && abi.contains("v7")))
                                libname = "libDLNACore-armeabi-v7a.so";
                            else if (abi.contains("armeabi") || abi.contains("arm"))
                                libname = "libDLNACore-armeabi.so";
                            DLNACore.loadNative(nativeDir+libname);
                        }

                        mediaServer = new DLNACore();

                        // Always start by stopping the server first.
                        try{
                            mediaServer.stop();
                        }catch(Exception e){} catch(Error e){}

                        try{mediaServer.setProperty("FriendlyName", servers._dlna_friendlyname); }catch(Exception e){}catch(Error e){}
                        try{mediaServer.setProperty("PlatformName", "android");}catch(Exception e){}catch(Error e){}
                        try{mediaServer.enableFunction(1, true);}catch(Exception e){}catch(Error e){}

                        mediaServer.start();
                        try{statusLog.logUpdate("UUID: "+mediaServer.getMediaServerUuid(),""); }catch(Exception e){}catch(Error e){}
                    }


                    // Exactly one root is published directly; zero or several roots go through the
                    // temporary link folder below.
                    if (servers.general_data_roots.size()==1){
                        statusLog.logUpdate("Loading root folder...","");

                        // Then try to start the server with the current servers information.
                        if (servers._dlna_servertype.equals("type1")){
                            // startServer returns 0 on success; it also gets the friendly name and
                            // an ID from DlnaUtils.creat12BitUUID.
                            cdsOk = DMSJniInterface.startServer(servers.general_data_roots.get(0).general_docroot, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                        }else if (servers._dlna_servertype.startsWith("type2")){
                            // DLNACore gets the folder path and the root's display name. The call
                            // returns nothing to check, so cdsOk is set true once it returns
                            // without throwing.
                            mediaServer.importFileSystemToMediaServer(servers.general_data_roots.get(0).general_docroot, servers.general_data_roots.get(0).general_docname, false);
                            cdsOk = true;
                        }else if (android.os.Build.VERSION.SDK_INT <= 22){
                            cdsOk = DMSJniInterface.startServer(servers.general_data_roots.get(0).general_docroot, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                        }else{
                            mediaServer.importFileSystemToMediaServer(servers.general_data_roots.get(0).general_docroot, servers.general_data_roots.get(0).general_docname, false);
                            cdsOk = true;
                        }
                    }else {

                        // The old web folder is deleted first so links from an earlier set of
                        // roots do not remain. This delete and the shell commands run as root when
                        // general_useroot is set.
                        RootTools.deleteFileOrDirectory(ShellUtils.quote(webFolderPath), servers.general_useroot);
                        // The recreated folder gets mode 777 so the links can be made in it and
                        // the server can read it.
                        Command command11 = new Command(0, new String[] {
                            "mkdir "+ShellUtils.quote(webFolderPath),
                            "chmod 777 "+ShellUtils.quote(webFolderPath),
                        });
                        RootTools.getShell(servers.general_useroot).add(command11);
                        ShellUtils.runCommand(RootTools.getShell(servers.general_useroot), command11);

                        statusLog.logUpdate("Loading root folders...","");

                        // findBinary returns the places where ln was found, and an empty list
                        // means no symbolic links can be made, so only the first root is served.
                        // With zero roots, get(0) throws and the outer catch aborts.
                        if (RootTools.findBinary("ln").size()==0){
                            statusLog.logError("Didn't find \'ln\', can only load 1 root folder...","");

                            if (servers._dlna_servertype.equals("type1")){
                                cdsOk = DMSJniInterface.startServer(servers.general_data_roots.get(0).general_docroot, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                            }else if (servers._dlna_servertype.startsWith("type2")){
                                mediaServer.importFileSystemToMediaServer(servers.general_data_roots.get(0).general_docroot, servers.general_data_roots.get(0).general_docname, false);
                                cdsOk = true;
                            }else if (android.os.Build.VERSION.SDK_INT <= 22){
                                cdsOk = DMSJniInterface.startServer(servers.general_data_roots.get(0).general_docroot, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                            }else{
                                mediaServer.importFileSystemToMediaServer(servers.general_data_roots.get(0).general_docroot, servers.general_data_roots.get(0).general_docname, false);
                                cdsOk = true;
                            }
                        }else {

                            // Link every root folder into the temporary web folder
                            ArrayList<String> allCmds = new ArrayList<String>();
                            for (DataSaveServersRoots dsr : servers.general_data_roots) {
                                // Each link is named after the root's docname inside the web
                                // folder: a root /sdcard/Music named Music becomes webFolderPath +
                                // "Music". Both paths are shell-quoted so spaces survive.
                                allCmds.add("ln -s " + ShellUtils.quote(dsr.general_docroot) + " " + ShellUtils.quote(webFolderPath + dsr.general_docname));
                            }
                            Command command = new Command(0, allCmds.toArray(new String[]{})) {
                                @Override
                                public void commandOutput(int id, String line) {
                                    String markedLine = ">" + line + "<";
                                    super.commandOutput(id, line);
                                }
                            };
                            RootTools.getShell(servers.general_useroot).add(command);
                            ShellUtils.runCommand(RootTools.getShell(servers.general_useroot), command);

                            // Then try to start the server with the current servers information.
                            if (servers._dlna_servertype.equals("type1")) {
                                // With several roots the whole web folder is published, and
                                // DLNACore titles it with the friendly name instead of a folder
                                // name.
                                cdsOk = DMSJniInterface.startServer(webFolderPath, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                            } else if (servers._dlna_servertype.startsWith("type2")){
                                mediaServer.importFileSystemToMediaServer(webFolderPath, servers._dlna_friendlyname, false);
                                cdsOk = true;
                            }else if (android.os.Build.VERSION.SDK_INT <= 22) {
                                cdsOk = DMSJniInterface.startServer(webFolderPath, servers._dlna_friendlyname, DlnaUtils.creat12BitUUID(context)) == 0;
                            }else{
                                mediaServer.importFileSystemToMediaServer(webFolderPath, servers._dlna_friendlyname, false);
                                cdsOk = true;
                            }
                        }








                    }


                    statusLog.logUpdate("Starting server...","");

                    // On failure, stop clears running and halts the native server, and the return
                    // ends the worker before networking starts.
                    if (!cdsOk) {
                        statusLog.logError("Server didn't start...","");
                        stop();
                        return;
                    }

                    // Networking starts only after content is published.
                    networkManager.startAll();

                    statusLog.logUpdate("Listening for connections...","");
                    // The worker does no serving itself: the native server runs on its own, and
                    // this loop waits until stop clears running, checking every 500 ms.
                    while (running) {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException excep)
                        {
                        }
                    }

                    // Reached only after a normal stop, by which time stop has already halted the
                    // native server.
                    networkManager.stopAll();
                }
                catch(Exception e){
                    // Errors are caught as well as exceptions, so failures from native loading and
                    // JNI calls that are raised as Errors also end in abort, which stops the
                    // server and logs the reason.
                    abort("Error: "+e.getMessage()+" 1- "+e,null);
                }
                catch(Error e){
                    abort("Error: "+e.getMessage()+" 2- "+e,null);
                }
            }
        });
        serverThread.start();

        statusLog.sendStatus("Server started","started");
        return true;
    }

    /**
     * May run on the caller's thread or on the worker, through the cdsOk check or abort. It uses
     * the same backend test as start. Every native call is wrapped and its failures ignored, so
     * stop always completes and returns true, even when mediaServer was never created.
     */
    public boolean stop(){
        statusLog.sendStatus("Stopping server","stopping");
        running = false;

        if (servers._dlna_servertype.equals("type1")){
            try{
                DMSJniInterface.stopServer();
            }catch(Exception e){} catch(Error e){}
        }else if (servers._dlna_servertype.startsWith("type2")){
            try{
                mediaServer.stop();
            }catch(Exception e){} catch(Error e){}
            try{
                // The DLNACore instance is disposed after stopping, and start creates a new one
                // the next time.
                mediaServer.dispose();
            }catch(Exception e){} catch(Error e){}
        }else if (android.os.Build.VERSION.SDK_INT <= 22) {
            try{
                DMSJniInterface.stopServer();
            }catch(Exception e){} catch(Error e){}
        }else{
            try{
                mediaServer.stop();
            }catch(Exception e){} catch(Error e){}
            try{
                mediaServer.dispose();
            }catch(Exception e){} catch(Error e){}
        }

        // The web folder is built only when the root count is not one, so only then is it removed.
        if (servers.general_data_roots.size()!=1){
            try {
                RootTools.deleteFileOrDirectory(ShellUtils.quote(webFolderPath), servers.general_useroot);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }

        statusLog.sendStatus("Server stopped","stopped");
        return true;
    }

    /**
     * stop runs first, so the server is halted and the stopped status goes out before logErrorStop
     * reports the reason.
     */
    public void abort(String reason, String connection) {
        stop();
        statusLog.logErrorStop(reason,connection);
    }
}
