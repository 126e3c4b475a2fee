/*
 * Runs an OpenVPN server as a shell process on a background thread. start unpacks the binary and
 * keys when they are missing and writes server.conf, plus a users file and check script when a
 * password type is set, into a per-server temp folder. It then launches the binary through
 * runShell and applies IP forwarding, iptables, UPnP and the network manager's services, and the
 * thread idles until running turns false before undoing them. stop clears running and kills the
 * process by the PID resolvePid found, or else with killall. running, killCommand and pid are
 * shared between the caller's, server and shell threads.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;

import com.seldetra.serversultimate.library.dataserializable.DataOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersUsers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Runs an OpenVPN server from the _vpn_* settings: unpacks the binary and its keys, writes the configuration, starts
 * it through a shell and stops it by PID.
 */
public class OpenVpnServer {
    public Context context;
    String threadName = "ClassThreadVPN";
    public LogBroadcaster log;
    public ServerNetworkManager networkManager;
    /**
     * Volatile because stop clears it from another thread while the server and shell threads poll
     * it to leave their loops.
     */
    public volatile boolean running = false;
    Thread serverThread;
    public DataSaveServers servers;
    public DataSaveSettings settings;
    /**
     * execPathEscaped is the busybox prefix put before the kill and ps commands; dataPath holds
     * the binary and keys, and tempPath holds the generated files.
     */
    String execPathEscaped = "", dataPath = "", tempPath = "";
    boolean useRoot = false;
    /**
     * resolvePid sets killCommand to kill a single PID, and killall is the fallback when no PID is
     * known; stop clears it after use.
     */
    String killCommand = "", pid = "";
    Thread shellThread;
    /**
     * start replaces this with the forwarded or plain port, and resolvePid finds the process line
     * by this value.
     */
    int port = 1194;

    public OpenVpnServer(Context context, DataSaveSettings settings, DataSaveServers servers) {
        this.context = context;
        this.servers = servers;
        this.settings = settings;
        log = new LogBroadcaster(this.context, this.settings, this.servers, threadName);
        networkManager = new ServerNetworkManager(this.context, this.settings, this.servers, log);
        // The short id names the temp folder when it has at least two characters, so each server
        // gets its own folder.
        String s = servers.general_uniqueid;
        if (servers.general_uniqueid_short != null && servers.general_uniqueid_short.length() >= 2)
            s = servers.general_uniqueid_short;
        // Data defaults to a vpn folder beside the app's files folder; choosing a custom location
        // also skips unpacking in start.
        dataPath = this.context.getFilesDir().getParent() + "/vpn/";
        if (servers._vpn_dir_custom_enable)
            dataPath = new File(servers._vpn_dir_custom_location).getAbsolutePath() + "/";
        tempPath = this.context.getFilesDir().getParent() + "/vpntemp/" + s + "/";
        useRoot = servers.general_useroot;
    }

