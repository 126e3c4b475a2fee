/*
 * Routes lifecycle calls for one configured server to the matching server class, chosen by the
 * type string in the saved server data. The constructor builds only the object whose type code
 * matches. isRunning, restart, start and stop then test the same string in the same order and
 * forward to that one field. The type string must stay unchanged after construction, since each
 * method reads it again to pick its field. An unknown type creates no server object, and every
 * method then returns false.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

public class ServerDispatcher {

    /**
     * At most one of these nine fields is set per instance: the one whose type code matches
     * general_servertype. The rest stay null.
     */
    public CvsServer cvsServer;
    public DlnaServerSelector dlnaServer;
    public DlnaServerThread dlnaNativeServer;
    public EmailServerThread emailServer;
    public OggServerThread oggServer;
    public RsyncServer rsyncServer;
    public UnisonServer unisonServer;
    public VncServer vncServer;
    public OpenVpnServer vpnServer;

    /**
     * The constructed server receives these same context, settings and server data objects.
     */
    public DataSaveSettings settings;
    public DataSaveServers serversData;
    public Context context;

    public ServerDispatcher(Context context, DataSaveSettings settings, DataSaveServers serversData) {
        this.context = context;
        this.serversData = serversData;
        this.settings = settings;

        // The match is an exact, case-sensitive String.equals. For example, "vnc1" builds a
        // VncServer, while "VNC1" matches no branch and leaves every server field null.
        if (this.serversData.general_servertype.equals("cvs1")) {
            cvsServer = new CvsServer(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("dlna1")) {
            dlnaServer = new DlnaServerSelector(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("dlnanative1")) {
            dlnaNativeServer = new DlnaServerThread(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("email1")) {
            emailServer = new EmailServerThread(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("ogg1")) {
            oggServer = new OggServerThread(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("rsync1")) {
            rsyncServer = new RsyncServer(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("unison1")) {
            unisonServer = new UnisonServer(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("vnc1")) {
            vncServer = new VncServer(context, settings, serversData);
        } else if (this.serversData.general_servertype.equals("vpn1")) {
            vpnServer = new OpenVpnServer(context, settings, serversData);
        }

    }


    /**
     * Reports the running state of the server picked by the same type test the constructor used.
     */
    public boolean isRunning() {
        if (this.serversData.general_servertype.equals("cvs1")) {
            return cvsServer.isRunning();
        } else if (this.serversData.general_servertype.equals("dlna1")) {
            return dlnaServer.isRunning();
        } else if (this.serversData.general_servertype.equals("dlnanative1")) {
            return dlnaNativeServer.isRunning();
        } else if (this.serversData.general_servertype.equals("email1")) {
            return emailServer.isRunning();
        } else if (this.serversData.general_servertype.equals("ogg1")) {
            return oggServer.isRunning();
        } else if (this.serversData.general_servertype.equals("rsync1")) {
            return rsyncServer.isRunning();
        } else if (this.serversData.general_servertype.equals("unison1")) {
            return unisonServer.isRunning();
        } else if (this.serversData.general_servertype.equals("vnc1")) {
            return vncServer.isRunning();
        } else if (this.serversData.general_servertype.equals("vpn1")) {
            return vpnServer.isRunning();
        }
        // Reached only for an unmatched type, where no server object exists to ask.
        return false;
    }

    /**
     * Forwards restart and passes its boolean through unchanged; the result comes from the server
     * class, not from this dispatcher.
     */
    public boolean restart() {
        if (this.serversData.general_servertype.equals("cvs1")) {
            return cvsServer.restart();
        } else if (this.serversData.general_servertype.equals("dlna1")) {
            return dlnaServer.restart();
        } else if (this.serversData.general_servertype.equals("dlnanative1")) {
            return dlnaNativeServer.restart();
        } else if (this.serversData.general_servertype.equals("email1")) {
            return emailServer.restart();
        } else if (this.serversData.general_servertype.equals("ogg1")) {
            return oggServer.restart();
        } else if (this.serversData.general_servertype.equals("rsync1")) {
            return rsyncServer.restart();
        } else if (this.serversData.general_servertype.equals("unison1")) {
            return unisonServer.restart();
        } else if (this.serversData.general_servertype.equals("vnc1")) {
            return vncServer.restart();
        } else if (this.serversData.general_servertype.equals("vpn1")) {
            return vpnServer.restart();
        }
        return false;
    }

    /**
     * A false return can mean either an unmatched type or a false result from the chosen server
     * itself.
     */
    public boolean start() {
        if (this.serversData.general_servertype.equals("cvs1")) {
            return cvsServer.start();
        } else if (this.serversData.general_servertype.equals("dlna1")) {
            return dlnaServer.start();
        } else if (this.serversData.general_servertype.equals("dlnanative1")) {
            return dlnaNativeServer.start();
        } else if (this.serversData.general_servertype.equals("email1")) {
            return emailServer.start();
        } else if (this.serversData.general_servertype.equals("ogg1")) {
            return oggServer.start();
        } else if (this.serversData.general_servertype.equals("rsync1")) {
            return rsyncServer.start();
        } else if (this.serversData.general_servertype.equals("unison1")) {
            return unisonServer.start();
        } else if (this.serversData.general_servertype.equals("vnc1")) {
            return vncServer.start();
        } else if (this.serversData.general_servertype.equals("vpn1")) {
            return vpnServer.start();
        }
        return false;
    }

    /**
     * Forwards stop the same way; with an unmatched type it does nothing and returns false.
     */
    public boolean stop() {
        if (this.serversData.general_servertype.equals("cvs1")) {
            return cvsServer.stop();
        } else if (this.serversData.general_servertype.equals("dlna1")) {
            return dlnaServer.stop();
        } else if (this.serversData.general_servertype.equals("dlnanative1")) {
            return dlnaNativeServer.stop();
        } else if (this.serversData.general_servertype.equals("email1")) {
            return emailServer.stop();
        } else if (this.serversData.general_servertype.equals("ogg1")) {
            return oggServer.stop();
        } else if (this.serversData.general_servertype.equals("rsync1")) {
            return rsyncServer.stop();
        } else if (this.serversData.general_servertype.equals("unison1")) {
            return unisonServer.stop();
        } else if (this.serversData.general_servertype.equals("vnc1")) {
            return vncServer.stop();
        } else if (this.serversData.general_servertype.equals("vpn1")) {
            return vpnServer.stop();
        }
        return false;
    }

}
