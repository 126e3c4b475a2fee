/*
 * Publishes the folders listed in the server configuration as a UPnP/DLNA media server. start()
 * launches a worker thread that sets up networking through ServerNetworkManager, builds a Cling
 * UPnP service whose local device carries a ContentDirectoryService, starts HttpServer on
 * general_port1, and walks each configured root into the static ContentTree. The worker then polls
 * the volatile running flag; stop() clears it, shuts the UPnP service down, removes this server's
 * entries from ContentTree and stops HTTP, while the worker runs its own teardown. Every container
 * and item id starts with idPrefix, so cleanup touches only entries carrying this server's prefix.
 * The device UDN is stored in preferences, so the device keeps the same identity across restarts.
 */
package com.seldetra.serversultimate.dlnaserver;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.packa.R;
import com.seldetra.serversultimate.packa.LogBroadcaster;
import com.seldetra.serversultimate.packa.ServerNetworkManager;
import com.seldetra.serversultimate.packa.PrefsStore;
import com.wireme.mediaserver.ContentDirectoryService;
import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;
import com.wireme.mediaserver.HttpServer;
import com.wireme.mediaserver.JettyAndroidLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jetty.util.log.Log;
import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.DLNACaps;
import org.fourthline.cling.model.types.DLNADoc;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.TextItem;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;

public class DlnaServer {
    /**
     * Tag handed to LogBroadcaster, which labels this server's status and log messages.
     */
    public String logTag = "ClassThreadDLNA";

    /**
     * A new instance is created on every worker run. Both stop() and the worker teardown call
     * shutdown on it, each inside a catch that ignores any exception.
     */
    UpnpService upnpService;
    /**
     * Created by the worker on general_port1 and given this DlnaServer. If its constructor throws,
     * the field keeps its old value, and the later stop calls swallow any failure.
     */
    HttpServer httpServer;

    /**
     * The worker started by start(). restart() joins it so that teardown has finished before a new
     * worker begins.
     */
    Thread serverThread;
    /**
     * Written by start() and stop() on the calling thread and read by the worker's wait loop and
     * by the tree walks in populateRootContainer and addFolder. volatile makes a stop visible to
     * those loops without locking.
     */
    public volatile boolean running = false;
    public Context context;
    public DataSaveSettings settings;
    public DataSaveServers servers;
    PrefsStore prefs;

    /**
     * Replaced in start() by the server name with spaces turned into dashes, plus an underscore.
     * For example "My Media" gives "My-Media_". The "dd" default only holds until the first start.
     */
    String idPrefix = "dd";
    /**
     * Guards populateRootContainer against building twice. Cleared by removeContentEntries and by
     * the worker teardown, so the next start builds the tree again.
     */
    boolean contentLoaded = false;

    /**
     * Always replaced in the constructor by the UUID stored in preferences.
     */
    UDN deviceUdn = new UDN(UUID.randomUUID());
    public LogBroadcaster statusLogger;
    public ServerNetworkManager networkManager;

    String serverAddress = "";

    /**
     * Numbers items that have no MediaStore match. No method here resets it or containerCounter,
     * so ids keep growing across restarts within one instance.
     */
    int itemCounter = 0;
    /**
     * Numbers containers, giving ids such as prefix + "3" for the third folder added.
     */
    int containerCounter = 0;

    public DlnaServer(Context context, DataSaveSettings settings, DataSaveServers servers) {
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        prefs = new PrefsStore(context);

        statusLogger = new LogBroadcaster(this.context, this.settings, this.servers, logTag);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, statusLogger);

