/*
 * Tests ServerNetworkManager against real sockets, system tools and small servers that run inside
 * the test. The two manager helpers build one from a DataSaveServers and a DataSaveSettings, with
 * the package name set and a LogBroadcaster tagged test. The tests then change fields on the same
 * DataSaveServers object and expect the manager to read the new values on its next call. The cases
 * cover IP rule matching and allow or block decisions, plain and TLS server sockets, the actions a
 * matching rule triggers, iptables NAT forwarding, UPnP mappings on the Gateway class, and
 * multicast DNS with Wi-Fi, multicast and wake locks.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersAllowedIP;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class ServerNetworkManagerTest {

    /**
     * Uses a fresh DataSaveSettings; tests that must change settings later use the two-argument
     * form and keep their own reference to them.
     */
    static ServerNetworkManager manager(DataSaveServers servers) {
        return manager(servers, new DataSaveSettings());
    }

    static ServerNetworkManager manager(DataSaveServers servers, DataSaveSettings settings) {
        // This overwrites any package name the caller set, so every manager built here runs under
        // the same package.
        settings.general_packagename = "com.seldetra.serversultimate";
        return new ServerNetworkManager(RuntimeEnvironment.getApplication(), settings, servers,
                new LogBroadcaster(RuntimeEnvironment.getApplication(), settings, servers, "test"));
    }

    /**
     * Builds one allowed-IP entry. The action is one of the strings these tests use: onlyallow,
     * block or donothing. The Ogg server test also uses it to block 127.0.0.1.
     */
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
        // A rule string with several entries separated by ; matches if any one of them matches.
        assertTrue(snm.matchesIpRule("172.16.0.1", "10.*;172.16.0.1"));

        DataSaveServers servers = new DataSaveServers();
        snm = manager(servers);
        // With no rules at all, every address is allowed.
        assertTrue(snm.isAddressAllowed("1.2.3.4"));
        // An onlyallow rule turns the list into an allow list, so addresses it does not match are
        // refused.
        servers.general_data_allowedip.add(rule("10.*", "onlyallow"));
        assertTrue(snm.isAddressAllowed("10.0.0.1"));
        assertFalse(snm.isAddressAllowed("11.0.0.1"));
        servers.general_data_allowedip.clear();
        // A block rule refuses its matches, a donothing rule leaves its match allowed, and an
        // address that no rule matches stays allowed when there is no onlyallow rule.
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
        // Port 0 asks the system for any free port, which getLocalPort then reports.
        try (ServerSocket plain = snm.openServerSocket(0)) {
            assertFalse(plain instanceof javax.net.ssl.SSLServerSocket);
            assertTrue(plain.getLocalPort() > 0);
        }
        servers.general_ssl_enablessl = true;
        // useourcert selects the project's own certificate, whose subject is checked after the
        // handshake; the lo##ipv4 binding must give the loopback IPv4 address.
        servers.general_ssl_useourcert = true;
        servers.general_bindtointerface = "lo##ipv4";
        try (final ServerSocket tls = snm.openServerSocket(0)) {
            assertTrue(tls instanceof javax.net.ssl.SSLServerSocket);
            assertEquals("127.0.0.1", tls.getInetAddress().getHostAddress());
            // accept runs on another thread because it blocks until the client below connects. Its
            // errors are ignored, since the client's readLine assertion fails anyway if nothing is
            // sent.
            new Thread(() -> {
                try (Socket s = tls.accept()) {
                    new PrintStream(s.getOutputStream(), true).print("hello\r\n");
                } catch (Exception e) {
                }
            }).start();
            // The client trusts any certificate, so the handshake succeeds with the self-signed
            // one and the peer's subject can be read from the session.
            try (SSLSocket client = (SSLSocket) trustingAll().getSocketFactory().createSocket("127.0.0.1", tls.getLocalPort())) {
                assertEquals("hello", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                assertEquals("CN=localhost", ((X509Certificate) client.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
            }
        }
        // a keystore that can't be read gives no socket, not a plain one
        servers.general_ssl_useourcert = false;
        // With the project certificate off, a missing keystore must make openServerSocket throw
        // FileNotFoundException; if a socket is returned instead, the try body fails the test.
        servers.general_ssl_keystorefile = "/nonexistent.bks";
        try (ServerSocket none = snm.openServerSocket(0)) {
            throw new AssertionError("served without TLS: " + none);
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    /** A TLS context that trusts the project's own self-signed certificate, as the tests' clients do. */
    static SSLContext trustingAll() throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Every check returns without looking at the chain, so any server certificate is accepted.
        // The null arguments to init leave key managers and randomness to the installed providers.
        ctx.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        return ctx;
    }

    @Test
    public void aMatchingConnectionIsNotifiedToastedVibratedAndMailed() throws Exception {
        DataSaveServers servers = new DataSaveServers();
        servers.general_ssl_useourcert = true;
        DataSaveSettings settings = new DataSaveSettings();
        ServerNetworkManager snm = manager(servers, settings);
        StringBuilder smtp = new StringBuilder();
        // The mail server uses the manager's own TLS context, so the mail connection is TLS from
        // its first byte.
        SSLServerSocket mailServer = (SSLServerSocket) snm.createSslContext().getServerSocketFactory().createServerSocket(0);
        // A minimal SMTP server. It greets with 220, answers DATA with 354, answers the line
        // holding only a dot with 250, answers QUIT with 221, and answers every other command with
        // 250. It records every line it reads.
        Thread server = new Thread(() -> {
            try (Socket s = mailServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintStream out = new PrintStream(s.getOutputStream(), true);
                out.print("220 test\r\n");
                boolean data = false;
                for (String line; (line = in.readLine()) != null; ) {
                    smtp.append(line).append('\n');
                    if (data) {
                        data = !line.equals(".");
                        if (!data)
                            out.print("250 queued\r\n");
                    } else if (line.startsWith("DATA")) {
                        data = true;
                        out.print("354 go on\r\n");
                    } else if (line.startsWith("QUIT")) {
                        out.print("221 bye\r\n");
                        break;
                    } else
                        out.print("250 ok\r\n");
                }
            } catch (Exception e) {
            }
        });
        server.start();
        // Replacing the JVM-wide default context lets the mail connection accept the self-signed
        // certificate; the change stays in force for later code in the same JVM.
        SSLContext.setDefault(trustingAll());
        settings.settings_email_enable = true;
        settings.settings_email_host = "127.0.0.1";
        settings.settings_email_port = mailServer.getLocalPort();
        settings.settings_email_username = "servers@example.org";
        // donothing keeps the address allowed, while the rule's flags still trigger the email,
        // notification, vibration and toast for a match.
        DataSaveServersAllowedIP rule = rule("127.0.0.1", "donothing");
        rule.general_emailconnip = true;
        rule.general_emailconnip_data = "admin@example.org";
        rule.general_notifconnip = rule.general_vibrconnip = rule.general_toastconnip = true;
        servers.general_name = "Watched";
        servers.general_data_allowedip.add(rule);

        // as a server's accept thread asks, which has no Looper
        boolean[] allowed = new boolean[1];
        // The check runs on a plain thread with no Looper. The toast, vibration and notification
        // are asserted only after the main looper is idled, which runs any work posted to it.
        Thread accept = new Thread(() -> allowed[0] = snm.isAddressAllowed("127.0.0.1"));
        accept.start();
        accept.join();
        assertTrue(allowed[0]);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds for the mail exchange to reach QUIT or for the connection to
        // close.
        server.join(5000);
        assertTrue(smtp.toString(), smtp.toString().contains("RCPT TO:<admin@example.org>"));
        // The mail text says has connected and the toast says connected; both use the server's
        // general_name.
        assertTrue(smtp.toString().contains("127.0.0.1 has connected to Watched..."));
        assertEquals("127.0.0.1 connected to Watched...", ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The single matching connection must give exactly one notification.
        assertEquals(1, Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        mailServer.close();
    }

    @Test
    public void portForwardingAddsNatRulesThatForwardAndRemovesThem() throws Exception {
        DataSaveServers servers = new DataSaveServers();
        servers.general_servertype = "test";
        servers.general_uniqueid = "forwarding";
        // The test listens on 28601, and forwarding should send external TCP port 28611 to it.
        servers.general_ports_portforwarding = true;
        servers.general_port1 = 28601;
        servers.general_port1_portforwarding = 28611;
        servers.general_port1_type = "tcp";
        ServerNetworkManager snm = manager(servers);
        // The NAT table is saved first so that removal can be checked by comparing the whole text;
        // any rule left behind makes the two differ.
        String before = OpenVpnServerTest.output("iptables -t nat -S");
        // The connection has to come from another namespace so it arrives from outside and passes
        // PREROUTING, where the DNAT rule sits; a locally started connection would not pass there.
        OpenVpnServerTest.netns("fwtest", "fwt", "10.97.0");
        // The listener is bound before forwarding is applied, so the redirected connection has
        // somewhere to land.
        try (ServerSocket listener = new ServerSocket(28601)) {
            snm.applyPortForwarding();
            // The rule has no address before the colon, so only the port is rewritten, from 28611
            // to 28601.
            assertTrue(OpenVpnServerTest.output("iptables -t nat -S").contains("-A PREROUTING -p tcp -m tcp --dport 28611 -j DNAT --to-destination :28601"));
            // The trailing & runs the client in the background, so sh returns at once and accept
            // below can take the connection; nc gives up after 2 seconds.
            OpenVpnServerTest.sh("ip netns exec fwtest sh -c 'echo forwarded | busybox nc -w 2 10.97.0.1 28611' &");
            try (Socket s = listener.accept()) {
                assertEquals("forwarded", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
            snm.removePortForwarding();
            assertEquals(before, OpenVpnServerTest.output("iptables -t nat -S"));
        } finally {
            // This runs whatever the outcome, so the namespace and its host link are removed even
            // when an assertion fails.
            OpenVpnServerTest.sh("ip netns del fwtest; ip link del fwt-h");
        }
    }

    /** An Internet Gateway Device on this machine: answers SSDP searches and its WAN IP connection's SOAP actions. */
    static class Gateway implements AutoCloseable {
        /**
         * Keys have the form PROTOCOL:externalPort, such as TCP:28701, and values have the form
         * client:internalPort. A concurrent map is used because the HTTP server's thread writes it
         * while the test thread reads it.
         */
        final Map<String, String> mappings = new ConcurrentHashMap<>();
        /**
         * Port 0 picks a free port; the SSDP reply passes it on in the description URL.
         */
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        /**
         * Binds the SSDP port 1900, so the test fails to start if another process already holds
         * that port.
         */
        final MulticastSocket ssdp = new MulticastSocket(1900);

        Gateway() throws Exception {
            // The description is sent as is, not inside a SOAP envelope; reply recognises it by
            // its leading <root. It lists one WANIPConnection service with /ctl as its control
            // URL.
            http.createContext("/desc.xml", ex -> reply(ex, 200, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<modelName>Test gateway</modelName><modelNumber>7</modelNumber><serviceList><service><serviceType>"
                    + "urn:schemas-upnp-org:service:WANIPConnection:1</serviceType><controlURL>/ctl</controlURL></service></serviceList></device></root>"));
            http.createContext("/ctl", ex -> {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Keeps the part of the SOAPAction header after the # and strips the quotes.
                String action = ex.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*#|\"", "");
                // The key is built before the action is known; when the body has no protocol or
                // port the key is just ":", which matches no mapping.
                String key = value(body, "NewProtocol") + ":" + value(body, "NewExternalPort"), mapped = mappings.get(key);
                // GetStatusInfo always reports Connected. AddPortMapping stores or overwrites its
                // key. Any other action on a key with no mapping gets error 714. DeletePortMapping
                // removes an existing mapping, and any remaining action returns the mapping's
                // internal port and client.
                if (action.equals("GetStatusInfo"))
                    reply(ex, 200, "<NewConnectionStatus>Connected</NewConnectionStatus>");
                else if (action.equals("AddPortMapping")) {
                    mappings.put(key, value(body, "NewInternalClient") + ":" + value(body, "NewInternalPort"));
                    reply(ex, 200, "");
                } else if (mapped == null)
                    reply(ex, 500, "<errorCode>714</errorCode>");
                else if (action.equals("DeletePortMapping")) {
                    mappings.remove(key);
                    reply(ex, 200, "");
                } else
                    reply(ex, 200, "<NewInternalPort>" + mapped.split(":")[1] + "</NewInternalPort><NewInternalClient>"
                            + mapped.split(":")[0] + "</NewInternalClient><NewPortMappingDescription>d</NewPortMappingDescription>");
            });
            http.start();
            // Joining the SSDP multicast group lets searches sent to it arrive on this socket.
            ssdp.joinGroup(InetAddress.getByName("239.255.255.250"));
            // Answers on its own thread until close makes receive throw, which ends the loop
            // without a report.
            new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket in = new DatagramPacket(new byte[1536], 1536);
                        ssdp.receive(in);
                        // Only searches that mention InternetGatewayDevice are answered; all other
                        // SSDP traffic is ignored.
                        if (!new String(in.getData(), 0, in.getLength()).contains("InternetGatewayDevice"))
                            continue;
                        byte[] out = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\nLOCATION: http://127.0.0.1:"
                                + http.getAddress().getPort() + "/desc.xml\r\n\r\n").getBytes();
                        // The reply goes by unicast to the searcher's address and port, and its
                        // LOCATION points at /desc.xml on the HTTP server.
                        ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                }
            }).start();
        }

        static String value(String xml, String tag) {
            // Takes the first <tag>text</tag> that has no nested element. A missing tag gives an
            // empty string, so key parts are empty rather than null.
            Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
            return m.find() ? m.group(1) : "";
        }

        static void reply(HttpExchange ex, int code, String values) throws java.io.IOException {
            byte[] body = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<u:Response xmlns:u=\"urn:schemas-upnp-org:service:WANIPConnection:1\">" + values + "</u:Response></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            // Only the device description is sent bare; every other reply, including the 500 error
            // body, is wrapped in a SOAP envelope.
            if (values.startsWith("<root"))
                body = values.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        }

        /**
         * Closing the multicast socket also ends the SSDP thread blocked in receive.
         */
        public void close() {
            http.stop(0);
            ssdp.close();
        }
    }

    @Test
    public void upnpMappingsAreAddedOnTheGatewayUnlessTakenAndRemoved() throws Exception {
        DataSaveServers servers = new DataSaveServers();
        servers.general_upnp_enable = true;
        servers.general_port1 = 28701;
        servers.general_port1_type = "tcp";
        // Port2 has no type set, and the assertions below expect it to be mapped as UDP.
        servers.general_port2 = 28702;
        ServerNetworkManager snm = manager(servers);
        try (Gateway gateway = new Gateway()) {
            snm.applyUpnpMapping();
            // The TCP mapping must point at internal port 28701.
            assertTrue(gateway.mappings.get("TCP:28701").endsWith(":28701"));
            assertTrue(gateway.mappings.containsKey("UDP:28702"));
            snm.removeUpnpMapping();
            assertTrue(gateway.mappings.isEmpty());

            // Another client already holds UDP:28702. With overwriting off, the gateway must end
            // with only that one entry, so no TCP:28701 mapping may be added either.
            gateway.mappings.put("UDP:28702", "192.0.2.99:28702");
            servers.general_upnp_overwriteexistingmappings = false;
            snm.applyUpnpMapping();
            assertEquals(1, gateway.mappings.size());
        }
    }

    @Test
    public void startAllAnnouncesOverMulticastDnsAndHoldsTheLocksUntilStopAll() throws Exception {
        DataSaveServers servers = new DataSaveServers();
        servers.general_name = "Announced";
        servers.general_port1 = 28801;
        servers.general_multicastdns_enable = true;
        // Each type in the ;-separated list is announced under the same name and port.
        servers.general_multicastdns_type = "_http._tcp.local.;_ftp._tcp.local.";
        servers.general_wifilock_enable = servers.general_multicastlock_enable = servers.general_partialwakelock_enable = true;
        ServerNetworkManager snm = manager(servers);
        snm.startAll();
        // The browser binds to the manager's own address, so it queries on the interface where the
        // services were announced.
        try (JmDNS browser = JmDNS.create(snm.getBindAddress())) {
            for (String type : new String[]{"_http._tcp.local.", "_ftp._tcp.local."}) {
                // list waits up to 6 seconds for answers, and exactly one instance of each type is
                // expected.
                ServiceInfo[] found = browser.list(type, 6000);
                assertEquals(1, found.length);
                assertEquals("Announced", found[0].getName());
                assertEquals(28801, found[0].getPort());
            }
            assertTrue(snm.wifiLock.isHeld() && snm.multicastLock.isHeld() && snm.wakeLock.isHeld());
            snm.stopAll();
            // After stopAll the multicast lock must be dropped to null, while the Wi-Fi and wake
            // locks may be either null or released.
            assertTrue(snm.wifiLock == null || !snm.wifiLock.isHeld());
            assertTrue(snm.multicastLock == null && (snm.wakeLock == null || !snm.wakeLock.isHeld()));
        }
    }
}