    /**
     * Stops first and logs the reason afterwards, so the error is the last thing logged.
     */
    public void stopWith(String why, String connection) {
        stop();
        log.logErrorStop(why, connection);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Joining both threads keeps the old server thread from running its teardown (forwarding,
     * iptables, UPnP) after the new start has set them up again. Always returns true.
     */
    public boolean restart() {
        log.sendStatus("Restarting server", "restarting");
        log.silent = true;
        if (running) {
            stop();
            try {
                serverThread.join();
                if (shellThread != null)
                    shellThread.join();
                Thread.sleep(200);
            } catch (Exception e) {/**/
            }
        }
        start();
        log.silent = false;
        log.sendStatus("Server restarted", "restarted");
        return true;
    }

    public boolean start() {
        log.sendStatus("Starting server", "starting");
        // Set before the thread starts so an immediate stop still ends it; the later checks of
        // running let a stop during preparation return before anything is launched.
        running = true;
        serverThread = new Thread(new Runnable() {
            public void run() {
                try {
                    log.logUpdate("Preparing.", null);
                    // When port forwarding is on and a forwarded port is set, that port is used
                    // both for the server and for matching the PID.
                    if (servers.general_ports_portforwarding && servers.general_port1_portforwarding != 0)
                        port = servers.general_port1_portforwarding;
                    else
                        port = servers.general_port1;
                    DataOther busyboxTool = networkManager.prepareBusyboxTool();
                    execPathEscaped = busyboxTool._exec_path_escaped_inclspace;
                    // Unpacks only for the default location, when the binary or the file named by
                    // the data version is missing; a custom folder must already hold the files.
                    if (!servers._vpn_dir_custom_enable && (!(new File(dataPath + "openvpn")).exists() || !(new File(dataPath + DataStatic._version_vpn)).exists())) {
                        log.logUpdate("Copying OpenVPN data.", null);
                        ArchiveUtils.restoreBackup(context, R.raw.datavpn, "vpn", DataStatic._version_vpn);
                        FileHelper.chmod(dataPath + "openvpn", "777");
                    }
                    log.logUpdate("Checking data.", null);
                    if (!(new File(dataPath + "openvpn")).exists()) {
                        stopWith("Error, OpenVPN data not found.", null);
                        return;
                    }
                    if (!running)
                        return;
                    (new File(tempPath)).mkdirs();
                    String config = tempPath + "server.conf";
                    FileHelper.writeFile(config, createConfig());
                    // Written only for a password type other than "none", which matches the auth
                    // lines that createConfig adds.
                    if (!servers._vpn_authentication_passwordencryption_type.equals("none"))
                        writeAuthentication();

                    // Both placeholders are filled in for the default and custom commands alike;
                    // e.g. port 1194 gives "--port 1194 --config <temp>/server.conf". resolvePid
                    // looks for "--port <port>", so a custom command without that text leaves the
                    // PID unknown.
                    String command = "--port %port% --config %locationconfig%";
                    if (servers._vpn_customstartcommand_enable)
                        command = servers._vpn_customstartcommand_data;
                    command = command.replace("%port%", "" + port).replace("%locationconfig%", FileHelper.escapePath(config));
                    if (!running)
                        return;
                    log.logUpdate("OpenVPN loading.", null);
                    // The shell changes into the temp folder first, so files the server writes by
                    // relative path land there.
                    runShell(new String[]{"cd " + FileHelper.escapePath(tempPath), FileHelper.escapePath(dataPath + "openvpn") + " " + command}, useRoot, "OpenVPN");
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {/**/
                    }
                    if (!running)
                        return;
                    if (servers._vpn_ipforwarding_enable)
                        setIpForwarding(true);
                    // Custom rules run only when both switches are on; removal at stop also needs
                    // the remove-on-stop switch.
                    if (servers._vpn_iptables_enable && servers._vpn_customiptables_enable)
                        networkManager.runIptablesRules(iptablesRules(false));
                    networkManager.applyUpnpMapping();
                    networkManager.startAll();
                    log.logUpdate("Loading done.", null);
                    // Idles until stop clears running; the teardown below then runs on this thread
                    // within about half a second, after stop has already sent its kill command.
                    while (running) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {/**/
                        }
                    }
                    if (servers._vpn_ipforwarding_enable && servers._vpn_ipforwarding_removeonstop_enable)
                        setIpForwarding(false);
                    if (servers._vpn_iptables_enable && servers._vpn_customiptables_enable && servers._vpn_iptables_data_removeonstop_enable)
                        networkManager.runIptablesRules(iptablesRules(true));
                    networkManager.removeUpnpMapping();
                    networkManager.stopAll();
                } catch (Exception e) {
                    stopWith("Error: " + e.getMessage(), null);
                }
            }
        });
        serverThread.start();
        // Reports started at once while preparation goes on in the thread; later failures reach
        // the log through stopWith.
        log.sendStatus("Server started", "started");
        return true;
    }