        // Set a fixed random UUID so it doesn't change between service restarts
        if(!prefs.getValue("dlna1uuid", "").equals("")) {
            // Reuses the UUID stored under "dlna1uuid". UUID.fromString throws
            // IllegalArgumentException if the stored text is not a valid UUID.
            String s=prefs.getValue("dlna1uuid", "");
            deviceUdn = new UDN(UUID.fromString(s));
        } else {
            // First run: generate a UUID, use it, and persist it so later instances advertise the
            // same UDN.
            String s = UUID.randomUUID().toString();
            deviceUdn = new UDN(UUID.fromString(s));
            prefs.setValue("dlna1uuid", s);
        }
    }


    /**
     * Stops the server first and then reports the failure. The worker uses this when the HTTP
     * server cannot start and when its main try block throws.
     */
    public void stopAndLog(String message_short, String message_log) {
        stop();
        statusLogger.logErrorStop(message_short, message_log);
    }


    /**
     * Packs the launcher icon as PNG bytes into a Cling Icon. The declared 48x48 size and depth 24
     * are fixed and do not depend on the bitmap's real dimensions.
     */
    public Icon createDeviceIcon() {
        Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        byte[] bitmapData = new byte[0];
        // With no drawable, the icon is built with an empty byte array.
        if(drawable!=null) {
            Bitmap bitmap =  ((BitmapDrawable)drawable).getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bitmapData = bos.toByteArray();
        }
        return new Icon("image/png", 48, 48, 24, "ic_launcher.png", bitmapData);
    }

    /**
     * Builds the content tree once per start. removeContentEntries resets contentLoaded, so a
     * restart loads it again.
     */
    public void populateRootContainer() {
        // A second call before removeContentEntries or teardown changes nothing.
        if(contentLoaded)
            return;

        //root
        ContentNode rootNode = ContentTree.getRootNode();

        // remove left over folders.
        Iterator<Container> iterator = rootNode.getContainer().getContainers().iterator();
        // Root containers left over from an earlier run with this prefix are dropped here.
        // removeContentEntries clears only the map, not the root node's container list.
        while (iterator.hasNext()) {
            Container c = iterator.next();
            if(c.getId().startsWith(idPrefix))
                iterator.remove();
        }
        // The child count is set directly from the list size because removing containers does not
        // update it.
        rootNode.getContainer().setChildCount(rootNode.getContainer().getContainers().size());



        // add data
        for(DataSaveServersRoots root:servers.general_data_roots) {
            // Each configured root becomes a top-level container. A non-empty general_docname is
            // used as its title, otherwise the folder's own name is used.
            addFolder(rootNode.getContainer(), new File(root.general_docroot), root.general_docname);
            // A stop during loading ends the walk early.
            if(!running)
                break;
        }



        // Set even after an early break, so a partly built tree counts as loaded until it is
        // removed.
        contentLoaded=true;
    }

    /**
     * Waits for the old worker's cleanup, and the 200 ms pause gives the stopping threads a moment
     * to finish before start() builds new ones. The status messages in between are silenced.
     */
    public boolean restart() {
        // The silent flag suppresses the stopping and starting messages between these two status
        // calls.
        statusLogger.sendStatus("Restarting server", "restarting");
        statusLogger.silent = true;
        // If the server is not running, restart() only starts it.
        if(running) {
            stop();
            // join waits until the worker has run its teardown. sleep is static, so it pauses the
            // calling thread, not serverThread. Any interruption is ignored.
            try { serverThread.join(); serverThread.sleep(200); } catch (Exception e) {}
        }
        // start() returns as soon as the new worker is launched, so restart() reports success
        // before the worker has finished setup.
        start();
        statusLogger.silent = false;
        statusLogger.sendStatus("Server restarted", "restarted");
        return true;
    }

    /**
     * Returns true without waiting. Any setup failure is reported later from the worker through
     * stopAndLog.
     */
    public boolean start() {
        statusLogger.sendStatus("Starting server type 1", "starting");
        // Set before the thread starts so that the worker's loops and the tree walk do not exit at
        // once.
        running = true;

        // The prefix is recomputed on each start, so renaming the server between runs changes
        // every content id.
        idPrefix = servers.general_name.replace(" ","-")+"_";
        serverAddress = networkManager.describeAddress(servers.general_port1);
        statusLogger.logUpdate("Allowing data over '"+serverAddress+"'.", "");

        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only after applyPortForwarding returns. If that call itself throws,
                // the catch block undoes no network setup.
                boolean forwarded = false;
                try {

                    // Port forwarding and network setup happen before the UPnP stack and the HTTP
                    // server are created. They are torn down after the wait loop, or on an error.
                    networkManager.applyPortForwarding();
                    forwarded = true;
                    networkManager.applyUpnpMapping();
                    networkManager.startAll();

                    // Short pause after the network setup before the UPnP stack is created.
                    try { serverThread.sleep(200); } catch (Exception e) {}

                    statusLogger.logUpdate("Starting server...", "");

                    // Wire it up
                    Log.setLog(new JettyAndroidLog());
                    // Builds a fresh UPnP stack on every run with the Android configuration.
                    upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
                    // The binder reads ContentDirectoryService's UPnP annotations to describe the
                    // service. The DefaultServiceManager lets Cling create and call that class for
                    // incoming actions.
                    LocalService service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
                    service.setManager(new DefaultServiceManager(service, ContentDirectoryService.class));

                    // Chosen below by _dlna_devicedetails. Every branch declares a MediaServer
                    // version 1 device with the persisted UDN, and they differ only in
                    // manufacturer, model details and icon. If the LocalDevice constructor throws
                    // ValidationException, this stays null.
                    LocalDevice localDevice = null;



                    // TEST 2
                    if(servers._dlna_devicedetails.equals("test2")) {
                        UDADeviceType type = new UDADeviceType("MediaServer", 1);
                        ManufacturerDetails manifacturer = new ManufacturerDetails("HarborviewSoftware", "http://www.harborview.example/");
                        ModelDetails model = new ModelDetails("Test MediaServer", "A media server.", "v1");
                        DeviceDetails details = new DeviceDetails(servers.general_name, manifacturer, model);
                        try {
                            localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), type, details, service);
                        } catch (ValidationException ex) {
                        }
                    }
                    // TEST 3
                    else if(servers._dlna_devicedetails.equals("test3")) {
                        UDADeviceType type = new UDADeviceType("MediaServer", 1);
                        ManufacturerDetails manifacturer = new ManufacturerDetails("Harborview Software", "");
                        ModelDetails model = new ModelDetails("Windows Media Player Sharing", "MediaServer", "12.0");
                        DeviceDetails details = new DeviceDetails(servers.general_name, manifacturer, model);
                        try {
                            localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), type, details, service);
                        } catch (ValidationException ex) {
                        }
                    }
                    // WMP 1
                    else if(servers._dlna_devicedetails.equals("wmp1")) {
                        UDADeviceType type = new UDADeviceType("MediaServer", 1);

                        // The only variant with extended details: fixed serial and UPC strings, a
                        // presentation URL, a DMS 1.5 DLNA document entry and three upload
                        // capability flags. It attaches no icon.
                        DeviceDetails details = new DeviceDetails(servers.general_name,
                                new ManufacturerDetails(Build.MANUFACTURER),
                                new ModelDetails("Windows Media Player Sharing", "Windows Media Player Sharing", "12.0"),
                                "000da201238c",
                                "100000000001",
                                "http://www.oknx.com/ui",
                                new DLNADoc[]{new DLNADoc("DMS", DLNADoc.Version.V1_5)},
                                new DLNACaps(new String[] {
                                        "av-upload", "image-upload", "audio-upload"
                                }));

                        try {
                            localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), type, details, service);
                        } catch (ValidationException ex) {
                        }
                    }
                    // TEST 1
                    else if(servers._dlna_devicedetails.equals("test1")) {
                        UDADeviceType type = new UDADeviceType("MediaServer", 1);
                        ManufacturerDetails manifacturer = new ManufacturerDetails("Harborview Software", "");
                        ModelDetails model = new ModelDetails("Windows Media Player Sharing", "MediaServer", "12.0");
                        DeviceDetails details = new DeviceDetails(servers.general_name, manifacturer, model);
                        try {
                            // This branch and the default one attach the launcher icon. The other
                            // three do not.
                            localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), type, details, createDeviceIcon(), service);
                        } catch (ValidationException ex) {
                        }
                    }
                    // GNaP
                    else {
                        // Default for any value not matched above. The manufacturer is the device
                        // maker reported by Build.MANUFACTURER.
                        UDADeviceType type = new UDADeviceType("MediaServer", 1);
                        ManufacturerDetails manifacturer = new ManufacturerDetails(Build.MANUFACTURER);
                        ModelDetails model = new ModelDetails("GNaP", "GNaP MediaServer for Android", "v1");
                        DeviceDetails details = new DeviceDetails(servers.general_name, manifacturer, model);
                        try {
                            localDevice = new LocalDevice(new DeviceIdentity(deviceUdn), type, details, createDeviceIcon(), service);
                        } catch (ValidationException ex) {
                        }
                    }

                    try {
                        // On IOException, stopAndLog clears running, so the wait loop below ends
                        // at once and teardown runs.
                        httpServer = new HttpServer(servers.general_port1, DlnaServer.this);
                    } catch (java.io.IOException ex) {
                        System.err.println("Couldn't start server:\n" + ex);
                        stopAndLog("Couldn't start server: "+ex.toString(), "");
                    }

                    // The device is registered before content loads, then announced again once the
                    // tree exists.
                    upnpService.getRegistry().addDevice(localDevice);

                    // build the content tree from the configured folders
                    statusLogger.logUpdate("Loading all files...", "");
                    // May take a long time on large folders, and it stops early if running is
                    // cleared.
                    populateRootContainer();

                    // Counts every node in the shared map, including containers and entries of
                    // other prefixes, not only files.
                    statusLogger.logUpdate("Loaded "+ContentTree.contentMap.size()+" files...", "");
                    upnpService.getRegistry().advertiseLocalDevices();

                    statusLogger.logUpdate("Listening for connections...", "");
                    // Polls every 500 ms, so teardown can start up to half a second after stop().
                    // Interrupts are ignored.
                    while(running){
                        try {
                            serverThread.sleep(500);
                        } catch(InterruptedException e){}
                    }

                    // a stop that came during startup finds here what was made after it
                    try { upnpService.shutdown(); } catch (Exception e) {}
                    // Either call may fail, for example if stop() already shut the service down or
                    // the HTTP server never started. Both are tolerated.
                    try { httpServer.stop(); } catch (Exception e) {}
                    contentLoaded = false;

                    // Undoes the network setup made at the top of run().
                    networkManager.removePortForwarding();
                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();

                } catch (Exception ex) {
                    // Reports the error and stops. Network cleanup follows only if forwarding had
                    // been applied.
                    stopAndLog("Error: "+ex.toString(), "");
                    if (forwarded) try {
                        networkManager.removePortForwarding();
                        networkManager.removeUpnpMapping();
                        networkManager.stopAll();
                    } catch (Exception e) {}
                }
            }
        });
        // The worker runs independently from here, and "started" is sent before its setup
        // completes.
        serverThread.start();
        statusLogger.sendStatus("Server started", "started");
        return true;
    }


    /**
     * Can be called from any thread, including the worker through stopAndLog. Every step swallows
     * its own exceptions, so a partly started server still reaches "stopped".
     */
    public boolean stop() {
        statusLogger.sendStatus("Stopping server", "stopping");
        // Clearing the flag ends the worker's wait loop and any tree walk in progress.
        running = false;

        // Shutdown runs on a separate thread, but the join makes stop() wait until it finishes.
        Thread downThread = new Thread(){
            @Override
            public void run(){
                try {
                    upnpService.shutdown();
                } catch (Exception e){}
            }
        };
        downThread.start();
        try { downThread.join(); } catch (InterruptedException e) {}

        try {
            // Removes only this server's nodes from the shared map.
            removeContentEntries();
        } catch (Exception e) {}

        try {
            httpServer.stop();
        } catch (Exception e){}


        statusLogger.sendStatus("Server stopped", "stopped");
        return true;
    }


    /**
     * Deletes map entries whose key starts with idPrefix. Containers under the root node stay
     * until the next populateRootContainer removes them.
     */
    public void removeContentEntries() {

        // remove from map
        Iterator<Map.Entry<String, ContentNode>> entries = ContentTree.contentMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ContentNode> thisEntry = entries.next();
            if(thisEntry.getKey().startsWith(idPrefix))
                entries.remove();
        }
        // Cleared so the next start rebuilds the tree.
        contentLoaded = false;

    }


    /**
     * Walks the folder depth first. Each folder becomes a container with id idPrefix +
     * containerCounter. For example, with prefix "Media_", the third folder added gets "Media_3".
     */
    public void addFolder(Container parentContainer, File f, String overridename) {
        // Add this folder
        containerCounter++;
        Container container = new Container();
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setId(idPrefix+""+containerCounter);
        container.setParentID(parentContainer.getId());

        // An empty override name means the folder name is used. Only the top-level roots pass a
        // non-empty one.
        if(!overridename.equals(""))
            container.setTitle(overridename);
        else
            container.setTitle(f.getName());
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);

        parentContainer.addContainer(container);
        // The parent's count is kept by hand, so every add here and in addFile increments it.
        parentContainer.setChildCount(parentContainer.getChildCount() + 1);
        // Add container to database
        ContentTree.addNode(container.getId(), new ContentNode(container.getId(),container));
        // Iterate files and folders and recursively populate them
        java.io.File[] files = f.listFiles();
        // a missing or unreadable folder shows empty
        if(files == null)
            return;
        // Each child is checked against running before and after it is handled, so a stop ends the
        // walk after at most one child at each level of the recursion.
        for(java.io.File child : files) {
            if(!running)
                break;
            // Skipping these names keeps the recursion from revisiting the same or a parent
            // folder.
            if(".".equals(child.getName()) || "..".equals(child.getName()))
                continue;  // Ignore this child
            // Unreadable entries, directories or files, are skipped entirely and never appear in
            // the tree.
            if(child.isDirectory() && child.canRead()) {
                addFolder(container, child, "");
            } else if (child.canRead()) {
                addFile(container, child);
            }
            if(!running)
                break;
        }
    }

    /**
     * Sorts a file into video, audio, image, text or generic by MIME type. For the first three, it
     * asks MediaStore for a row whose _data matches the canonical path. A match gives an id from
     * MediaStore's _id and that row's metadata; otherwise the file name, File.length and a
     * counter-based id are used. Each item gets one HTTP resource and a ContentTree node.
     */
    public Container addFile(Container parent, java.io.File f) {
        String mime = "";
        // The type comes from the file-name map, which judges by extension. Any exception leaves
        // the empty string.
        try { mime = URLConnection.getFileNameMap().getContentTypeFor(f.getCanonicalPath()); } catch(Exception e){}
        if(mime==null) { mime = ""; }
        // Unknown types become "application/octet-stream", so the split at '/' below still finds a
        // slash in the fallback value.
        if(mime.equals("")) {
            mime = "application/octet-stream";
        }

        if (mime.toLowerCase().startsWith("video") || mime.toLowerCase().startsWith("application/mp4") || mime.toLowerCase().startsWith("application/x-matroska") || mime.toLowerCase().startsWith("application/vnd.rn-realmedia") ) {
            // "_data like ?" without % or _ in the argument matches a path exactly; an underscore
            // or percent sign inside the path still acts as a LIKE wildcard.
            String[] projection1 = {"_id", "title", "_data", "artist", "mime_type", "_size", "duration", "resolution"};
            String imgPath = f.getPath();
            try { imgPath = f.getCanonicalPath(); } catch(Exception e){}
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection1, "_data like ? ", new String[]{imgPath}, null);
            if (cursor != null && cursor.moveToFirst()) {

                itemCounter++;
                // The id uses MediaStore's row id, so a file keeps the same id across restarts.
                // itemCounter still advances.
                String id = idPrefix+"video-item-meta-"+cursor.getInt(cursor.getColumnIndex("_id"));
                String album = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String creator = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                String resoultion = cursor.getString(cursor.getColumnIndexOrThrow("resolution"));

                Res resource = new Res(new MimeType(mimeType.substring(0, mimeType.indexOf('/')), mimeType.substring(mimeType.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
                // Milliseconds become hours:minutes:seconds without zero padding, and hours wrap
                // at 24. For example, 3725000 ms gives 3725000/3600000 = 1, 3725000/60000 = 62, 62
                // % 60 = 2, and 3725 % 60 = 5, so "1:2:5".
                String durationc = (duration / (60 * 60 * 1000) % 24) + ":" + (duration / (60 * 1000) % 60) + ":" + (duration / 1000 % 60);
                resource.setDuration(durationc);
                resource.setResolution(resoultion);
                VideoItem item = new VideoItem(id, parent.getId(), album, creator, resource);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                // The node keeps the path MediaStore reports next to the item.
                ContentTree.addNode(id, new ContentNode(id, item, data));
            } else {

                itemCounter++;
                // Fallback id from the running counter, e.g. prefix + "video-item-7".
                String id = idPrefix+"video-item-"+itemCounter;
                String name = f.getName();
                String data = f.getPath();
                long fileSize = f.length();

                Res resource = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
                VideoItem item = new VideoItem(id, parent.getId(), name, "unkown", resource);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                ContentTree.addNode(id, new ContentNode(id, item, data));

            }
            // The cursor is closed whichever branch ran.
            if (cursor != null) {
                cursor.close();
            }
        } else if (mime.toLowerCase().startsWith("audio") || mime.toLowerCase().startsWith("application/ogg")) {

            // The audio query also reads the album column, which feeds MusicTrack.
            String[] projection1 = {"_id", "title", "_data", "artist", "mime_type", "_size", "duration", "album"};
            String imgPath = f.getPath();
            try { imgPath = f.getCanonicalPath(); } catch(Exception e){}
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection1, "_data like ? ", new String[]{imgPath}, null);

            if (cursor != null && cursor.moveToFirst()) {

                itemCounter++;
                String id = idPrefix+"audio-item-meta-"+cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String creator = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                String album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                Res resource = new Res(new MimeType(mimeType.substring(0, mimeType.indexOf('/')), mimeType.substring(mimeType.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);

                String durationc = (duration / (60 * 60 * 1000) % 24) + ":" + (duration / (60 * 1000) % 60) + ":" + (duration / 1000 % 60);
                resource.setDuration(durationc);
                // The artist is used both as the creator and as the Performer.
                MusicTrack item = new MusicTrack(id, parent.getId(), title, creator, album, new PersonWithRole(creator, "Performer"), resource);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                ContentTree.addNode(id, new ContentNode(id, item, data));
            } else {

                itemCounter++;
                String id = idPrefix+"audio-item-"+itemCounter;
                String name = f.getName();
                String data = f.getPath();
                long fileSize = f.length();

                Res resource = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
                MusicTrack item = new MusicTrack(id, parent.getId(), name, "unkown", "unkown", new PersonWithRole("unkown", "Performer"), resource);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                ContentTree.addNode(id, new ContentNode(id, item, data));
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (mime.toLowerCase().startsWith("image")) {

            // The image query has no artist column, so the creator is a fixed placeholder.
            String[] projection1 = {"_id", "title", "_data", "mime_type", "_size"};
            String imgPath = f.getPath();
            try { imgPath = f.getCanonicalPath(); } catch(Exception e){}
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1, "_data like ? ", new String[]{imgPath}, null);
            if (cursor != null && cursor.moveToFirst()) {

                itemCounter++;
                String id = idPrefix+"image-item-meta-"+cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                // Same MIME split and URL pattern as the video branch, with an image id.
                Res res = new Res(new MimeType(mimeType.substring(0, mimeType.indexOf('/')), mimeType.substring(mimeType.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);

                String creator = "unkown";
                ImageItem item = new ImageItem(id, parent.getId(), title, creator, res);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                ContentTree.addNode(id, new ContentNode(id, item, data));
            } else {

                itemCounter++;
                String id = idPrefix+"audio-item-"+itemCounter;
                String name = f.getName();
                String data = f.getPath();
                long fileSize = f.length();

                Res resource = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
                ImageItem item = new ImageItem(id, parent.getId(), name, "unkown", resource);
                parent.addItem(item);
                parent.setChildCount(parent.getChildCount() + 1);
                ContentTree.addNode(id, new ContentNode(id, item, data));

            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (mime.toLowerCase().startsWith("text")) {
            itemCounter++;
            String id = idPrefix+"text-item-"+itemCounter;
            String name = f.getName();
            String data = f.getPath();
            long fileSize = f.length();

            Res resource = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
            TextItem item = new TextItem(id, parent.getId(), name, "unkown", resource);
            parent.addItem(item);
            parent.setChildCount(parent.getChildCount() + 1);
            ContentTree.addNode(id, new ContentNode(id, item, data));
        } else {

            // Everything else, including the octet-stream fallback, becomes a plain object.item
            // with one resource. "application/octet-stream" splits into "application" and
            // "octet-stream".
            itemCounter++;
            String id = idPrefix+"text-item-"+itemCounter;
            String name = f.getName();
            String data = f.getPath();
            long fileSize = f.length();

            Res resource = new Res(new MimeType(mime.substring(0, mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fileSize, "http://" + serverAddress + "/" + id);
            // A plain Item constructor takes no resource, so the resource is added to its list on
            // the next line.
            Item item = new Item(id, parent.getId(), name, "unkown", new DIDLObject.Class("object.item"));
            item.getResources().addAll(Arrays.asList(resource));
            parent.addItem(item);
            parent.setChildCount(parent.getChildCount() + 1);
            ContentTree.addNode(id, new ContentNode(id, item, data));
        }
        // Returns the same parent container that was passed in, now holding the new item.
        return parent;
    }


}
