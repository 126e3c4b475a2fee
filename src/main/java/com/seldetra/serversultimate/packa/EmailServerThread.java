/*
 * Runs an email server on a background thread. The worker clears old config files, builds an
 * EmailServerManager from the two configured ports and connection limits, adds every stored user
 * and domain, and starts it. It then applies port forwarding, UPnP mapping and the network
 * manager, and polls running. stop clears the flag and shuts the manager down from the caller's
 * thread; the worker undoes the networking once its loop sees the change.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.os.Environment;

import com.seldetra.serversultimate.emailserver.management.EmailServerManager;
import com.seldetra.serversultimate.emailserver.management.commands.AddDNS;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersUsers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

public class EmailServerThread {

    public Context context;
    public DataSaveSettings settings;
    public DataSaveServers servers;
    public LogBroadcaster statusLog;
    public ServerNetworkManager networkManager;

    Thread serverThread;
    String tag = "ClassThreadEmail";
    /**
     * Set by stop on one thread and read by the worker's loop; volatile makes the change visible.
     */
    volatile boolean running = false;
    /**
     * Assigned by the worker and read by stop; it stays null until the worker reaches the
     * manager's constructor.
     */
    EmailServerManager emailServer = null;

    public EmailServerThread(Context context, DataSaveSettings settings, DataSaveServers servers){
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        statusLog = new LogBroadcaster(this.context, this.settings, this.servers, tag);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, statusLog);
    }

    /**
     * stop runs first, so the manager is shut down before the reason is reported.
     */
    public void abort(String reason, String connection) {
        stop();
        statusLog.logErrorStop(reason,connection);
    }

    public boolean isRunning(){
        return running;
    }

    /**
     * Restart is silent in between; it waits for the old thread's cleanup, and the 200 ms pause
     * gives the old server's sockets time to close.
     */
    public boolean restart() {
        statusLog.sendStatus("Restarting server","restarting");
        statusLog.silent = true;

        if (running){
            stop();
            try
            {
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
     * Returns true once the worker is launched; errors inside the worker are reported through
     * abort, not through the return value.
     */
    public boolean start() {
        statusLog.sendStatus("Starting server","starting");

        running = true;
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Marks whether port forwarding was applied, so the catch undoes forwarding, UPnP
                // and networking only when they were set up. A failure while building the manager
                // or adding users leaves it false.
                boolean forwarded = false;
                try
                {
                    // Deletes the domain list and port files left by an earlier run before the new
                    // manager and domains are set up.
                    cleanConfigFiles();

                    // The ports and the per-protocol connection limits come straight from the
                    // saved settings.
                    emailServer = new EmailServerManager(servers.general_port1, servers.general_port2, servers._mail_pop3_connections, servers._mail_smtp_connections);

                    //add users:
                    for(DataSaveServersUsers dssu:servers.general_data_users){
                        // Every saved user is registered with its name and password; an empty list
                        // adds none.
                        emailServer.getUserAccountManager().addUser(dssu.general_username,dssu.general_password);
                    }

                    //add domain names
                    for(DataSaveServersOther dsso:servers.general_data_other){
                        // Each domain entry is registered by running an AddDNS command.
                        AddDNS addDNS = new AddDNS(dsso.general_domain);
                        addDNS.execute();
                    }


                    // Start the server
                    emailServer.start();



                    // forwarded is set right after forwarding succeeds, so if the UPnP mapping or
                    // startAll throws, the catch still removes the forwarding.
                    networkManager.applyPortForwarding();
                    forwarded = true;
                    networkManager.applyUpnpMapping();
                    networkManager.startAll();

                    statusLog.logUpdate("Email server running...","");
                    // Busy-waits in 500 ms steps until stop.
                    while (running) {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException excep)
                        {
                        }
                    }

                    // a stop that came before the server was made finds it here
                    emailServer.shutdown();
                    networkManager.removePortForwarding();
                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();
                }
                catch(Exception e){
                    // abort stops the server and reports the exception text before the networking
                    // is undone.
                    abort("Error: "+e.toString(),"");
                    if (forwarded) try {
                        networkManager.removePortForwarding();
                        networkManager.removeUpnpMapping();
                        networkManager.stopAll();
                    } catch(Exception ex) {}
                }
            }
        });
        serverThread.start();

        statusLog.sendStatus("Server started","started");
        return true;
    }

    public boolean stop(){
        statusLog.sendStatus("Stopping server","stopping");
        running = false;
        try {
            // emailServer is null if stop runs before the thread creates it; the thread then shuts
            // it down once its loop ends.
            emailServer.shutdown();
        }catch(Exception e){}
        statusLog.sendStatus("Server stopped","stopped");

        return true;
    }

    /**
     * The base folder is external storage when it is mounted, otherwise the download cache
     * directory; with external storage the first file is
     * <external>/emailserver/conf/domain_list.txt. Each of the three files is deleted only if it
     * exists, so a missing file is no error.
     */
    public void cleanConfigFiles(){
        String fullPath = "";
        if(FileHelper.isExternalStorageMounted())
            fullPath = Environment.getExternalStorageDirectory()+"/emailserver/";
        else
            fullPath = Environment.getDownloadCacheDirectory()+"/emailserver/";

        if (FileHelper.fileExists(fullPath+"conf/domain_list.txt"))
            FileHelper.deleteFile(fullPath+"conf/domain_list.txt");

        if (FileHelper.fileExists(fullPath+"conf/pop3_port.txt"))
            FileHelper.deleteFile(fullPath+"conf/pop3_port.txt");

        if (FileHelper.fileExists(fullPath+"conf/smtp_port.txt"))
            FileHelper.deleteFile(fullPath+"conf/smtp_port.txt");

    }


}