    /** The server configuration the _vpn_* settings describe. */
    String createConfig() {
        StringBuilder c = new StringBuilder();
        c.append("mode server\ntls-server\n");
        // "tcp" maps to tcp-server, and any other protocol value maps to udp.
        c.append("proto ").append(servers._vpn_protocol_type.equals("tcp") ? "tcp-server" : "udp").append("\n");
        c.append("dev ").append(servers._vpn_tunnel_type).append("\n");
        // Binding to one interface adds a local line with its host, while "all" listens on every
        // address.
        if (!servers.general_bindtointerface.equals("all"))
            c.append("local ").append(networkManager.getBindHost()).append("\n");
        // Keys and certificates are read from dataPath, while ipp.txt and the check script sit in
        // tempPath.
        c.append("ca ").append(dataPath).append("ca.crt\n");
        c.append("cert ").append(dataPath).append("server.crt\n");
        c.append("key ").append(dataPath).append("server.key\n");
        c.append("dh ").append(dataPath).append("dh.pem\n");
        c.append("server ").append(servers._vpn_subnet_network).append(" ").append(servers._vpn_subnet_subnetmask).append("\n");
        if (servers._vpn_keepalive_enable)
            c.append("keepalive ").append(servers._vpn_keepalive_pingevery).append(" ").append(servers._vpn_keepalive_downafter).append("\n");
        if (servers._vpn_maxclients_enable)
            c.append("max-clients ").append(servers._vpn_maxclients_amount).append("\n");
        if (servers._vpn_mute_enable)
            c.append("mute ").append(servers._vpn_mute_amount).append("\n");
        if (servers._vpn_push_dns_enable) {
            // Blank DNS entries are skipped, so zero, one or two push lines appear.
            for (String dns : new String[]{servers._vpn_push_dns_address1, servers._vpn_push_dns_address2})
                if (!dns.trim().equals(""))
                    c.append("push \"dhcp-option DNS ").append(dns.trim()).append("\"\n");
        }
        if (servers._vpn_push_wins_enable && !servers._vpn_push_wins_address.trim().equals(""))
            c.append("push \"dhcp-option WINS ").append(servers._vpn_push_wins_address.trim()).append("\"\n");
        // With both the local and bypass switches on, this gives push "redirect-gateway def1 local
        // bypass-dhcp".
        if (servers._vpn_redirectgateway_enable)
            c.append("push \"redirect-gateway def1").append(servers._vpn_redirectgateway_local_enable ? " local" : "")
                    .append(servers._vpn_redirectgateway_bypassdhcp_enable ? " bypass-dhcp" : "").append("\"\n");
        if (servers._vpn_clienttoclient_enable)
            c.append("client-to-client\n");
        if (servers._vpn_duplicatecn_enable)
            c.append("duplicate-cn\n");
        if (servers._vpn_compression_enable)
            c.append("comp-lzo\n");
        if (servers._vpn_reducepriv_enable)
            c.append("user nobody\ngroup nogroup\n");
        if (servers._vpn_persistent_enable)
            c.append("persist-key\npersist-tun\n");
        if (servers._vpn_hmacfirewall_enable)
            c.append("tls-auth ").append(dataPath).append("ta.key 0\n");
        if (servers._vpn_ifconfigpoolpersist_enable)
            c.append("ifconfig-pool-persist ").append(tempPath).append("ipp.txt\n");
        if (servers._vpn_clientcertnotneeded_enable)
            c.append("verify-client-cert none\n");
        if (servers._vpn_loglevel_enable)
            c.append("verb ").append(servers._vpn_loglevel_level).append("\n");
        // The management interface uses the second general port, on loopback only when the
        // localhost switch is on.
        if (servers._vpn_management_enable)
            c.append("management ").append(servers._vpn_management_localhost_enable ? "127.0.0.1" : "0.0.0.0").append(" ").append(servers.general_port2).append("\n");
        // With via-file, OpenVPN hands the script a temporary file holding the user name and
        // password on two lines, which checkpass.sh reads.
        if (!servers._vpn_authentication_passwordencryption_type.equals("none")) {
            c.append("script-security 2\n");
            c.append("auth-user-pass-verify ").append(tempPath).append("checkpass.sh via-file\n");
            c.append("username-as-common-name\n");
        }
        return c.toString();
    }

