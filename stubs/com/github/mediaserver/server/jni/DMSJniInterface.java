// Stand-in for the DMSJniInterface JNI wrapper over an Android device library that can't be had: it loads no .so
// file and runs its media server through the DLNACore stand-in (the same jUPnP pieces), one server at a time.
package com.github.mediaserver.server.jni;

import com.netgear.genie.media.dlna.DLNACore;

public class DMSJniInterface {
    public static boolean isloaded = false;
    private static DLNACore server;

    public static void loadNative(String path) {
        isloaded = true;
    }

    /** Serves a folder under a friendly name; 0 on success. */
    public static synchronized int startServer(String path, String friendlyName, String uuid) {
        stopServer();
        try {
            server = new DLNACore();
            server.setProperty("FriendlyName", friendlyName);
            server.start();
            server.importFileSystemToMediaServer(path, new java.io.File(path).getName(), false);
            return 0;
        } catch (Exception e) {
            stopServer();
            return -1;
        }
    }

    public static synchronized int stopServer() {
        if (server != null)
            server.dispose();
        server = null;
        return 0;
    }
}
