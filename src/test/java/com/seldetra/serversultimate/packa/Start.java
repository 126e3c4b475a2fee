/*
 * Runs a session of serviceAll from the command line. main passes the file path on in a system
 * property and runs Session, or Console for the word console, through JUnit so Robolectric
 * provides the Android host, then exits with 0 only if the run passed. Session builds the settings
 * and server data with fill and loadServers, prints each broadcast, and feeds standard input lines
 * to the service as commands until it stops itself or input ends. loadServers and intent also
 * serve the tests of this package.
 */
package com.seldetra.serversultimate.packa;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;

import com.seldetra.serversultimate.emailserver.management.CUITerminal;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersAllowedIP;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersUsers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The controlling app's part, under Robolectric as the Android host: fills the settings and the server from a
 * properties file, sends serviceAll the start Intent, prints each log and status broadcast, and on standard input takes
 * restart, stop and stopallexit (the end of input stops).
 * <p>
 * Properties: field names of DataSaveServers as keys ("settings." before a DataSaveSettings field); the lists as
 * general_data_users = user:password,... ; general_data_roots = name=/path,... ; general_data_other = domain,... or
 * field=value|field=value,... (fields of DataSaveServersOther, as the rsync modules);
 * general_data_allowedip = rule=onlyallow|block|donothing,...
 * <p>
 * With "console" in place of the file it starts the email server's typed console instead.
 */
