/*
 * Starts each server that hands on to a shell program through ServerDispatcher, with data parsed
 * from a properties string by Start.loadServers, and drives it with the real client run as a child
 * process. A test first calls servers, which makes a temporary folder and puts its path in place
 * of DIR, then start, which waits until the server's PID lookup has set a kill command beginning
 * with "kill ". run returns "exitcode output", so ok just checks for a zero exit. Several tests
 * end by restarting twice and stopping, checking that the old threads end and the port is freed.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersRoots;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

/** The servers that hand on to a shell's program: cvs1, rsync1, unison1 and vnc1, each used by its own client. */
@RunWith(RobolectricTestRunner.class)
public class ShellServersTest {
    ServerDispatcher server;
    /**
     * work is where clients run; servers sets it to dir, and a test points it at a subfolder when
     * a client must run there.
     */
    File dir, work;

    DataSaveServers servers(String properties) throws Exception {
        work = dir = Files.createTempDirectory("servers").toFile();
        // Open to every user, so a server program running as another user, such as the nobody
        // account in the cvs tests, can use the folder.
        dir.setReadable(true, false);
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
        Properties props = new Properties();
        // Properties.load reads the Java string's line breaks as one key per line.
        props.load(new StringReader(properties.replace("DIR", dir.getPath())));
        return Start.loadServers(props);
    }

    void start(DataSaveServers servers) throws Exception {
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        server = new ServerDispatcher(RuntimeEnvironment.getApplication(), settings, servers);
        assertTrue(server.start());
        awaitPid();
        // Fails if the wait in awaitPid ran out without a PID being found.
        assertTrue(killCommand().startsWith("kill "));
    }

    /** Waits until the server's PID lookup has set its kill command. */
    void awaitPid() throws Exception {
        // At most 150 polls 200 ms apart, about 30 seconds; on timeout it returns quietly and the
        // caller's assertion reports it.
        for (int i = 0; i < 150 && !killCommand().startsWith("kill "); i++)
            Thread.sleep(200);
    }

    /** The kill command the server set once its PID lookup found the process. */
    String killCommand() {
        // Checks the server fields in this order and reads the first one set; with none of the
        // first three set it reads vncServer.
        if (server.cvsServer != null)
            return server.cvsServer.killCommand;
        if (server.rsyncServer != null)
            return server.rsyncServer.killCommand;
        if (server.unisonServer != null)
            return server.unisonServer.killCommand;
        return server.vncServer.killCommand;
    }

    /** Stops the server and tells whether its port is free again. */
    boolean stopFrees(int port) throws Exception {
        assertTrue(server.stop());
        // Up to 50 polls 200 ms apart, about 10 seconds, for the port to close; server is then
        // cleared so @After does not stop it a second time.
        for (int i = 0; i < 50 && ServiceTest.listening(port); i++)
            Thread.sleep(200);
        server = null;
        return !ServiceTest.listening(port);
    }

    /** Restarts twice, each time ending the old threads, waits for the new PID, then stops and tells whether the port is free. */
    boolean restartsAndStopFrees(Object s, String field, int port) throws Exception {
        ServiceTest.restartsEndTheOldThread(server, s, field);
        awaitPid();
        return stopFrees(port);
    }

    @After
    public void stop() throws Exception {
        if (server != null)
            server.stop();
    }

    /** Runs a client in the test's folder with an environment line, returns its exit code and output. */
    String run(String env, String... command) throws Exception {
        // Standard error is merged into the output, so the returned text carries the client's
        // error messages too.
        ProcessBuilder pb = new ProcessBuilder(command).directory(work).redirectErrorStream(true);
        if (env != null)
            pb.environment().put(env.substring(0, env.indexOf('=')), env.substring(env.indexOf('=') + 1));
        Process p = pb.start();
        // All output is read before waitFor, so a client filling its pipe cannot stall; a success
        // comes back as "0 " followed by the output.
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() + " " + out;
    }

    static void ok(String output) {
        assertTrue(output, output.startsWith("0 "));
    }

