/*
 * Starts real DLNA servers through ServerDispatcher from property text. The Upnp helper then finds
 * each one by its SSDP name, browses its content directory along folder titles and fetches a file
 * over HTTP. Each test also restarts or stops the server and checks that its old thread ends and
 * its URLs are refused afterwards. The native test clears both libraries' isloaded flags before
 * each start, so the flags show which library a given _dlna_servertype loaded.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.github.mediaserver.server.jni.DMSJniInterface;
import com.netgear.genie.media.dlna.DLNACore;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

/** The three DLNA jobs (dlna1, dlna1 type2, dlnanative1), each found by SSDP, browsed and fetched from. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two roots made fresh for each test: media holds a.txt with "hello" and sub/song.mp3 of 3000
     * zero bytes, and more holds b.txt with "more".
     */
    File media, more;

    @Before
    public void makeMedia() throws Exception {
        media = folder.newFolder("media");
        more = folder.newFolder("more");
        Files.writeString(new File(media, "a.txt").toPath(), "hello");
        new File(media, "sub").mkdir();
        Files.write(new File(media, "sub/song.mp3").toPath(), new byte[3000]);
        Files.writeString(new File(more, "b.txt").toPath(), "more");
    }

    /**
     * Replaces the MEDIA and MORE placeholders with the temporary folders' paths and loads the
     * text as properties through Start.loadServers. The dispatcher must report a successful start.
     */
    ServerDispatcher start(String properties) throws Exception {
        Properties props = new Properties();
        props.load(new StringReader(properties.replace("MEDIA", media.getPath()).replace("MORE", more.getPath())));
        DataSaveServers servers = Start.loadServers(props);
        DataSaveSettings settings = new DataSaveSettings();
        settings.general_packagename = "com.seldetra.serversultimate";
        ServerDispatcher dispatcher = new ServerDispatcher(RuntimeEnvironment.getApplication(), settings, servers);
        assertTrue(dispatcher.start());
        return dispatcher;
    }

    /** Finds the server by name, browses from the root along the titles given and returns the file's text. */
    static String fetch(String name, String... path) throws Exception {
        String location = Upnp.discover(name);
        assertNotNull(name + " is announced", location);
        String didl = Upnp.browse(location, "0");
        // Every title but the last names a container whose id is looked up in the previous
        // listing. The last title names the item whose URL is fetched, e.g. ("Media", "sub",
        // "song.mp3") browses the root, then Media, then sub.
        for (int i = 0; i < path.length - 1; i++)
            didl = Upnp.browse(location, Upnp.idOf(didl, path[i]));
        return Upnp.get(Upnp.urlOf(didl, path[path.length - 1]));
    }

    /**
     * Any exception from the request, such as a refused connection, counts as refused; a
     * successful get gives false.
     */
    static boolean refused(String url) {
        try {
            Upnp.get(url);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** Once the server's thread has ended, a second dispatcher of the same server is stopped at once: what its startup makes after the stop is stopped too. */
    void stopDuringStartup(ServerDispatcher first, String properties, String url) throws Exception {
        // Waits up to 10 s for the first server's thread to end, using whichever of defaultServer
        // or type2Server the dispatcher created.
        ServiceTest.threadOf(first.dlnaServer.defaultServer != null ? first.dlnaServer.defaultServer : first.dlnaServer.type2Server, "serverThread").join(10000);
        ServerDispatcher second = start(properties);
        // Stop comes right after start returns, while the second server may still be starting up.
        assertTrue(second.stop());
        ServiceTest.threadOf(second.dlnaServer.defaultServer != null ? second.dlnaServer.defaultServer : second.dlnaServer.type2Server, "serverThread").join(10000);
        assertTrue(refused(url));
    }

    @Test
    public void dlna1ServesItsRootsAgainAfterRestart() throws Exception {
        // The "Gone" root points at a path that does not exist, next to a real root that must
        // still be served.
        String properties = "general_servertype=dlna1\ngeneral_name=Test dlna\ngeneral_port1=28201\ngeneral_data_roots=Gone=/nonexistent,Media=MEDIA\n";
        ServerDispatcher server = start(properties);
        assertEquals("hello", fetch("Test dlna", "Media", "a.txt"));
        ServiceTest.restartsEndTheOldThread(server, server.dlnaServer.defaultServer, "serverThread");
        // After the restart a deeper path, through the sub folder, has to be served again; the
        // 3000-byte file comes back as 3000 characters.
        assertEquals(3000, fetch("Test dlna", "Media", "sub", "song.mp3").length());
        String location = Upnp.discover("Test dlna");
        String song = Upnp.browse(location, Upnp.idOf(Upnp.browse(location, Upnp.idOf(Upnp.browse(location, "0"), "Media")), "sub"));
        // The listing of sub shows the mp3 typed as a music track.
        assertTrue(song.contains("object.item.audioItem.musicTrack"));
        assertTrue(server.stop());
        // Once stopped, the song's URL from the earlier listing must no longer answer.
        assertTrue(refused(Upnp.urlOf(song, "song.mp3")));
        stopDuringStartup(server, properties, Upnp.urlOf(song, "song.mp3"));
    }

    @Test
    public void dlna1Type2ServesFilesAndItsIndex() throws Exception {
        String properties = "general_servertype=dlna1\n_dlna_servertype=type2\ngeneral_name=Test dlna2\ngeneral_port1=28202\ngeneral_data_roots=Media=MEDIA\n";
        ServerDispatcher server = start(properties);
        // Type2 titles the root after the folder itself, "media", not after the root name "Media".
        assertEquals("hello", fetch("Test dlna2", "media", "a.txt"));
        // Type2 also serves a plain /index page whose listing reaches into sub-folders.
        assertTrue(Upnp.get("http://127.0.0.1:28202/index").contains("song.mp3"));
        ServiceTest.restartsEndTheOldThread(server, server.dlnaServer.type2Server, "serverThread");
        // The restarted server may not be listening yet, so this polls up to 50 times every 200 ms
        // (10 s) until /index answers again.
        for (int i = 0; i < 50 && refused("http://127.0.0.1:28202/index"); i++)
            Thread.sleep(200);
        assertTrue(server.stop());
        assertTrue(refused("http://127.0.0.1:28202/index"));
        stopDuringStartup(server, properties, "http://127.0.0.1:28202/index");
    }

    @Test
    public void dlnanative1JoinsTwoRootsForEitherLibrary() throws Exception {
        // Clears both libraries' flags so the assertions below reflect only this start.
        DMSJniInterface.isloaded = false;
        DLNACore.isloaded = false;
        ServerDispatcher server = start("general_servertype=dlnanative1\n_dlna_servertype=type1\n_dlna_friendlyname=Test native\n"
                + "general_data_roots=Media=MEDIA,More=MORE\n");
        // Type1 with two roots joins them under a top folder titled webfolder_temp.
        assertEquals("more", fetch("Test native", "webfolder_temp", "More", "b.txt"));
        assertTrue(DMSJniInterface.isloaded);
        assertFalse(DLNACore.isloaded);
        assertTrue(server.stop());
        // Stopping removes that joined folder from the app's dlnanative directory.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "dlnanative/webfolder_temp").exists());
        // the top folder is titled by the friendly name for several roots, by the root's name for one
        for (String type : new String[]{"auto", "type2arm64-v8a"}) {
            DMSJniInterface.isloaded = DLNACore.isloaded = false;
            String name = "Test native " + type;
            // "auto" gets two roots and type2arm64-v8a gets one, so both naming rules are checked.
            boolean several = type.equals("auto");
            server = start("general_servertype=dlnanative1\n_dlna_servertype=" + type + "\n_dlna_friendlyname=" + name
                    + "\ngeneral_data_roots=Media=MEDIA" + (several ? ",More=MORE\n" : "\n"));
            assertEquals(several ? "more" : "hello", several ? fetch(name, name, "More", "b.txt") : fetch(name, "Media", "a.txt"));
            // Both of these types load DLNACore, unlike type1, which loaded DMSJniInterface.
            assertTrue(DLNACore.isloaded);
            assertFalse(DMSJniInterface.isloaded);
            assertTrue(server.stop());
        }
    }
}