public class Start {
    public static void main(String[] args) {
        // the sandbox loads this class anew, so the file is handed on as a property
        System.setProperty("serverspack.config", args[0]);
        // runClasses returns once the run ends, with failures collected in the result, not thrown.
        org.junit.runner.Result result = JUnitCore.runClasses(args[0].equals("console") ? Console.class : Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Fills an object's public fields from the properties that name them. */
    static void fill(Object target, Properties props, String prefix) throws Exception {
        // A key counts only if it has the prefix and no further dot, so "settings.x" fills
        // settings under prefix "settings." and is skipped under prefix "". A key naming no public
        // field makes getField throw.
        for (String key : props.stringPropertyNames()) {
            if (!key.startsWith(prefix) || key.substring(prefix.length()).contains("."))
                continue;
            Field f = target.getClass().getField(key.substring(prefix.length()));
            String v = props.getProperty(key).trim();
            // Fields of other types are left unchanged; in strings a backslash-n left after
            // Properties' own escapes becomes a line break.
            if (f.getType() == int.class)
                f.setInt(target, Integer.parseInt(v));
            else if (f.getType() == boolean.class)
                f.setBoolean(target, Boolean.parseBoolean(v));
            else if (f.getType() == String.class)
                f.set(target, v.replace("\\n", "\n"));
        }
    }

    static DataSaveServers loadServers(Properties props) throws Exception {
        DataSaveServers servers = new DataSaveServers();
        // The general_data_ lists are not plain fields, so they are kept out of fill and parsed
        // below.
        Properties plain = new Properties();
        for (String key : props.stringPropertyNames())
            if (!key.startsWith("general_data_"))
                plain.setProperty(key, props.getProperty(key));
        fill(servers, plain, "");
        // Each list is comma-separated and blank entries, as from an absent key, are skipped. A
        // user entry splits at its first colon, so "u:a:b" gives user u with password a:b; an
        // entry without a colon makes substring throw.
        for (String entry : props.getProperty("general_data_users", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            DataSaveServersUsers user = new DataSaveServersUsers();
            user.general_username = entry.substring(0, entry.indexOf(':')).trim();
            user.general_password = entry.substring(entry.indexOf(':') + 1).trim();
            servers.general_data_users.add(user);
        }
        for (String entry : props.getProperty("general_data_roots", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            DataSaveServersRoots root = new DataSaveServersRoots();
            // A root splits at its first '=', so the path part may hold further '=' signs.
            root.general_docname = entry.substring(0, entry.indexOf('=')).trim();
            root.general_docroot = entry.substring(entry.indexOf('=') + 1).trim();
            servers.general_data_roots.add(root);
        }
        for (String entry : props.getProperty("general_data_other", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            DataSaveServersOther other = new DataSaveServersOther();
            Properties fields = new Properties();
            // With '=', the entry is a field list whose '|' become line breaks for
            // Properties.load, so "general_name=pub|general_readonly=true" fills those two fields;
            // without '=', the whole entry is the domain.
            fields.load(new StringReader(entry.replace('|', '\n')));
            if (entry.contains("="))
                fill(other, fields, "");
            else
                other.general_domain = entry.trim();
            servers.general_data_other.add(other);
        }
        for (String entry : props.getProperty("general_data_allowedip", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            DataSaveServersAllowedIP rule = new DataSaveServersAllowedIP();
            // Split at the last '=', so the IP part may itself contain '='; the right side is the
            // rule word.
            rule.general_ip = entry.substring(0, entry.lastIndexOf('=')).trim();
            rule.general_allowblockip = entry.substring(entry.lastIndexOf('=') + 1).trim();
            servers.general_data_allowedip.add(rule);
        }
        return servers;
    }

    static Intent intent(Context context, String what, DataSaveSettings settings, DataSaveServers servers) {
        // what carries the command, such as start, restart or stop; the settings and server data
        // travel as extras under these keys.
        return new Intent(context, serviceAll.class).putExtra("type", "server").putExtra("what", what)
                .putExtra("_DataSaveServers", servers).putExtra("_DataSaveSettings", settings);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Properties props = new Properties();
            try (FileReader in = new FileReader(System.getProperty("serverspack.config"))) {
                props.load(in);
            }
            DataSaveSettings settings = new DataSaveSettings();
            // The default package name, which a settings.general_packagename property may replace.
            settings.general_packagename = "com.seldetra.serversultimate";
            fill(settings, props, "settings.");
            DataSaveServers servers = loadServers(props);
            Application app = RuntimeEnvironment.getApplication();
            BroadcastReceiver printer = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The prefix tells which of the two actions carried the broadcast.
                    System.out.println((intent.getAction().endsWith(".status") ? "status " : "log    ")
                            + intent.getStringExtra("data_type") + ": " + intent.getStringExtra("data_message"));
                }
            };
            app.registerReceiver(printer, new IntentFilter(settings.general_packagename + ".log"));
            app.registerReceiver(printer, new IntentFilter(settings.general_packagename + ".status"));

            final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<String>();
            // Reads standard input on its own thread so the loop below never blocks on it; at end
            // of input it queues stop and then an empty line as the end marker.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line = in.readLine(); line != null; line = in.readLine())
                        commands.add(line.trim());
                } catch (Exception e) {
                }
                commands.add("stop");
                commands.add("");
            });
            // A daemon thread, so one still blocked in readLine does not keep the process alive.
            reader.setDaemon(true);
            reader.start();

            // Threads alive before the service starts; only those started later are waited for at
            // the end.
            Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
            serviceAll service = Robolectric.setupService(serviceAll.class);
            service.onStartCommand(intent(app, "start", settings, servers), 0, 1);
            System.out.println("Type restart, stop or stopallexit.");
            // Each pass runs 100 ms of the main looper so broadcasts print, then waits up to 100
            // ms for a command; empty lines are skipped, so the end marker is never sent as a
            // command.
            while (!Shadows.shadowOf(service).isStoppedBySelf()) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                String command = commands.poll(100, TimeUnit.MILLISECONDS);
                if (command == null || command.isEmpty())
                    continue;
                service.onStartCommand(intent(app, command, settings, servers), 0, 1);
                // After a stop, about two seconds of looper runs let its broadcasts print; if the
                // end marker is queued, input has ended and the loop leaves even though the
                // service has not stopped itself.
                if (command.equals("stop")) {
                    for (int i = 0; i < 20; i++) {
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                        Thread.sleep(100);
                    }
                    if (commands.contains(""))
                        break;
                }
            }
            // on a device the process outlives the service: let the servers' threads finish their cleanup first
            long end = System.currentTimeMillis() + 10000;
            // Joins each new non-daemon thread within one shared 10-second deadline;
            // HandlerThreads run a looper until quit, so they are skipped.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && !thread.isDaemon() && !(thread instanceof HandlerThread) && System.currentTimeMillis() < end)
                    thread.join(Math.max(1, end - System.currentTimeMillis()));
            // One last idle delivers any broadcasts posted during the wait.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Service stopped.");
        }
    }

    /** The email server's console, with the ports and handler counts of its Start command's default. */
    @RunWith(RobolectricTestRunner.class)
    public static class Console {
        @Test
        public void run() throws Exception {
            // join waits until the console ends, so the test, and with it main, ends only then.
            CUITerminal terminal = new CUITerminal(new EmailServerManager(1101, 2525, 100, 100));
            terminal.start();
            terminal.join();
        }
    }
}
