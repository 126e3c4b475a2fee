// Stand-in for the DLNACore JNI wrapper over an Android device library that can't be had: it loads no .so file and
// hands the work on to the jUPnP media server pieces (the MediaServer device, the content directory filled by
// MediaLibrary, files served by the content servlet over Jetty 8).
package com.netgear.genie.media.dlna;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.support.model.container.Container;
import org.jupnp.model.meta.LocalDevice;

import com.vaguehope.dlnatoad.dlnaserver.ContentServlet;
import com.vaguehope.dlnatoad.dlnaserver.ContentDirectory;
import com.vaguehope.dlnatoad.dlnaserver.MediaServer;

import media.dlna.server.library.MediaLibrary;

public class DLNACore {
    public static boolean isloaded = false;

    private String friendlyName = "MediaServer";
    private final ContentDirectory contentDirectory = new ContentDirectory(null);
    private UpnpService upnpService;
    private Server httpServer;
    private LocalDevice device;

    /** Marks the library loaded; the stand-in loads nothing. */
    public static void loadNative(String path) {
        isloaded = true;
    }

    public void setProperty(String name, String value) {
        if ("FriendlyName".equals(name))
            friendlyName = value;
    }

    /** Function 1, the media server, is the only one this stand-in has; it is always on. */
    public void enableFunction(int function, boolean enable) {
    }

    public synchronized void start() throws Exception {
        stop();
        httpServer = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setPort(0);
        httpServer.addConnector(connector);
        ServletContextHandler root = new ServletContextHandler();
        root.addServlet(new ServletHolder(new ContentServlet(contentDirectory)), "/");
        httpServer.setHandler(root);
        httpServer.start();
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        device = new MediaServer(friendlyName, contentDirectory).getDevice();
        upnpService.getRegistry().addDevice(device);
    }

    public String getMediaServerUuid() {
        return device == null ? "" : device.getIdentity().getUdn().getIdentifierString();
    }

    /** Adds a folder's files to the media server, served under this machine's address. */
    public synchronized void importFileSystemToMediaServer(String path, String name, boolean recursiveOnly) throws Exception {
        int port = httpServer.getConnectors()[0].getLocalPort();
        new MediaLibrary(Collections.singletonList(new File(path)), contentDirectory, "http://" + localAddress() + ":" + port).load();
        // the folder it added carries the given title
        List<?> top = contentDirectory.getRoot().getContainer().getContainers();
        if (new File(path).isDirectory())
            ((Container) top.get(top.size() - 1)).setTitle(name);
    }

    private static String localAddress() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            if (ni.isUp() && !ni.isLoopback())
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (address instanceof Inet4Address)
                        return address.getHostAddress();
        return "127.0.0.1";
    }

    public synchronized void stop() {
        try {
            if (upnpService != null)
                upnpService.shutdown();
        } catch (Exception e) {
        }
        try {
            if (httpServer != null)
                httpServer.stop();
        } catch (Exception e) {
        }
        upnpService = null;
        httpServer = null;
        device = null;
        contentDirectory.clear();
    }

    public void dispose() {
        stop();
    }
}
