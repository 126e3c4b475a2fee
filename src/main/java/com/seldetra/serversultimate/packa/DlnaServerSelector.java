/*
 * Wraps one of two DLNA server implementations and passes running state, start, stop and restart
 * on to it. The constructor reads servers._dlna_servertype once and creates only the matching
 * server: exactly "type2" gives DlnaServer2, and anything else, null included, gives DlnaServer.
 * Every method repeats the same test, so the type must stay as it was at construction; otherwise a
 * call reaches the field that was never set.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;

import com.seldetra.serversultimate.dlnaserver.DlnaServer;
import com.seldetra.serversultimate.dlnaserver.DlnaServer2;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

public class DlnaServerSelector {

    public DataSaveServers servers;
    DlnaServer defaultServer;
    DlnaServer2 type2Server;

    public DlnaServerSelector(Context context, DataSaveSettings settings, DataSaveServers servers){
        this.servers = servers;

        // Null is checked first so equals is never called on null, and "type2" must match exactly,
        // so a value such as "type2-x86" takes the default branch.
        if (servers._dlna_servertype!=null && servers._dlna_servertype.equals("type2")) {
            type2Server = new DlnaServer2(context,settings,servers);
        }else{
            defaultServer = new DlnaServer(context,settings,servers);
        }
    }

    public boolean isRunning(){
        if (servers._dlna_servertype!=null && servers._dlna_servertype.equals("type2")) {
            return type2Server.running;
        }else{
            return defaultServer.running;
        }
    }

    public boolean restart() {
        if (servers._dlna_servertype!=null && servers._dlna_servertype.equals("type2")) {
            return type2Server.restart();
        }else{
            return defaultServer.restart();
        }
    }

    public boolean start(){
        if (servers._dlna_servertype!=null && servers._dlna_servertype.equals("type2")) {
            return type2Server.start();
        }else{
            return defaultServer.start();
        }
    }

    public boolean stop() {
        if (servers._dlna_servertype!=null && servers._dlna_servertype.equals("type2")) {
            return type2Server.stop();
        }else{
            return defaultServer.stop();
        }
    }


}
