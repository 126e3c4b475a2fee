/*
 * Drives serviceAll under Robolectric the way the controlling app does. Each command is an Intent
 * built by Start.intent and passed straight to onStartCommand, and the log and status broadcasts
 * the service sends back are collected in received as "type: message" strings. setUp prepares one
 * ogg1 server on port 28101, and whether a server runs is judged from outside by opening a TCP
 * connection to its port. The static helpers listening, threadOf and restartsEndTheOldThread are
 * also used by ShellServersTest.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * JUnit makes a new instance for each test method, so these fields, received above all, start
     * fresh in every test before setUp fills them.
     */
    Application app = RuntimeEnvironment.getApplication();
    DataSaveSettings settings = new DataSaveSettings();
    DataSaveServers servers = new DataSaveServers();
    List<String> received = new ArrayList<String>();
    serviceAll service;

    @Before
    public void setUp() {
        settings.general_packagename = "com.seldetra.serversultimate";
        servers.general_servertype = "ogg1";
        servers.general_uniqueid = "servicetest";
        servers.general_port1 = 28101;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("data_type") + ": " + intent.getStringExtra("data_message"));
            }
        };
        // One receiver serves three filters with different actions, so any broadcast matches only
        // one of them and is added once.
        app.registerReceiver(receiver, new IntentFilter(settings.general_packagename + ".log"));
        app.registerReceiver(receiver, new IntentFilter(settings.general_packagename + ".status"));
        // org.other.app is the package name the second app uses in serviceRefusesWhatItCantServe,
        // so the refusal sent to it is recorded here too.
        app.registerReceiver(receiver, new IntentFilter("org.other.app.log"));
        // setupService builds the service and runs its onCreate; no command reaches it until send.
        service = Robolectric.setupService(serviceAll.class);
    }

    /**
     * Delivers one command on the calling thread, then gives the server's threads half a second
     * and runs the main looper's queued work, so broadcasts posted from those threads are in
     * received before the caller asserts.
     */
    void send(String what, DataSaveSettings s, DataSaveServers d) throws Exception {
        // Flags 0 and start id 1; the id is not checked by these tests.
        service.onStartCommand(Start.intent(app, what, s, d), 0, 1);
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only if a TCP connect to the loopback port succeeds; a refused connection or any other
     * exception counts as not listening, and the socket is closed at once.
     */
    static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A server's thread, from the field that holds it. */
    static Thread threadOf(Object server, String field) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there; setAccessible lets a private field be read.
        java.lang.reflect.Field thread = server.getClass().getDeclaredField(field);
        thread.setAccessible(true);
        return (Thread) thread.get(server);
    }

    /** Restarts twice through the dispatcher; each restart ends the server's old thread. */
    static void restartsEndTheOldThread(ServerDispatcher dispatcher, Object server, String field) throws Exception {
        for (int i = 0; i < 2; i++) {
            // Read anew each round, because restart puts a new thread in the field.
            Thread old = threadOf(server, field);
            assertTrue(dispatcher.restart());
            // join waits at most a second; the assertion then fails if the old thread still runs.
            old.join(1000);
            assertFalse(old.isAlive());
        }
    }

    @Test
    public void serviceStartsRestartsAndStopsAServer() throws Exception {
        send("start", settings, servers);
        assertTrue(received.contains("started: Server started"));
        assertTrue(listening(28101));
        // The foreground notification's first action is the close button, and its content
        // PendingIntent must be immutable.
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.close), notification.actions[0].title.toString());
        assertTrue(Shadows.shadowOf(notification.contentIntent).isImmutable());

        // each restart ends the old server thread
        for (int i = 0; i < 3; i++) {
            // servers.get(0) is the one server started above; its thread is taken before the
            // restart replaces it.
            Thread old = service.servers.get(0).oggServer.serverThread;
            send("restart", settings, servers);
            old.join(1000);
            assertFalse(old.isAlive());
        }
        assertTrue(received.contains("restarted: Server restarted"));
        assertTrue(listening(28101));

        send("stop", settings, servers);
        assertTrue(received.contains("stopped: Server stopped"));
        assertFalse(listening(28101));

        // Starting again after stop shows the port can be bound anew; the notification read
        // earlier still supplies the close action below.
        send("start", settings, servers);
        assertTrue(listening(28101));
        // the notification's close action carries only type and what
        Intent close = Shadows.shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // Just the type and what extras, with no settings or server data, yet the service must
        // stop on it and then stop itself.
        assertEquals(2, close.getExtras().size());
        service.onStartCommand(close, 0, 2);
        Thread.sleep(500);
        assertFalse(listening(28101));
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceRefusesWhatItCantServe() throws Exception {
        DataSaveSettings old = new DataSaveSettings();
        // A version one above the service's own makes the check fail with the mismatch error.
        old._version = settings._version + 1;
        old.general_packagename = settings.general_packagename;
        send("start", old, servers);
        assertTrue(received.contains("error: Error, the version of the servers package and the app don't match, please update."));

        DataSaveServers unknown = new DataSaveServers();
        unknown.general_servertype = "ftp1";
        send("start", settings, unknown);
        assertTrue(received.contains("error: Error, the servers package doesn't seem to support the servers type, please update."));

        // With this package's server running, a start from another package name is refused and its
        // port 28102 stays closed.
        send("start", settings, servers);
        DataSaveSettings other = new DataSaveSettings();
        other.general_packagename = "org.other.app";
        DataSaveServers second = new DataSaveServers();
        second.general_servertype = "ogg1";
        second.general_uniqueid = "second";
        second.general_port1 = 28102;
        send("start", other, second);
        assertTrue(received.contains("error: Error, the servers package has already been started by another servers app, please close all server apps."));
        assertFalse(listening(28102));

        send("stop", settings, servers);
        // The second stop finds nothing running and is answered with an error.
        send("stop", settings, servers);
        assertTrue(received.contains("error: Error, the version was not started."));
    }

    @Test
    public void messagesSentBackToBackArriveEachInOrder() {
        // sendStatus yields two broadcasts, an update with the message and then the status itself,
        // so three entries arrive, in send order.
        LogBroadcaster log = new LogBroadcaster(app, settings, servers, "test");
        log.logUpdate("first", null);
        log.sendStatus("second", "started");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("update: first", "update: second", "started: second"), received);
    }

    @Test
    public void viewStartedServerAndActionBroadcastsReachTheService() throws Exception {
        // The activity forwards its launching Intent to serviceAll; Robolectric only records
        // started services, so the Intent is passed to onStartCommand by hand.
        Robolectric.buildActivity(viewStartedServer.class, Start.intent(app, "start", settings, servers)).create();
        Intent forwarded = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(serviceAll.class.getName(), forwarded.getComponent().getClassName());
        service.onStartCommand(forwarded, 0, 1);
        Thread.sleep(500);
        assertTrue(listening(28101));

        // The stop extras go as a broadcast on the package's .action action instead of through
        // onStartCommand; idling the looper delivers it to the running service.
        app.sendBroadcast(new Intent(app.getString(R.string.package_name) + ".action").putExtras(Start.intent(app, "stop", settings, servers)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertFalse(listening(28101));
        assertTrue(received.contains("stopped: Server stopped"));
    }
}
