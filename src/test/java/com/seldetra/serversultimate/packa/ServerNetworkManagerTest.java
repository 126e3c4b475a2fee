package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersAllowedIP;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class ServerNetworkManagerTest {

    static ServerNetworkManager manager(DataSaveServers servers) {
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        return new ServerNetworkManager(RuntimeEnvironment.getApplication(), settings, servers,
                new LogBroadcaster(RuntimeEnvironment.getApplication(), settings, servers, "test"));
    }

    static DataSaveServersAllowedIP rule(String ip, String action) {
        DataSaveServersAllowedIP rule = new DataSaveServersAllowedIP();
        rule.general_ip = ip;
        rule.general_allowblockip = action;
        return rule;
    }

    @Test
    public void ipRulesMatchExactCidrRangeAndWildcard() {
        ServerNetworkManager snm = manager(new DataSaveServers());
        assertTrue(snm.matchesIpRule("192.168.1.5", "192.168.1.5"));
        assertFalse(snm.matchesIpRule("192.168.1.50", "192.168.1.5"));
        assertTrue(snm.matchesIpRule("10.1.2.3", "10.0.0.0/8"));
        assertFalse(snm.matchesIpRule("11.1.2.3", "10.0.0.0/8"));
        assertTrue(snm.matchesIpRule("2001:db8:0:0:0:0:0:1", "2001:db8:0:0:0:0:0:0/32"));
        assertFalse(snm.matchesIpRule("2001:db9:0:0:0:0:0:1", "2001:db8:0:0:0:0:0:0/32"));
        assertTrue(snm.matchesIpRule("192.168.1.20", "192.168.1.10-192.168.1.30"));
        assertFalse(snm.matchesIpRule("192.168.1.31", "192.168.1.10-192.168.1.30"));
        assertTrue(snm.matchesIpRule("2001:db8:0:0:0:0:0:5", "2001:db8:0:0:0:0:0:1-2001:db8:0:0:0:0:0:9"));
        assertTrue(snm.matchesIpRule("10.4.5.6", "10.*"));
        assertFalse(snm.matchesIpRule("192.168.10.5", "10.*"));
        assertTrue(snm.matchesIpRule("192.168.192.192", "192.168.*.192"));
        assertFalse(snm.matchesIpRule("192.168.1.1920", "192.168.*.192"));
        assertTrue(snm.matchesIpRule("172.16.0.1", "10.*;172.16.0.1"));

        DataSaveServers servers = new DataSaveServers();
        snm = manager(servers);
        assertTrue(snm.isAddressAllowed("1.2.3.4"));
        servers.general_data_allowedip.add(rule("10.*", "onlyallow"));
        assertTrue(snm.isAddressAllowed("10.0.0.1"));
        assertFalse(snm.isAddressAllowed("11.0.0.1"));
        servers.general_data_allowedip.clear();
        servers.general_data_allowedip.add(rule("10.0.0.1", "block"));
        servers.general_data_allowedip.add(rule("10.0.0.2", "donothing"));
        assertFalse(snm.isAddressAllowed("10.0.0.1"));
        assertTrue(snm.isAddressAllowed("10.0.0.2"));
        assertTrue(snm.isAddressAllowed("10.0.0.3"));
    }

    @Test
    public void serverSocketsArePlainOrTls() throws Exception {
        DataSaveServers servers = new DataSaveServers();
        ServerNetworkManager snm = manager(servers);
        try (ServerSocket plain = snm.openServerSocket(0)) {
            assertFalse(plain instanceof javax.net.ssl.SSLServerSocket);
            assertTrue(plain.getLocalPort() > 0);
        }
        servers.general_ssl_enablessl = true;
        servers.general_ssl_useourcert = true;
        servers.general_bindtointerface = "lo##ipv4";
        try (final ServerSocket tls = snm.openServerSocket(0)) {
            assertTrue(tls instanceof javax.net.ssl.SSLServerSocket);
            assertEquals("127.0.0.1", tls.getInetAddress().getHostAddress());
            new Thread(() -> {
                try (Socket s = tls.accept()) {
                    new PrintStream(s.getOutputStream(), true).print("hello\r\n");
                } catch (Exception e) {
                }
            }).start();
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) {}
                public void checkServerTrusted(X509Certificate[] c, String a) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            try (SSLSocket client = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", tls.getLocalPort())) {
                assertEquals("hello", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                assertEquals("CN=localhost", ((X509Certificate) client.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
            }
        }
    }
}
