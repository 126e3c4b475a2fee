package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class OggServerTest {
    static final int PORT = 28001;
    OggServerThread server;
    DataSaveServers servers = new DataSaveServers();

    /** An Ogg page with one packet, the granule position given. */
    static byte[] page(long granule, String packet) {
        byte[] body = packet.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('O'); out.write('g'); out.write('g'); out.write('S'); out.write(0); out.write(granule == 0 ? 2 : 0);
        for (int i = 0; i < 8; i++) out.write((int) (granule >> (8 * i)));
        out.writeBytes(new byte[12]);
        out.write(1);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    static Socket connect() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", PORT);
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(200);
            }
        }
    }

    static String headers(InputStream in) throws Exception {
        StringBuilder all = new StringBuilder();
        while (!all.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) break;
            all.append((char) c);
        }
        return all.toString();
    }

    static Socket source(String password) throws Exception {
        Socket s = connect();
        s.getOutputStream().write(("SOURCE /live.ogg ICE/1.0\r\nAuthorization: Basic "
                + Base64.getEncoder().encodeToString(("source:" + password).getBytes()) + "\r\n\r\n").getBytes());
        return s;
    }

    @Before
    public void startServer() throws Exception {
        servers.general_servertype = "ogg1";
        servers.general_uniqueid = "oggtest";
        servers.general_port1 = PORT;
        servers._ogg_passwordice = "hackme";
        servers._ogg_comment = "Test stream";
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        server = new OggServerThread(RuntimeEnvironment.getApplication(), settings, servers);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Thread.sleep(300);
    }

    @Test
    public void listenersGetTheSourcesStream() throws Exception {
        byte[] head1 = page(0, "\u0001vorbis-id"), head2 = page(0, "\u0003vorbis-comment"), live = page(4410, "audio");
        try (Socket src = source("hackme")) {
            OutputStream out = src.getOutputStream();
            out.write(head1);
            assertTrue(headers(src.getInputStream()).startsWith("HTTP/1.0 200 OK"));
            out.write(head2);
            out.flush();
            Thread.sleep(300);
            Socket[] listeners = {connect(), connect()};
            for (Socket l : listeners)
                l.getOutputStream().write("GET /live.ogg HTTP/1.0\r\n\r\n".getBytes());
            for (Socket l : listeners) {
                String h = headers(l.getInputStream());
                assertTrue(h.startsWith("HTTP/1.0 200 OK"));
                assertTrue(h.contains("Content-Type: application/ogg"));
                assertTrue(h.contains("ice-description: Test stream"));
            }
            Thread.sleep(300);
            out.write(live);
            out.flush();
            byte[] expected = new ByteArrayOutputStream() {{ writeBytes(head1); writeBytes(head2); writeBytes(live); }}.toByteArray();
            for (Socket l : listeners) {
                byte[] got = new byte[expected.length];
                new DataInputStream(l.getInputStream()).readFully(got);
                assertArrayEquals(expected, got);
                l.close();
            }
            try (Socket p = connect()) {
                p.getOutputStream().write("GET /live.m3u HTTP/1.0\r\n\r\n".getBytes());
                String answer = new String(p.getInputStream().readAllBytes());
                assertTrue(answer.contains("audio/x-mpegurl"));
                assertTrue(answer.trim().endsWith(":" + PORT + "/live.ogg"));
            }
        }
    }

    @Test
    public void requestsThatCantBeServedAreRefused() throws Exception {
        try (Socket src = source("wrong")) {
            assertTrue(headers(src.getInputStream()).startsWith("HTTP/1.0 401"));
        }
        try (Socket l = connect()) {
            l.getOutputStream().write("GET /none.ogg HTTP/1.0\r\n\r\n".getBytes());
            assertTrue(headers(l.getInputStream()).startsWith("HTTP/1.0 404"));
        }
        try (Socket l = connect()) {
            l.getOutputStream().write("GET /none.m3u HTTP/1.0\r\n\r\n".getBytes());
            assertTrue(headers(l.getInputStream()).startsWith("HTTP/1.0 404"));
        }
        try (Socket src = source("hackme")) {
            src.getOutputStream().write(page(0, "not a codec"));
            assertTrue(headers(src.getInputStream()).startsWith("HTTP/1.0 415"));
        }
        try (Socket src = source("hackme")) {
            src.setSoTimeout(5000);
            src.getOutputStream().write("a text file in place of an Ogg stream\n".getBytes());
            assertTrue(headers(src.getInputStream()).startsWith("HTTP/1.0 415"));
        }
        servers.general_data_allowedip.add(ServerNetworkManagerTest.rule("127.0.0.1", "block"));
        try (Socket l = connect()) {
            l.getOutputStream().write("GET /live.m3u HTTP/1.0\r\n\r\n".getBytes());
            assertEquals(-1, l.getInputStream().read());
        }
        // the ended sessions leave the listener's client list
        java.lang.reflect.Field listener = server.oggServer.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        Object connections = listener.get(server.oggServer);
        java.lang.reflect.Field list = connections.getClass().getField("clients");
        list.setAccessible(true);
        java.util.List<?> clients = (java.util.List<?>) list.get(connections);
        for (int i = 0; i < 20 && !clients.isEmpty(); i++)
            Thread.sleep(100);
        assertTrue(clients.isEmpty());
    }
}
