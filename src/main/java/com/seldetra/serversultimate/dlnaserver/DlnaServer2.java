/*
 * Runs a DLNA media server on a background worker thread. start() sets the running flag and
 * launches the worker. The worker applies port forwarding and UPnP mapping, registers a media
 * server device with a UPnP service, starts a Jetty HTTP server on servers.general_port1, and
 * loads a MediaLibrary over the configured root folders. It then polls the flag every 500 ms.
 * stop() clears the flag and tears down the UPnP service, HTTP server and library indexes, while
 * the worker removes the network mappings once it leaves its loop. httpServer, upnpService and
 * mediaLibrary are written by the worker and read by stop(), so they may still be null when stop()
 * runs.
 */
package com.seldetra.serversultimate.dlnaserver;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.packa.LogBroadcaster;
import com.seldetra.serversultimate.packa.ServerNetworkManager;
import com.vaguehope.dlnatoad.dlnaserver.DeviceWatcher;
import com.vaguehope.dlnatoad.dlnaserver.ContentDirectory;
import com.vaguehope.dlnatoad.dlnaserver.ContentServlet;
import com.vaguehope.dlnatoad.dlnaserver.MediaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

import media.dlna.server.library.MediaLibrary;
import media.dlna.server.web.IndexServlet;

public class DlnaServer2 {
	
	public String logTag = "ClassThreadDLNA"; 
	public Context context;	
	public DataSaveServers servers;
	public DataSaveSettings settings;
	public ServerNetworkManager networkManager;
	public LogBroadcaster logger;
	
	/**
	 * Volatile so that the worker thread sees stop() clearing it; the worker reads it in the
	 * root-collection loop and in its 500 ms wait loop.
	 */
	public volatile boolean running = false;
	Thread serverThread;
	String ipAddress = "";
	
	/**
	 * These three stay null until the worker creates them; stop() wraps every use in try/catch, so
	 * a stop before they exist just skips that step.
	 */
	Server httpServer;
	UpnpService upnpService;
	MediaLibrary mediaLibrary;
	
	public DlnaServer2(Context context, DataSaveSettings settings, DataSaveServers servers) {
		this.context = context;
		this.servers = servers;
		this.settings = settings;
		
		// The logger is built first because the network manager takes it as a constructor
		// argument.
		logger = new LogBroadcaster(context, this.settings, this.servers, logTag);
		networkManager = new ServerNetworkManager(context, this.settings, this.servers, logger);
	}

	
	/**
	 * stop() runs first, so its "stopped" status is sent before the error is logged.
	 */
	public void stopWithError(String msg, String msgshort) {
		stop();
		logger.logErrorStop(msg, msgshort);
	}
	
