package com.seldetra.serversultimate.packa;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class EmailServerTest {
    EmailServerThread server;

    /** A line-based client for SMTP and POP3. */
    static class Client implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintStream out;
        final String greeting;

        Client(int port) throws Exception {
            socket = connect(port);
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintStream(socket.getOutputStream(), true);
            greeting = in.readLine();
        }

        static Socket connect(int port) throws Exception {
            for (int i = 0; ; i++) {
                try {
                    return new Socket("127.0.0.1", port);
                } catch (Exception e) {
                    if (i > 50) throw e;
                    Thread.sleep(200);
                }
            }
        }

        String send(String line) throws Exception {
            out.print(line + "\r\n");
            out.flush();
            return in.readLine();
        }

        /** The lines of a multi-line answer, up to its ".". */
        String lines() throws Exception {
            StringBuilder all = new StringBuilder();
            for (String line = in.readLine(); !line.equals("."); line = in.readLine())
                all.append(line).append('\n');
            return all.toString();
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    @Before
    public void startServer() throws Exception {
        Properties props = new Properties();
        props.setProperty("general_servertype", "email1");
        props.setProperty("general_uniqueid", "emailtest");
        props.setProperty("general_port1", "21110");
        props.setProperty("general_port2", "22525");
        props.setProperty("general_data_users", "alice:secret,bob:pw");
        props.setProperty("general_data_other", "example.test");
        DataSaveServers servers = Start.loadServers(props);
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        server = new EmailServerThread(RuntimeEnvironment.getApplication(), settings, servers);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Thread.sleep(300);
    }

    void sendMail(String... recipients) throws Exception {
        try (Client smtp = new Client(22525)) {
            assertTrue(smtp.send("HELO client.test").startsWith("250"));
            assertTrue(smtp.send("MAIL FROM:<carol@other.test>").startsWith("250"));
            for (String rcpt : recipients)
                assertTrue(smtp.send("RCPT TO:<" + rcpt + ">").startsWith("250"));
            assertTrue(smtp.send("DATA").startsWith("354"));
            smtp.send("Subject: hello\r\n\r\nfirst line\r\nsecond line\r\n.");
        }
    }

    @Test
    public void mailSentOverSmtpIsReadOverPop3() throws Exception {
        sendMail("alice@example.test", "bob@example.test");
        Thread.sleep(500);
        for (String[] user : new String[][]{{"alice", "secret"}, {"bob", "pw"}}) {
            try (Client pop = new Client(21110)) {
                assertEquals("+OK " + user[0] + " is a valid mailbox", pop.send("USER " + user[0]));
                assertEquals("+OK maildrop locked and ready", pop.send("PASS " + user[1]));
                String size = pop.send("STAT").split(" ")[2];
                assertTrue(pop.send("STAT").startsWith("+OK 1 "));
                assertTrue(pop.send("LIST").startsWith("+OK 1 messages"));
                assertEquals("1 " + size + "\n", pop.lines());
                assertEquals("+OK 1 " + size, pop.send("LIST 1"));
                assertEquals("+OK " + size + " octets", pop.send("RETR 1"));
                assertEquals("Subject: hello\n\nfirst line\nsecond line\n", pop.lines());
                assertEquals("+OK", pop.send("TOP 1 1"));
                assertEquals("Subject: hello\n\nfirst line\n", pop.lines());
                assertEquals("+OK", pop.send("UIDL"));
                assertTrue(pop.lines().startsWith("1 "));
                assertEquals("+OK message 1 deleted", pop.send("DELE 1"));
                assertTrue(pop.send("QUIT").startsWith("+OK"));
            }
            try (Client pop = new Client(21110)) {
                pop.send("USER " + user[0]);
                pop.send("PASS " + user[1]);
                assertEquals("+OK 0 0", pop.send("STAT"));
                pop.send("QUIT");
            }
        }
    }

    @Test
    public void pop3AndSmtpRefuseWhatTheyMust() throws Exception {
        try (Client pop = new Client(21110)) {
            assertEquals("-ERR unspported command.", pop.send("STAT"));
            assertTrue(pop.send("USER nobody").startsWith("-ERR"));
            pop.send("USER alice");
            assertEquals("-ERR invalid password", pop.send("PASS wrong"));
            assertEquals("+OK maildrop locked and ready", pop.send("PASS secret"));
            assertEquals("-ERR no such message", pop.send("RETR 1"));
            assertEquals("-ERR no such message", pop.send("LIST 3"));
            assertEquals("-ERR no such message", pop.send("DELE 1"));
            assertEquals("+OK", pop.send("NOOP"));
            assertTrue(pop.send("RSET").startsWith("+OK maildrop has 0 messages"));
            pop.send("QUIT");
        }
        try (Client smtp = new Client(22525)) {
            smtp.send("HELO client.test");
            smtp.send("MAIL FROM:<carol@other.test>");
            smtp.send("RCPT TO:<nobody@example.test>");
            smtp.send("DATA");
            assertEquals("551 User not local", smtp.send("Subject: x\r\n\r\nx\r\n."));
        }
    }
}