    /** The repository folder, owned by the unprivileged user the pserver runs as. */
    DataSaveServers cvs() throws Exception {
        DataSaveServers servers = servers(CVS);
        File repo = new File(dir, "repo");
        repo.mkdir();
        // Hands the repository to the system user nobody, which needs the right to change file
        // owners on the host running the test.
        Files.setOwner(repo.toPath(), repo.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
        return servers;
    }

    /**
     * Users are user:password pairs, and the one root maps repo to DIR/repo; the pserver runs as
     * nobody with /tmp for temporary files.
     */
    static final String CVS = "general_servertype=cvs1\ngeneral_port1=28401\n_cvs_userid_custom=true\n_cvs_userid=nobody\n"
            + "_cvs_path_temp=/tmp\ngeneral_data_users=alice:secret,bob:reader\ngeneral_data_roots=repo=DIR/repo\n";

    @Test
    public void cvs1ImportsAndChecksOut() throws Exception {
        start(cvs());
        // The pserver root joins user, password, host and port with the repository's absolute
        // path; CVS_PASSFILE keeps the stored login inside the temporary folder.
        String root = ":pserver:alice:secret@127.0.0.1:28401" + dir + "/repo", pass = "CVS_PASSFILE=" + dir + "/cvspass";
        ok(run(pass, "cvs", "-d", root, "login"));
        // import takes the files of the current folder, so the client runs in imp, which holds
        // only f.txt.
        work = new File(dir, "imp");
        work.mkdir();
        Files.writeString(new File(work, "f.txt").toPath(), "data");
        ok(run(pass, "cvs", "-d", root, "import", "-m", "m", "proj", "vendor", "start"));
        work = dir;
        ok(run(pass, "cvs", "-d", root, "checkout", "proj"));
        assertEquals("data", Files.readString(new File(dir, "proj/f.txt").toPath()));
        // The same login with a wrong password must end with a nonzero exit.
        assertFalse(run(pass, "cvs", "-d", root.replace("secret", "wrong"), "login").startsWith("0 "));
        // The cvs server keeps its thread in mainThread, not serverThread as the others do.
        assertTrue(restartsAndStopFrees(server.cvsServer, "mainThread", 28401));
    }

    @Test
    public void cvs1WritesItsUsersAndTheirRights() throws Exception {
        DataSaveServers servers = cvs();
        // The second user loses write access, so the files below list the first user in writers
        // and the second in readers.
        servers.general_data_users.get(1).general_allowwrite = false;
        start(servers);
        File cvsroot = new File(dir, "repo/CVSROOT");
        // Each passwd line is user, a $1$ MD5-crypt hash and the system user nobody; the pattern
        // checks the format, not the hash.
        assertTrue(Files.readString(new File(cvsroot, "passwd").toPath()).matches("alice:\\$1\\$[^:]+:nobody\nbob:\\$1\\$[^:]+:nobody\n"));
        assertEquals("alice\n", Files.readString(new File(cvsroot, "writers").toPath()));
        assertEquals("bob\n", Files.readString(new File(cvsroot, "readers").toPath()));
        String root = ":pserver:bob:reader@127.0.0.1:28401" + dir + "/repo", pass = "CVS_PASSFILE=" + dir + "/cvspass";
        ok(run(pass, "cvs", "-d", root, "login"));
        work = new File(dir, "CVS");
        work.mkdir();
        String refused = run(pass, "cvs", "-d", root, "import", "-m", "m", "proj", "vendor", "start");
        // The read-only user's import is turned away with the server's write-access message.
        assertTrue(refused, refused.contains("requires write access"));
        // Stopped directly so the next start makes a new dispatcher from the changed roots.
        server.stop();

        DataSaveServersRoots repo = servers.general_data_roots.get(0);
        // With custom lists on the root, writers and readers come from its colon-separated write
        // and read lists, and passwd lists configured users in order of first appearance; nobody,
        // not a configured user, goes into neither file.
        repo.general_readwrite_users_setcustom = true;
        repo.general_write_users = "bob:nobody";
        repo.general_read_users = "alice:bob";
        start(servers);
        assertTrue(Files.readString(new File(cvsroot, "passwd").toPath()).matches("bob:[^\n]+\nalice:[^\n]+\n"));
        assertEquals("bob\n", Files.readString(new File(cvsroot, "writers").toPath()));
        assertEquals("alice\nbob\n", Files.readString(new File(cvsroot, "readers").toPath()));
    }

    /**
     * Two modules over DIR, each a |-separated field list: files, writable by default, and pub,
     * read-only.
     */
    static final String RSYNC = "general_servertype=rsync1\ngeneral_uniqueid=rsync1\ngeneral_port1=28402\ngeneral_data_users=alice:secret\n"
            + "general_data_other=general_name=files|general_path=DIR,general_name=pub|general_path=DIR|general_readonly=true\n";

    @Test
    public void rsync1ListsPullsAndPushes() throws Exception {
        DataSaveServers servers = servers(RSYNC);
        // The pub module gets a login of its own, as user:password.
        servers.general_data_other.get(1)._rsync_logins = "carol:pw";
        start(servers);
        String pass = "RSYNC_PASSWORD=secret", url = "rsync://alice@127.0.0.1:28402/";
        // With no module in the URL, the client lists the modules the daemon shows.
        String modules = run(null, "rsync", "rsync://127.0.0.1:28402/");
        assertTrue(modules.contains("files") && modules.contains("pub"));
        Files.writeString(new File(dir, "a.txt").toPath(), "pulled");
        ok(run(pass, "rsync", url + "files/a.txt", "b.txt"));
        assertEquals("pulled", Files.readString(new File(dir, "b.txt").toPath()));
        ok(run(pass, "rsync", "b.txt", url + "files/c.txt"));
        assertTrue(new File(dir, "c.txt").exists());
        // A valid login still cannot write to the read-only module.
        assertTrue(run("RSYNC_PASSWORD=pw", "rsync", "b.txt", "rsync://carol@127.0.0.1:28402/pub/d.txt").contains("read only"));
        assertTrue(run("RSYNC_PASSWORD=wrong", "rsync", url + "files/").contains("auth failed"));
        // a module's own login opens no other module
        assertTrue(run("RSYNC_PASSWORD=pw", "rsync", "rsync://carol@127.0.0.1:28402/files/").contains("auth failed"));
        // each restart ends the old threads, and once its PID is found the daemon answers
        for (int i = 0; i < 3; i++) {
            // Its own loop instead of restartsAndStopFrees, so the daemon can be queried after
            // each restart.
            Thread old = ServiceTest.threadOf(server.rsyncServer, "serverThread");
            assertTrue(server.restart());
            old.join(1000);
            assertFalse(old.isAlive());
            awaitPid();
            assertTrue(run(null, "rsync", "rsync://127.0.0.1:28402/").contains("files"));
        }
        assertTrue(stopFrees(28402));
    }

    @Test
    public void rsync1WritesItsModules() throws Exception {
        DataSaveServers servers = servers(RSYNC);
        // Logins are separated by ';'; the second has no password and is left out of the module's
        // auth users, which holds only the first.
        servers.general_data_other.get(1)._rsync_logins = "carol:pw;dave";
        servers.general_data_other.get(1)._rsync_hosts_allow = "127.0.0.1";
        // Turns listing off for the files module, which shows as list = no.
        servers.general_data_other.get(0).general_allowlisting = false;
        // Made by hand, since only generateConfig runs here and no server is started.
        new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "rsync/servers/rsync1").mkdirs();
        // generateConfig returns the path of the config it wrote, which is read back here.
        String conf = Files.readString(new File(new RsyncServer(RuntimeEnvironment.getApplication(), new DataSaveSettings(), servers).generateConfig()).toPath());
        assertTrue(conf, conf.contains("auth users = alice\n"));
        assertTrue(conf.contains("[files]\npath = " + dir + "\ncomment = \nlist = no\nread only = no\n"));
        assertTrue(conf.contains("[pub]\npath = " + dir + "\ncomment = \nlist = yes\nread only = yes\nauth users = carol\n"));
        assertTrue(conf.contains("hosts allow = 127.0.0.1\n"));
    }