    /** The users file (name:password, in the configured encryption) and the script that checks a login against it. */
    void writeAuthentication() throws Exception {
        // A login matches only if the stored password equals what the script computes, so with a
        // hashed type the stored value must already be that digest.
        StringBuilder users = new StringBuilder();
        for (DataSaveServersUsers user : servers.general_data_users)
            users.append(user.general_username).append(":").append(user.general_password).append("\n");
        FileHelper.writeFile(tempPath + "users.txt", users.toString());
        String type = servers._vpn_authentication_passwordencryption_type;
        // The type names a checksum tool: "md5" gives "md5sum | cut -d' ' -f1", which keeps only
        // the hex digest, and "plain" passes the password through cat.
        String hash = type.equals("plain") ? "cat" : type + "sum | cut -d' ' -f1";
        // The script's exit status is the verdict: grep succeeds only when the whole line
        // user:pass appears exactly in users.txt.
        FileHelper.writeFile(tempPath + "checkpass.sh", "#!/bin/sh\n"
                + "user=$(sed -n 1p \"$1\")\n"
                + "pass=$(printf %s \"$(sed -n 2p \"$1\")\" | " + hash + ")\n"
                + "grep -qxF \"$user:$pass\" " + FileHelper.escapePath(tempPath + "users.txt") + "\n");
        // Made executable so the server can run it as its verify script.
        FileHelper.chmod(tempPath + "checkpass.sh", "755");
    }

    /** The custom iptables lines, with their network and interface put in; for the removal, their deleting form. */
    ArrayList<String> iptablesRules(boolean remove) {
        // Without a bound interface the rules use wlan0; a bound value is split on "##" and its
        // first part is taken as the name.
        String iface = "wlan0";
        if (!servers.general_bindtointerface.equals("all"))
            iface = servers.general_bindtointerface.split("##")[0];
        ArrayList<String> rules = new ArrayList<String>();
        for (String line : servers._vpn_customiptables_data_start.split("\n")) {
            line = line.trim().replace("%network%", servers._vpn_subnet_network).replace("%interfacename%", iface);
            // For removal, only lines holding "-A " are kept and turned into deletes, e.g. "-A
            // FORWARD -s %network% -j ACCEPT" becomes "-D FORWARD -s <network> -j ACCEPT".
            if (line.equals("") || (remove && !line.contains("-A ")))
                continue;
            rules.add(remove ? line.replace("-A ", "-D ") : line);
        }
        return rules;
    }

    void setIpForwarding(boolean enable) {
        // Passes true for root regardless of useRoot, as writing under /proc/sys needs it; a null
        // result, an error or a nonzero exit is logged as a failure.
        ShellProcess sp = ShellProcess.runCommands(new String[]{"echo " + (enable ? 1 : 0) + " > /proc/sys/net/ipv4/ip_forward"}, true, true);
        if (sp == null || sp.error != null || sp.exitCode != 0)
            log.logError("IP forwarding error: \"" + (sp == null ? "" : sp.output) + "\"", "");
        else
            log.logUpdate("IP forwarding " + (enable ? "enabled." : "disabled."), "");
    }

