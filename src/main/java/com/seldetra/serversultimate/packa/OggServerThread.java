/*
 * Runs an OggServer on a background thread and hands it this wrapper. start sets running and
 * launches a worker that creates and starts the server and applies port forwarding, UPnP mapping
 * and the network manager. The worker then polls running every 500 ms and undoes the networking
 * once the flag is cleared. stop clears the flag and stops the server from the caller's thread,
 * while restart waits for the worker to end before starting again.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;

import app.net.listener.OggServer;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

public class OggServerThread {
    public Context context;
    public DataSaveSettings settings;
    public DataSaveServers servers;
    public LogBroadcaster statusLog;
    public ServerNetworkManager networkManager;

    Thread serverThread;
    String tag = "ClassThreadOGG";
    /**
     * Cleared by stop and polled by the worker; volatile so the worker sees the change.
     */
    public volatile boolean running = false;
    /**
     * volatile so stop, running on another thread, sees the instance as soon as the worker assigns
     * it.
     */
    volatile OggServer oggServer;

    public OggServerThread(Context context, DataSaveSettings settings, DataSaveServers servers){
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        statusLog = new LogBroadcaster(this.context, this.settings, this.servers, tag);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, statusLog);
    }

    public boolean isRunning(){
        return running;
    }

    public boolean restart() {
        statusLog.sendStatus("Restarting server","restarting");
        statusLog.silent = true;

        // stop runs only if the server is running; start is called either way, once the old
        // thread has ended and cleaned up.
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
     * Returns true once the worker is launched; later errors go to abort instead.
     */
    public boolean start() {
        statusLog.sendStatus("Starting server","starting");

        running = true;
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set only after port forwarding is applied, so the catch undoes forwarding, UPnP
                // and networking only when they were set up.
                boolean forwarded = false;
                try
                {
                    // Creating or starting the server can throw, which sends control to the catch
                    // before any forwarding is done.
                    oggServer = new OggServer(OggServerThread.this);
                    oggServer.start();
                    // a stop that came while the server was made finds it here
                    if (!running)
                        oggServer.stop();



                    networkManager.applyPortForwarding();
                    forwarded = true;
                    networkManager.applyUpnpMapping();
                    networkManager.startAll();

                    statusLog.logUpdate("Listening for connections...",null);
                    while (running) {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException excep)
                        {
                        }
                    }

                    // Runs after a normal stop and reverses forwarding and UPnP before stopping
                    // the network manager.
                    networkManager.removePortForwarding();
                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();
                }
                catch(Exception e){
                    // abort stops the server and reports the message before any networking
                    // cleanup.
                    abort("Error: "+e.getMessage(),null);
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
            // oggServer may still be null if stop comes before the thread creates it; the
            // thread then stops it as soon as it has made it.
            oggServer.stop();
        }catch(Exception e){}
        statusLog.sendStatus("Server stopped","stopped");

        return true;
    }

    /**
     * stop comes first, so the server is halted before the reason is reported.
     */
    public void abort(String reason, String connection) {
        stop();
        statusLog.logErrorStop(reason,connection);
    }

}
