/*
 * Runs the email1 server on local ports and talks to it over raw sockets as an SMTP and POP3
 * client. Mail sent over SMTP is read, listed, topped and deleted over POP3, and bad commands must
 * get their error replies. Mail for a foreign domain is relayed through MX records served by a
 * local DNS stub. The management console's commands change users, domains and ports. Each test
 * gets a fresh server from startServer, with two users and the domain example.test, and stopServer
 * stops it afterwards.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.emailserver.management.EmailServerManager;
import com.seldetra.serversultimate.emailserver.management.UserCommandProcesssor;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class EmailServerTest {
    /**
     * The server under test, created before and stopped after each test.
     */
    EmailServerThread server;

    /** A line-based client for SMTP and POP3. */
    static class Client implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintStream out;
        final String greeting;

        /**
         * Reading the greeting here keeps the reply stream in step, so each later send returns the
         * reply to its own command.
         */
        Client(int port) throws Exception {
            socket = connect(port);
            // A 10 s read timeout makes a missing reply fail the test instead of hanging it.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintStream(socket.getOutputStream(), true);
            greeting = in.readLine();
        }

        /**
         * Retries every 200 ms, since the server may still be binding its port. It rethrows the
         * failure after 202 attempts, about 40 s in all.
         */
        static Socket connect(int port) throws Exception {
            for (int i = 0; ; i++) {
                try {
                    return new Socket("127.0.0.1", port);
                } catch (Exception e) {
                    if (i > 200) throw e;
                    Thread.sleep(200);
                }
            }
        }

        /**
         * Sends one line with the CRLF ending both protocols use and returns only the first reply
         * line; the rest of a multi-line reply is read with lines().
         */
        String send(String line) throws Exception {
            out.print(line + "\r\n");
            out.flush();
            return in.readLine();
        }

        /** The lines of a multi-line answer, up to its ".". */
        String lines() throws Exception {
            StringBuilder all = new StringBuilder();
            // Stops at the lone "." terminator, which is left out of the result; each line gets a
            // '\n' since readLine drops the line ending.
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
        // Port1 serves POP3 and port2 SMTP, as the clients below use them.
        props.setProperty("general_port1", "21110");
        props.setProperty("general_port2", "22525");
        // Users are name:password pairs separated by commas; general_data_other is the mail domain
        // these users receive for.
        props.setProperty("general_data_users", "alice:secret,bob:pw");
        props.setProperty("general_data_other", "example.test");
        DataSaveServers servers = Start.loadServers(props);
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        server = new EmailServerThread(RuntimeEnvironment.getApplication(), settings, servers);
        server.start();
        // Waits up to 5 s (50 × 100 ms) until both ports accept connections.
        for (int i = 0; i < 50 && !(ServiceTest.listening(21110) && ServiceTest.listening(22525)); i++)
            Thread.sleep(100);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Gives the server time to close its ports, which the next test binds again.
        Thread.sleep(300);
    }

    /** Sends one mail; the answer to its end. */
    String sendMail(String... recipients) throws Exception {
        try (Client smtp = new Client(22525)) {
            assertTrue(smtp.send("HELO client.test").startsWith("250"));
            assertTrue(smtp.send("MAIL FROM:<carol@other.test>").startsWith("250"));
            for (String rcpt : recipients)
                assertTrue(smtp.send("RCPT TO:<" + rcpt + ">").startsWith("250"));
            assertTrue(smtp.send("DATA").startsWith("354"));
            // The body ends with a lone "." line, so this one send completes DATA, and its result
            // is the server's answer to the whole mail.
            return smtp.send("Subject: hello\r\n\r\nfirst line\r\nsecond line\r\n.");
        }
    }

    @Test
    public void mailSentOverSmtpIsReadOverPop3() throws Exception {
        sendMail("alice@example.test", "bob@example.test");
        // Gives the server time to store the mail in both mailboxes before they are read.
        Thread.sleep(500);
        for (String[] user : new String[][]{{"alice", "secret"}, {"bob", "pw"}}) {
            try (Client pop = new Client(21110)) {
                assertEquals("+OK " + user[0] + " is a valid mailbox", pop.send("USER " + user[0]));
                assertEquals("+OK maildrop locked and ready", pop.send("PASS " + user[1]));
                // STAT answers "+OK count size", so the third field is the mailbox size; e.g. "+OK
                // 1 60" gives "60", which LIST and RETR must then report too.
                String size = pop.send("STAT").split(" ")[2];
                assertTrue(pop.send("STAT").startsWith("+OK 1 "));
                assertTrue(pop.send("LIST").startsWith("+OK 1 messages"));
                assertEquals("1 " + size + "\n", pop.lines());
                assertEquals("+OK 1 " + size, pop.send("LIST 1"));
                assertEquals("+OK " + size + " octets", pop.send("RETR 1"));
                // The header, the blank line and both body lines come back in order, with CRLF
                // reduced to '\n' by readLine.
                assertEquals("Subject: hello\n\nfirst line\nsecond line\n", pop.lines());
                // TOP 1 1 gives the headers, the blank line and just one body line.
                assertEquals("+OK", pop.send("TOP 1 1"));
                assertEquals("Subject: hello\n\nfirst line\n", pop.lines());
                assertEquals("+OK", pop.send("UIDL"));
                assertTrue(pop.lines().startsWith("1 "));
                assertEquals("+OK message 1 deleted", pop.send("DELE 1"));
                assertTrue(pop.send("QUIT").startsWith("+OK"));
            }
            // A new session after QUIT must find the mailbox empty, so the deletion was committed
            // on QUIT.
            try (Client pop = new Client(21110)) {
                pop.send("USER " + user[0]);
                pop.send("PASS " + user[1]);
                assertEquals("+OK 0 0", pop.send("STAT"));
                pop.send("QUIT");
            }
        }
        // each restart ends the old server thread
        for (int i = 0; i < 3; i++) {
            // The old thread is taken before restart, which sets a new one.
            Thread old = server.serverThread;
            server.restart();
            old.join(1000);
            assertFalse(old.isAlive());
        }
        // After three restarts the server still answers and accepts a login.
        assertTrue(login(21110, "alice", "secret"));
    }

    @Test
    public void pop3AndSmtpRefuseWhatTheyMust() throws Exception {
        try (Client pop = new Client(21110)) {
            // STAT before USER and PASS is refused.
            assertEquals("-ERR unspported command.", pop.send("STAT"));
            assertTrue(pop.send("USER").startsWith("-ERR"));
            assertTrue(pop.send("PASS").startsWith("-ERR"));
            assertTrue(pop.send("USER nobody").startsWith("-ERR"));
            pop.send("USER alice");
            // A known user with a wrong password is refused, yet the same session can still log in
            // with the right one.
            assertEquals("-ERR invalid password", pop.send("PASS wrong"));
            assertEquals("+OK maildrop locked and ready", pop.send("PASS secret"));
            assertEquals("-ERR no such message", pop.send("RETR 1"));
            // Out-of-range, negative and non-numeric message numbers all give the same error.
            assertEquals("-ERR no such message", pop.send("LIST 3"));
            assertEquals("-ERR no such message", pop.send("LIST -1"));
            assertEquals("-ERR no such message", pop.send("LIST x"));
            assertEquals("-ERR no such message", pop.send("DELE 1"));
            assertEquals("+OK", pop.send("NOOP"));
            assertTrue(pop.send("RSET").startsWith("+OK maildrop has 0 messages"));
            pop.send("QUIT");
        }
        try (Client smtp = new Client(22525)) {
            smtp.send("HELO client.test");
            // MAIL and RCPT without an address give a 501 syntax error.
            assertTrue(smtp.send("MAIL").startsWith("501"));
            assertTrue(smtp.send("RCPT").startsWith("501"));
            smtp.send("MAIL FROM:<carol@other.test>");
            smtp.send("RCPT TO:<nobody@example.test>");
            smtp.send("DATA");
            // The unknown local user is accepted at RCPT, and the refusal comes as the answer to
            // the end of data.
            assertEquals("551 User not local", smtp.send("Subject: x\r\n\r\nx\r\n."));
            assertEquals("214-Avaliable commands:", smtp.send("HELP"));
            while (!smtp.in.readLine().startsWith("214 ")) ;
            assertEquals("250 Requested mail action okay, completed", smtp.send("RSET"));
        }
    }

    /**
     * Returns whether PASS was accepted, sending QUIT either way.
     */
    static boolean login(int port, String user, String password) throws Exception {
        try (Client pop = new Client(port)) {
            pop.send("USER " + user);
            boolean ok = pop.send("PASS " + password).startsWith("+OK");
            pop.send("QUIT");
            return ok;
        }
    }

    /** A DNS server on this machine that gives relay.test and ehlo.test the mail exchangers mx.relay.test. and mx.ehlo.test. (the tests' hosts file has them). */
    static DatagramSocket dnsServer() throws Exception {
        // Bound to an ephemeral port on loopback; callers point dns.server at this port.
        DatagramSocket dns = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    // 512 bytes is the classic size limit of a DNS message over UDP.
                    DatagramPacket in = new DatagramPacket(new byte[512], 512);
                    dns.receive(in);
                    Message query = new Message(Arrays.copyOf(in.getData(), in.getLength()));
                    Record question = query.getQuestion();
                    // The answer copies the query's id and sets QR, so the resolver takes it as
                    // the response to its query, with the question echoed back.
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(question, Section.QUESTION);
                    // Only MX queries for the two names get a record, with TTL 60, preference 10
                    // and exchanger "mx." plus the queried name; e.g. relay.test. gives
                    // mx.relay.test. Every other query gets an empty answer.
                    if (question.getType() == Type.MX && Arrays.asList("relay.test.", "ehlo.test.").contains(question.getName().toString()))
                        answer.addRecord(new MXRecord(question.getName(), DClass.IN, 60, 10, Name.fromString("mx." + question.getName())), Section.ANSWER);
                    byte[] out = answer.toWire();
                    dns.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
            }
        }).start();
        return dns;
    }

    @Test
    public void mailForAnotherDomainIsRelayedToItsServer() throws Exception {
        try (DatagramSocket dns = dnsServer()) {
            // Setting dns.server and then refreshing the resolver config and the default lookup
            // makes later dnsjava lookups go to the stub.
            System.setProperty("dns.server", "127.0.0.1:" + dns.getLocalPort());
            ResolverConfig.refresh();
            Lookup.refreshDefault();
            // The second instance, started from the README's start with storage of its own, takes relay.test's mail on port 25.
            File storage = Files.createTempDirectory("relay").toFile();
            Files.writeString(new File(storage, "relay.properties").toPath(), "general_servertype=email1\ngeneral_uniqueid=relay\n"
                    + "general_port1=28110\ngeneral_port2=25\ngeneral_data_users=dave:pw\ngeneral_data_other=relay.test\n");
            // unshare -m gives the child its own mount namespace, so bind-mounting the temp
            // directory over /cache only changes that process's view. exec java then runs Start on
            // the properties file.
            ProcessBuilder pb = new ProcessBuilder("unshare", "-m", "sh", "-c", "mount --bind " + storage + " /cache && exec java"
                    + " -Drobolectric.usePreinstrumentedJars=false -cp \"$CP\" com.seldetra.serversultimate.packa.Start " + storage + "/relay.properties");
            // The test classpath reaches the shell through an environment variable, quoted as
            // "$CP" in the command.
            pb.environment().put("CP", System.getProperty("surefire.test.class.path"));
            Process second = pb.redirectErrorStream(true).redirectOutput(new File(storage, "out.txt")).start();
            try {
                // Used only for Client.connect's retries, which wait until the second instance
                // accepts; the result is not checked.
                login(28110, "dave", "pw");
                // Mail to relay.test is not local to the first server, so it goes through the
                // stub's MX answer to the second instance on port 25.
                sendMail("dave@relay.test");
                try (Client pop = new Client(28110)) {
                    pop.send("USER dave");
                    pop.send("PASS pw");
                    assertTrue(pop.send("RETR 1").startsWith("+OK"));
                    assertTrue(pop.lines().contains("first line\nsecond line\n"));
                    pop.send("QUIT");
                }
            } finally {
                // Closes the child's standard input, which its console reads, then waits for the
                // process to exit.
                second.getOutputStream().close();
                second.waitFor();
            }
        }
    }

    /** A mail exchanger whose EHLO extensions end with another line, refusing the recipient "nobody"; what it is sent. */
    static StringBuilder mailExchanger(ServerSocket mx) {
        StringBuilder got = new StringBuilder();
        new Thread(() -> {
            while (true) {
                try (Socket s = mx.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintStream out = new PrintStream(s.getOutputStream(), true);
                    // The greeting goes first, because the relay reads it before sending EHLO.
                    out.print("220 mx\r\n");
                    boolean data = false;
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        got.append(line).append('\n');
                        // During DATA the body lines are only recorded. The lone "." still gets
                        // "250 ok", and data then turns false again.
                        if (data && !line.equals(".")) continue;
                        // The EHLO reply's last line is "250 SMTPUTF8", not the host line, so the
                        // relay must read the list to its end whatever its final entry is.
                        out.print(line.startsWith("EHLO") ? "250-mx\r\n250 SMTPUTF8\r\n" : line.startsWith("RCPT TO:<nobody") ? "550 no\r\n"
                                : line.equals("DATA") ? "354 go\r\n" : line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                        data = line.equals("DATA");
                    }
                } catch (Exception e) {
                    // Closing the server socket makes accept throw, which ends the thread.
                    return;
                }
            }
        }).start();
        return got;
    }

    @Test
    public void relayTakesAnyExtensionListAndReportsARefusal() throws Exception {
        try (DatagramSocket dns = dnsServer(); ServerSocket mx = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.2"))) {
            System.setProperty("dns.server", "127.0.0.1:" + dns.getLocalPort());
            ResolverConfig.refresh();
            Lookup.refreshDefault();
            StringBuilder got = mailExchanger(mx);
            // A delivered relay ends the client's DATA with "250 ok".
            assertEquals("250 ok", sendMail("erin@ehlo.test"));
            // The recorded dialogue must show the body sent whole, with its "." terminator, and
            // then QUIT.
            assertTrue(got.toString().contains("RCPT TO:<erin@ehlo.test>\nDATA\nSubject: hello\n\nfirst line\nsecond line\n.\nQUIT\n"));
            got.setLength(0);
            // When the exchanger refuses the recipient, the relay quits without DATA and the
            // client gets 554.
            assertEquals("554 Transaction failed", sendMail("nobody@ehlo.test"));
            assertTrue(got.toString().endsWith("RCPT TO:<nobody@ehlo.test>\nQUIT\n"));
        }
    }

    @Test
    public void consoleCommandsDoWhatTheySay() throws Exception {
        // the typed console reads every line of its input, and ends with it
        java.io.InputStream stdin = System.in;
        // Standard input and output are swapped for the terminal thread and restored in finally,
        // even if an assertion fails.
        PrintStream stdout = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        try {
            System.setIn(new java.io.ByteArrayInputStream("AddUser frank pw\nUserList\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            Thread terminal = new com.seldetra.serversultimate.emailserver.management.CUITerminal(new EmailServerManager(1101, 2525, 100, 100));
            terminal.start();
            // The terminal must end once its two input lines are used up, within 5 s.
            terminal.join(5000);
            assertFalse(terminal.isAlive());
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("frank is added."));
        assertTrue(printed.toString().contains("Username: frank Enabled: true"));

        // process returns a list of reply lines, whose toString gives the "[...]" form checked
        // below.
        UserCommandProcesssor console = new UserCommandProcesssor(new EmailServerManager(1101, 2525, 100, 100));
        // A port change is only stored; it takes effect at the next Start.
        assertEquals("[Port set to 23111 next time the server starts.]", console.process("ChangePOP3Port 23111").toString());
        console.process("ChangeSMTPPort 23526");
        assertEquals("[carol is added.]", console.process("AddUser carol pw").toString());
        // Adding an existing user a second time is refused.
        assertTrue(console.process("AddUser carol pw").get(0).contains("NOT added"));
        // Start binds the two ports set just above.
        assertEquals("[Email servers are started.]", console.process("Start").toString());
        assertEquals("[POP3 port: 23111 SMTP port: 23526]", console.process("ServerPorts").toString());
        assertTrue(login(23111, "carol", "pw"));
        console.process("ChangeUserPass carol pw2");
        // After a password change the old password fails.
        assertFalse(login(23111, "carol", "pw"));
        console.process("SuspendUser carol");
        assertEquals("[Username: carol Enabled: false]", console.process("UserList").toString());
        // A suspended user cannot log in even with the right password, and EnableUser lets them
        // back in.
        assertFalse(login(23111, "carol", "pw2"));
        console.process("EnableUser carol");
        assertTrue(login(23111, "carol", "pw2"));

        // Adding a domain makes the SMTP server accept mail for users at that domain.
        assertEquals("[Domain added]", console.process("AddDNS console.test").toString());
        try (Client smtp = new Client(23526)) {
            smtp.send("HELO client.test");
            smtp.send("MAIL FROM:<erin@other.test>");
            assertTrue(smtp.send("RCPT TO:<carol@console.test>").startsWith("250"));
            smtp.send("DATA");
            assertEquals("250 ok", smtp.send("Subject: x\r\n\r\nx\r\n."));
        }
        assertEquals("[Domain changed]", console.process("ModifyDNS console.test console2.test").toString());
        assertEquals("[Domain removed]", console.process("RemoveDNS console2.test").toString());
        // The second removal fails because the domain is already gone.
        assertEquals("[Domain NOT removed]", console.process("RemoveDNS console2.test").toString());

        console.process("ChangePOP3Port 23112");
        // Restart picks up the POP3 port changed just before it.
        assertEquals("[Email servers are restarted.]", console.process("Restart").toString());
        assertEquals("[POP3 port: 23112 SMTP port: 23526]", console.process("ServerPorts").toString());
        try (Client pop = new Client(23112)) {
            pop.send("USER carol");
            pop.send("PASS pw2");
            // The mail delivered before the restart is still in the user's mailbox.
            assertTrue(pop.send("STAT").startsWith("+OK 1 "));
            pop.send("QUIT");
        }
        assertEquals("[carol is removed.]", console.process("RemoveUser carol").toString());
        assertEquals("[No user listed.]", console.process("UserList").toString());
        assertEquals("[Email servers are shuted down.]", console.process("Shutdown").toString());
        // Waits up to 2 s for Shutdown to free the POP3 port.
        for (int i = 0; i < 20 && ServiceTest.listening(23112); i++)
            Thread.sleep(100);
        assertFalse(ServiceTest.listening(23112));
        console.process("DefaultPOP3Port");
        console.process("DefaultSMTPPort");
        // The default commands restore the standard ports 110 and 25.
        assertEquals("[POP3 port: 110 SMTP port: 25]", console.process("ServerPorts").toString());
        assertEquals("[QUIT!]", console.process("Quit").toString());
        server.cleanConfigFiles();
    }
}
