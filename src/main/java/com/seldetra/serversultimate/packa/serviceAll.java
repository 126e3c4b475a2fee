/*
 * Android service that hosts ServerDispatcher instances, one per general_uniqueid. Intents arrive
 * through onStartCommand and through a receiver registered in onCreate; both go to handleIntent.
 * handleIntent checks the version, the owning package and the server type before starting,
 * stopping or restarting a dispatcher. The first intent carrying settings adopts them through
 * startService and shows the notification. A timer firing every second after 5 s stops the whole
 * service once it has been started and no dispatchers remain.
 */
package com.seldetra.serversultimate.packa;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class serviceAll extends Service {
    public ServiceNotifier notifier;
    public ArrayList<ServerDispatcher> servers = new ArrayList<ServerDispatcher>();
    public DataSaveSettings settings = new DataSaveSettings();
    public boolean started = false;
    /**
     * Matched against general_servertype of incoming server data; unlisted types are rejected in
     * handleIntent.
     */
    String[] supportedTypes = new String[]{"cvs1", "dlna1", "dlnanative1", "email1", "unison1", "vnc1", "vpn1", "ogg1", "rsync1"};
    Timer timer;
    private final IBinder binder = new LocalBinder();
    ReceiverRegistrar receiver = null;

    /**
     * Only the first matching dispatcher that is running is restarted; a match that is not running
     * gets no restart.
     */
    public void restartServer(DataSaveServers data) {
        for (ServerDispatcher runningServer : servers) {
            if (runningServer.serversData.general_uniqueid.equals(data.general_uniqueid))
                if (runningServer.isRunning()) {
                    runningServer.restart();
                    break;
                }
        }
    }

    /**
     * Any entry with the same id is stopped and removed first, so this path keeps at most one
     * dispatcher per id.
     */
    public void startServer(DataSaveServers data) {
        Iterator<ServerDispatcher> iter = servers.iterator();
        while (iter.hasNext()) {
            ServerDispatcher currentServer = iter.next();
            if (currentServer.serversData.general_uniqueid.equals(data.general_uniqueid)) {
                if (currentServer.isRunning()) {
                    currentServer.stop();
                }
                iter.remove();
            }
        }
        ServerDispatcher dispatcher = new ServerDispatcher(this, settings, data);
        dispatcher.start();
        servers.add(dispatcher);
    }

    /**
     * Matching entries are removed even when not running; if none was running, an error and a
     * "stopped" status are sent so the client sees the server as stopped.
     */
    public void stopServer(DataSaveServers data) {
        boolean isStopped = false;
        Iterator<ServerDispatcher> iter = servers.iterator();
        while (iter.hasNext()) {
            ServerDispatcher currentServer = iter.next();
            if (currentServer.serversData.general_uniqueid.equals(data.general_uniqueid)) {
                if (currentServer.isRunning()) {
                    currentServer.stop();
                    isStopped = true;
                }
                iter.remove();
            }
        }
        if (!isStopped) {
            LogBroadcaster log = new LogBroadcaster(this, settings, data, "serviceAll");
            log.logError("Error, the version was not started.", "");
            log.sendStatus("", "stopped");
        }
    }

    /**
     * Foreground state is dropped and the notification re-added only when
     * settings_showserviceicon_packa is set.
     */
    public void updateForeground() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
        if (settings != null && settings.settings_showserviceicon_packa) {
            try {
                notifier.addNotification("Servers Pack A", "Running...", false);
            } catch (Exception e) {
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();
        receiver = new ReceiverRegistrar(this);
        receiver.release();

        new PrefsStore(this);
        try {
            notifier = new ServiceNotifier(this);
        } catch (Exception e) {
        }
        try {
            notifier.newNotificationId();
        } catch (Exception e) {
        }
        servers = new ArrayList<ServerDispatcher>();

        try {
            // On API 21 and above, missing storage permissions open viewPermissions;
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
            if (Build.VERSION.SDK_INT >= 21)
                if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED || checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, viewPermissions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
        } catch (Exception | Error e) {
            /**/
        }

        timer = new Timer();
        // First run after 5000 ms, then every 1000 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                stopIfIdle();
            }
        }, 5000, 1000);

        receiver.register(new ReceiverRegistrar.IntentListener() {
            @Override
            public void onIntent(Intent intent) {
                try {
                    // Receiver intents pass 0 for flags and id; every exception and error is
                    // swallowed.
                    handleIntent(intent, 0, 0);
                } catch (Exception e) {
                } catch (Error e) {/**/
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();

        try {
            stopAllServers();
        } catch (Exception e) {
        }

        try {
            receiver.unregister();
        } catch (Exception e) {
        }

        try {
            servers.clear();
        } catch (Exception e) {
        }

        try {
            timer.cancel();
        } catch (Exception e) {
        }

        try {
            notifier.cancelAll();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 1, START_STICKY; a sticky restart with a null intent makes handleIntent throw, and
     * that is swallowed here.
     */
    public int onStartCommand(Intent intent, int flags, int id) {
        try {
            handleIntent(intent, flags, id);
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Synchronized with handleIntent so an idle check cannot run in the middle of an intent being
     * handled; nothing happens until startService has set started.
     */
    public synchronized void stopIfIdle() {
        if (settings.general_packagename_service == null)
            settings.general_packagename_service = "com.seldetra.serversultimate";
        if (started)
            if (settings != null)
                if (servers.size() == 0) {
                    stopAllServers();
                    try {
                        timer.cancel();
                    } catch (Exception e) {
                    }
                    try {
                        stopSelf();
                    } catch (Exception e) {
                    }
                }
    }

    public synchronized void handleIntent(Intent intent, int flags, int id) throws Exception {
        Bundle extras = intent.getExtras();

        String type = extras.getString("type");
        String what = extras.getString("what");
        DataSaveServers startServiceServers = (DataSaveServers) extras.getSerializable("_DataSaveServers");
        DataSaveSettings startServiceSettings = (DataSaveSettings) extras.getSerializable("_DataSaveSettings");

        // Before anything continues, check if all the data is correct, or if there are any errors.
        // check version data
        if (startServiceSettings != null && startServiceSettings._version != settings._version) {
            LogBroadcaster log = new LogBroadcaster(this, startServiceSettings, startServiceServers, "serviceAll");
            log.logError("Error, the version of the servers package and the app don't match, please update.", "");
            log.sendStatus("", "stopped");
            return;
        }
        // Only the first non-null settings are adopted; later ones serve only the package check
        // below.
        startService(startServiceSettings);
        if (started) if (startServiceSettings != null)
            if (!startServiceSettings.general_packagename.equals(settings.general_packagename)) {//already started from another app
                LogBroadcaster log = new LogBroadcaster(this, startServiceSettings, startServiceServers, "serviceAll");
                log.logError("Error, the servers package has already been started by another servers app, please close all server apps.", "");
                log.sendStatus("", "stopped");
                return;
            }
        // the notification's close action carries no server
        if (startServiceServers != null && !(Arrays.asList(supportedTypes).contains(startServiceServers.general_servertype))) {
            LogBroadcaster log = new LogBroadcaster(this, startServiceSettings, startServiceServers, "serviceAll");
            log.logError("Error, the servers package doesn't seem to support the servers type, please update.", "");
            log.sendStatus("", "stopped");
            return;
        }
        // get intent data

        if (type != null && type.equals("server") && what.equals("start"))
            startServer(startServiceServers);
        else if (type != null && type.equals("server") && what.equals("stop"))
            stopServer(startServiceServers);
        else if (type != null && type.equals("server") && what.equals("restart"))
            restartServer(startServiceServers);
        else if (type != null && type.equals("server") && what.equals("stopallexit")) {
            stopAllServers();
            stopSelf();
        }
    }

    /**
     * Clearing the list means the next timer tick after startService stops the service.
     */
    public void stopAllServers() {
        for (ServerDispatcher currentServer : servers) {
            if (currentServer.isRunning()) {
                currentServer.stop();
            }
        }
        servers.clear();
    }

    public class LocalBinder extends Binder {
    }

    public void initialize() {
        updateForeground();
    }

    /**
     * Runs at most once: started stays true for the service's lifetime, so later settings never
     * replace the adopted ones.
     */
    public void startService(DataSaveSettings _settings) {
        if (!started)
            if (_settings != null) {
                settings = _settings;
                started = true;
                initialize();
            }
    }
}