	/**
	 * Always returns true: the "started" status is sent as soon as the worker thread is launched,
	 * and any later startup failure is reported from the worker through stopWithError.
	 */
	public boolean start() {
		logger.sendStatus("Starting server type 2", "starting");
		
		running = true;
		ipAddress = networkManager.describeAddress(servers.general_port1);

		logger.logUpdate("Allowing data over '" + ipAddress + "'.", "");
		
		serverThread = new Thread(new Runnable() {
            public void run() {
                // Set only once applyPortForwarding returns, so the catch block removes mappings
                // only when forwarding was applied.
                boolean forwarded = false;
                try {
                	
            		logger.logUpdate("Starting server...", "");
        			
            		networkManager.applyPortForwarding();
            		forwarded = true;
        			networkManager.applyUpnpMapping();
        			networkManager.startAll();

        	        try {Thread.sleep(200); } catch (Exception e) { }
        	        
        	        // collect the root folders to search
        	        List<File> searchPaths = new ArrayList<File>();
        	        for (DataSaveServersRoots item : servers.general_data_roots) {
        	        	searchPaths.add(new File(item.general_docroot));
        	        	// A stop during collection only cuts this loop short; the rest of startup
        	        	// still runs, and the wait loop below then exits at once.
        	        	if (!running)
            				break;
        	        }

        	        // Media Server
        	        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        			// The Android cling configuration is given the WifiManager taken from the
        			// context.
        			upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wm));
        			// get the device watcher to run
        			upnpService.getRegistry().addListener(new DeviceWatcher());
        			// DeviceWatcher is registered before the search, so it receives the registry
        			// events that the search produces.
        			upnpService.getControlPoint().search();
        			
        			// create the media library content directory service
        			ContentDirectory cds = new ContentDirectory(DlnaServer2.this);
        			// The same ContentDirectory instance backs the UPnP device, the HTTP servlets
        			// and the MediaLibrary, so content loaded into it is served through both.
        			upnpService.getRegistry().addDevice(new MediaServer(DlnaServer2.this, cds).getDevice());

        	        // start the HTTP server	        		
	   	            // The HTTP server must be listening before the library loads, since the base
	   	            // URL passed to MediaLibrary points at it.
	   	            httpServer = createHttpServer(cds);
	   	       	    httpServer.start();
	   	       	    
        	        String baseUrl = "http://" + ipAddress;
	   	        	

    	        	logger.logUpdate("Loading all files...", "");
	    		    // load everything
        	        mediaLibrary = new MediaLibrary(searchPaths, cds, baseUrl);
        	        // Loading runs on the worker thread, so the count and "Listening" messages
        	        // only appear after every root has been scanned.
        	        mediaLibrary.load();
        	        logger.logUpdate("Loaded " + mediaLibrary.index.getCount() + " files...", "");

        	        logger.logUpdate("Listening for connections...", "");
        		
		            // stop() only clears the flag, so the worker can take up to about 500 ms to
		            // notice it and begin its cleanup.
		            while (running) {
		                try {Thread.sleep(500); } catch (InterruptedException e) {}
		            }

		            // a stop that came during startup finds here what was made after it
		            try {upnpService.shutdown();} catch (Exception e){}
		            try{httpServer.stop();}catch(Exception e){}
        			
		            // The mappings are removed here by the worker, not by stop(); restart()
		            // therefore joins the worker so that this cleanup finishes before the next
		            // start.
		            networkManager.removePortForwarding();
        			networkManager.removeUpnpMapping();
        			networkManager.stopAll();
        					
                } catch (Exception e) {	
                	// Any startup failure stops everything and logs the error, and removes the port
                	// mappings set above.
                	stopWithError("Error: " + e.toString(), "");
                	// If the failure came before port forwarding succeeded, nothing is removed;
                	// stopWithError has already run stop() in either case.
                	if (forwarded) try {
                		networkManager.removePortForwarding();
                		networkManager.removeUpnpMapping();
                		networkManager.stopAll();
                	} catch (Exception ex) {}
                }
            }
        });
        
        serverThread.start();
        
		// Sent right after the worker is launched, before it has bound any port.
		logger.sendStatus("Server started", "started");
        
		return true;
	}
	
	
	public boolean stop() {
		logger.sendStatus("Stopping server", "stopping");
		running = false;

        // Stop media server first
        Thread shutdownThread = new Thread() {

            public void run() {
                try {upnpService.shutdown();} catch (Exception e){}
            }
        };
        
        // The caller blocks on the join, so stop() returns only after the UPnP shutdown ends or
        // the join is interrupted.
        shutdownThread.start();
        try {shutdownThread.join();} catch (InterruptedException e) {}

        
        try{httpServer.stop();}catch(Exception e){}
        // After destroy the old Jetty instance is not reused; each start builds a new one through
        // createHttpServer.
        try{httpServer.destroy();}catch(Exception e){}

        // Empties the library's roots and index; if no library was created yet, the exception is
        // ignored.
        try{mediaLibrary.roots.clear();}catch(Exception e){}
        try{mediaLibrary.index.clear();}catch(Exception e){}
        
		
		logger.sendStatus("Server stopped", "stopped");
		return true;
	}
	
	public boolean restart() {
		logger.sendStatus("Restarting server", "restarting");
		logger.silent = true;
		if (running) {
			stop();
			// The old worker leaves its 500 ms wait loop and cleans up before a new one is
			// started.
			try{serverThread.join(); Thread.sleep(200);}catch(Exception e){}
		}
		// start() runs whether or not the server was running before.
		start();
		logger.silent = false;
		logger.sendStatus("Server restarted", "restarted");		
		return true;
	}
	
	public Server createHttpServer(ContentDirectory contentdir) {
	    ServletContextHandler root = new ServletContextHandler();
	    root.setContextPath("/");
	    // "/" is the default mapping, so ContentServlet gets every path except the exact "/index"
	    // path, which goes to IndexServlet.
	    root.addServlet(new ServletHolder(new ContentServlet(contentdir)), "/");
	    root.addServlet(new ServletHolder(new IndexServlet(contentdir)), "/index");

	    HandlerCollection handlerColl = new HandlerList();
	    handlerColl.setHandlers(new Handler[] {root});

	    Server httpserver = new Server();
	    httpserver.setHandler(handlerColl);
	    // This is the same port that start() passed to describeAddress.
	    httpserver.addConnector(createConnector(servers.general_port1));

	    return httpserver;
	}
	
	public SelectChannelConnector createConnector(int port) {
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setStatsOn(false);
		connector.setPort(port);
        return connector;
	}
	
}
