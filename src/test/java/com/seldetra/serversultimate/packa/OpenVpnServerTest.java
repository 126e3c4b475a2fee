package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Properties;

/** vpn1: Debian's openvpn client connects from a network namespace of its own, so the machine's routes stay. */
@RunWith(RobolectricTestRunner.class)
public class OpenVpnServerTest {
    /**
     * setUp, connect and tearDown all use this name, so the client runs where the veth end was
     * placed and the cleanup removes that same namespace.
     */
    static final String NS = "vpntest";
    DataSaveServers servers;

    /**
     * The child shares the test's stdin, stdout and stderr, so its output is not captured; the
     * exit status is returned so callers can assert 0 for success.
     */
    static int sh(String command) throws Exception {
        return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
    }

    /**
     * Captures standard output in the platform default charset and returns once that stream ends;
     * standard error is not read and the exit status is ignored.
     */
    static String output(String command) throws Exception {
        return new String(new ProcessBuilder("sh", "-c", command).start().getInputStream().readAllBytes());
    }

    /** A network namespace joined to this machine by a veth pair: prefix-h has subnet.1 here, prefix-c subnet.2 there. */
    static void netns(String name, String prefix, String subnet) throws Exception {
        sh("ip netns del " + name + " 2>/dev/null; ip link del " + prefix + "-h 2>/dev/null; ip netns add " + name
                + " && ip link add " + prefix + "-h type veth peer name " + prefix + "-c && ip link set " + prefix + "-c netns " + name
                + " && ip addr add " + subnet + ".1/24 dev " + prefix + "-h && ip link set " + prefix + "-h up"
                + " && ip netns exec " + name + " ip addr add " + subnet + ".2/24 dev " + prefix + "-c && ip netns exec " + name
                + " ip link set " + prefix + "-c up");
    }

    @Before
    public void setUp() throws Exception {
        Properties props = new Properties();
        // Ports 28501 and 28502 must agree with the client's --remote port and with the management
        // line that the configuration test expects.
        props.load(new StringReader("general_servertype=vpn1\ngeneral_uniqueid=vpntest\ngeneral_port1=28501\ngeneral_port2=28502\n"
                + "general_useroot=true\ngeneral_data_users=alice:2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b\n_vpn_authentication_passwordencryption_type=sha256\n"
                + "_vpn_clientcertnotneeded_enable=true\n_vpn_subnet_network=10.88.0.0\n_vpn_ipforwarding_enable=false\n"
                + "_vpn_redirectgateway_enable=false\n_vpn_compression_enable=false\n"));
        servers = Start.loadServers(props); // alice's password is stored as the sha256 of "secret"
        // Runs before each test, so each one starts from a freshly built namespace.
        netns(NS, "vpnt", "10.98.0");
    }

    @After
    public void tearDown() throws Exception {
        // The host-side link is deleted separately, with errors silenced, in case it outlives the
        // namespace.
        sh("ip netns del " + NS + "; ip link del vpnt-h 2>/dev/null");
    }