    @Test
    public void unison1SyncsAFolder() throws Exception {
        start(servers("general_servertype=unison1\ngeneral_port1=28403\n"));
        new File(dir, "local").mkdir();
        new File(dir, "remote").mkdir();
        Files.writeString(new File(dir, "local/u.txt").toPath(), "synced");
        // HOME points at the temporary folder so the client keeps its archive files there; -batch
        // syncs without asking.
        ok(run("HOME=" + dir, "unison", "local", "socket://127.0.0.1:28403/" + dir + "/remote", "-batch"));
        assertEquals("synced", Files.readString(new File(dir, "remote/u.txt").toPath()));
        assertTrue(restartsAndStopFrees(server.unisonServer, "serverThread", 28403));
    }

    @Test
    public void vnc1SendsAFramebufferUpdate() throws Exception {
        start(servers("general_servertype=vnc1\ngeneral_port1=28404\n"));
        // the program it runs, as root where asked, is written by none but the app
        File binary = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "vnc/androidvncserver1");
        assertFalse(Files.getPosixFilePermissions(binary.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
        try (Socket s = new Socket("127.0.0.1", 28404)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The 12-byte protocol version line, echoed back to accept that version.
            byte[] version = new byte[12];
            in.readFully(version);
            assertEquals("RFB 003.008\n", new String(version));
            s.getOutputStream().write(version);
            // Skips a count byte and that many offered security types, then sends type 1, None,
            // followed by ClientInit with the shared flag set to 1.
            in.readFully(new byte[in.readUnsignedByte()]);
            s.getOutputStream().write(new byte[]{1, 1});
            // A SecurityResult of 0 means the handshake passed.
            assertEquals(0, in.readInt());
            // ServerInit: width and height, the 16-byte pixel format, then a desktop name prefixed
            // by its length.
            int width = in.readUnsignedShort(), height = in.readUnsignedShort();
            in.readFully(new byte[16]);
            in.readFully(new byte[in.readInt()]);
            // FramebufferUpdateRequest, type 3, non-incremental, for the whole screen from 0,0,
            // sizes big-endian; a width of 800 goes out as the bytes 3 and 32.
            s.getOutputStream().write(new byte[]{3, 0, 0, 0, 0, 0, (byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height});
            // Message type 0 is a FramebufferUpdate.
            assertEquals(0, in.readUnsignedByte());
        }
        assertTrue(restartsAndStopFrees(server.vncServer, "serverThread", 28404));
    }
}