    public boolean stop() {
        log.sendStatus("Stopping server", "stopping");
        running = false;
        // An empty killCommand may mean the shell thread has not reached resolvePid yet, so this
        // waits once briefly and then falls back to killall, which ends every openvpn process.
        if (killCommand.equals("")) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {/**/
            }
            if (killCommand.equals(""))
                killCommand = "killall openvpn";
        }
        try {
            // The busybox prefix goes before the command, e.g. "<busybox> killall openvpn"; a
            // failure here is only logged.
            ShellProcess starter = ShellProcess.runCommands(new String[]{execPathEscaped + killCommand}, useRoot, true);
            if (starter.error != null || starter.exitCode != 0)
                log.logError("Quit command error: \"" + starter.error + "\" - Exit code: " + starter.exitCode + " - Returned: \"" + starter.output + "\"", "");
            else
                log.logUpdate("Quit command ok, returned: \"" + starter.output + "\"", "");
        } catch (Exception e) {/**/
        }
        // Cleared so that the next start resolves a PID of its own.
        killCommand = "";
        if (servers._vpn_deletetempfilesafterstop_enable)
            FileHelper.deleteTree(new File(tempPath), false);
        log.sendStatus("Server stopped", "stopped");
        return true;
    }

    public void runShell(final String[] cmd, final boolean asRoot, final String name) throws Exception {
        shellThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The commands go in on stdin followed by exit, so the shell ends once the
                    // server command returns.
                    String[] shell = asRoot ? new String[]{"su", "-c", "sh"} : new String[]{"sh"};
                    log.logUpdate("Starting " + name + " server" + (asRoot ? " as root." : "."), null);
                    // stderr is merged into stdout so the server's error lines reach the loop
                    // below.
                    Process shellProc = new ProcessBuilder().command(shell).redirectErrorStream(true).start();
                    DataOutputStream out = new DataOutputStream(shellProc.getOutputStream());
                    for (String dataTmp : cmd)
                        out.writeBytes(dataTmp + "\n");
                    out.writeBytes("exit\n");
                    out.flush();
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {/**/
                    }
                    // The process list is searched half a second after launch; when no PID is
                    // found, stop falls back to killall.
                    if (!resolvePid()) {
                        killCommand = "killall openvpn";
                        log.logError("Couldn't get process PID. This will only give problems if multiple servers of this type are running.", "");
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(shellProc.getInputStream()));
                    // ready() is polled so the loop notices running turning false instead of
                    // blocking in readLine; a fatal-error or options-error line stops the server
                    // with that line as the reason.
                    while (running) {
                        if (in.ready()) {
                            String line = in.readLine();
                            if (line != null && !line.trim().equals("")) {
                                if (line.contains("Exiting due to fatal error") || line.contains("Options error")) {
                                    stopWith(line, null);
                                    return;
                                } else
                                    log.logUpdate(line, null);
                            }
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {/**/
                            }
                        }
                    }
                } catch (Exception e) {
                    stopWith("Error " + name + ": " + e.getMessage(), null);
                }
            }
        });
        shellThread.start();
    }

    /** Finds the server's PID through busybox ps: the PID column of the openvpn line with this port. */
    public boolean resolvePid() {
        try {
            // The "[o]penvpn" pattern keeps the grep process out of its own results, since its
            // command line does not contain "openvpn" literally.
            ShellProcess ps = ShellProcess.runCommands(new String[]{execPathEscaped + "ps | " + execPathEscaped + "grep \"[o]penvpn\""}, useRoot, true);
            if (ps == null || ps.error != null || ps.exitCode != 0 || ps.output == null || ps.output.trim().equals(""))
                return false;
            for (String line : ps.output.split("\n")) {
                StringTokenizer tokens = new StringTokenizer(line, " ", false);
                // The first token of a busybox ps line is the PID, e.g. "1234 root 0:00 openvpn
                // --port 1194 ..." gives "kill 1234". A non-numeric token makes parseInt throw,
                // which is logged and returns false.
                if (tokens.hasMoreTokens() && line.contains("--port " + port)) {
                    pid = tokens.nextToken();
                    killCommand = "kill " + Integer.parseInt(pid);
                    log.logUpdate("Got PID '" + pid + "'", "");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            log.logError("Error getting PID: " + e.getMessage(), "");
            return false;
        }
    }
}