    /** Runs the client in the namespace until it connects or fails, and returns what it printed. */
    static String connect(File dataDir, String user, String password) throws Exception {
        // The credentials go into a file because --auth-user-pass reads the user name from the
        // first line and the password from the second.
        File login = File.createTempFile("login", ".txt");
        Files.writeString(login.toPath(), user + "\n" + password + "\n");
        // --ca points at the CA certificate under the app's data directory so the client can
        // verify the server; --auth-retry none makes a refused login end the client instead of
        // retrying.
        Process client = new ProcessBuilder("ip", "netns", "exec", NS, "openvpn", "--client", "--dev", "tun", "--proto", "udp",
                "--remote", "10.98.0.1", "28501", "--nobind", "--ca", dataDir + "/vpn/ca.crt", "--auth-user-pass", login.getPath(),
                "--auth-retry", "none").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(client.getInputStream()));
        StringBuilder all = new StringBuilder();
        String line;
        // The loop stops at the first of three outcomes: the tunnel is up, the login is refused,
        // or the client exits. End of output also ends it.
        while ((line = out.readLine()) != null) {
            all.append(line).append('\n');
            // On success the client is left running so that the tunnel stays up for the ping; the
            // test's finally block kills it with pkill.
            if (line.contains("Initialization Sequence Completed"))
                return all.toString();
            if (line.contains("AUTH_FAILED") || line.contains("Exiting"))
                break;
        }
        // Reached only after a failure or at end of output.
        client.destroy();
        return all.toString();
    }

    @Test
    public void vpn1ClientConnectsAndPingsTheServer() throws Exception {
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        ServerDispatcher server = new ServerDispatcher(RuntimeEnvironment.getApplication(), settings, servers);
        assertTrue(server.start());
        // An empty killCommand means the VPN process is not up yet, so the loop polls every 200 ms
        // for at most 100 tries, about 20 seconds.
        for (int i = 0; i < 100 && server.vpnServer.killCommand.isEmpty(); i++)
            Thread.sleep(200);
        // The parent of the files directory is the app's data directory, which is where connect
        // looks for vpn/ca.crt.
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent());
        try {
            String connected = connect(dataDir, "alice", "secret");
            assertTrue(connected, connected.contains("Initialization Sequence Completed"));
            assertEquals(0, sh("ip netns exec " + NS + " busybox ping -c 1 -W 5 10.88.0.1"));
            // This runs while the first client still holds its tunnel.
            assertTrue(connect(dataDir, "alice", "wrong").contains("AUTH_FAILED"));
        } finally {
            // The pattern matches the command line built by connect, which ends the client that
            // was left running after a successful login.
            sh("pkill -f 'openvpn --client --dev tun --proto udp --remote 10.98.0.1'");
            assertTrue(server.stop());
        }
        Thread.sleep(1000);
        // Binding the same UDP port throws if the server still holds it, so this line checks that
        // stop released the port; the sleep before it gives the process time to exit.
        new DatagramSocket(28501).close();
    }

    @Test
    public void configurationFollowsTheSettings() throws Exception {
        // Each setting below changes one part of createConfig's output, and the assertions then
        // look for that part.
        servers._vpn_protocol_type = "tcp";
        servers._vpn_tunnel_type = "tap";
        servers._vpn_maxclients_enable = true;
        servers._vpn_maxclients_amount = 5;
        servers._vpn_push_dns_enable = true;
        servers._vpn_push_dns_address1 = "10.88.0.1";
        // The blank second DNS address must produce no line, because the expected text has only
        // one dhcp-option push.
        servers._vpn_push_dns_address2 = " ";
        servers._vpn_redirectgateway_enable = true;
        servers._vpn_redirectgateway_local_enable = false;
        servers._vpn_redirectgateway_bypassdhcp_enable = true;
        servers._vpn_hmacfirewall_enable = true;
        servers._vpn_management_enable = true;
        servers._vpn_management_localhost_enable = false;
        String conf = new OpenVpnServer(RuntimeEnvironment.getApplication(), new DataSaveSettings(), servers).createConfig();
        assertTrue(conf, conf.startsWith("mode server\ntls-server\nproto tcp-server\ndev tap\n"));
        assertTrue(conf.contains("server 10.88.0.0 255.255.255.0\n"));
        assertTrue(conf.contains("max-clients 5\npush \"dhcp-option DNS 10.88.0.1\"\npush \"redirect-gateway def1 bypass-dhcp\"\n"));
        assertTrue(conf.contains("vpn/ta.key 0\n"));
        assertTrue(conf.contains("management 0.0.0.0 28502\n"));
        assertTrue(conf.contains("auth-user-pass-verify "));
        servers._vpn_authentication_passwordencryption_type = "none";
        servers._vpn_management_enable = false;
        // A new OpenVpnServer is built so that it reads the changed settings.
        conf = new OpenVpnServer(RuntimeEnvironment.getApplication(), new DataSaveSettings(), servers).createConfig();
        assertFalse(conf.contains("auth-user-pass-verify"));
        assertFalse(conf.contains("management"));
    }
}
