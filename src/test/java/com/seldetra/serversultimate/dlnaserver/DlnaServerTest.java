/*
 * Checks that DlnaServer objects fill the shared static ContentTree map with entries whose ids
 * carry each server's own prefix, that each item gets a UPnP class chosen from its file extension,
 * and that removing one server's entries leaves another server's entries in place. Two servers
 * share one media folder of five empty files, so the same titles appear under both prefixes and
 * classOf must filter by prefix to find the right one.
 */
package com.seldetra.serversultimate.dlnaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;

import org.fourthline.cling.support.model.container.Container;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DlnaServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a server that is marked running without being started. Its id prefix is its name with
     * spaces turned to dashes plus an underscore, e.g. "My server" gives "My-server_", which is
     * how the assertions tell the two servers' entries apart in the shared map.
     */
    DlnaServer server(String name) {
        DataSaveServers servers = new DataSaveServers();
        servers.general_name = name;
        DlnaServer server = new DlnaServer(RuntimeEnvironment.getApplication(), new DataSaveSettings(), servers);
        server.idPrefix = name.replace(" ", "-") + "_";
        server.running = true;
        return server;
    }

    /**
     * Scans the whole shared content map for an item under the given prefix with the given title
     * and returns its UPnP class string, or null when nothing matches.
     */
    String classOf(String prefix, String title) {
        for (ContentNode node : ContentTree.contentMap.values())
            if (node.getId().startsWith(prefix) && node.isItem() && node.getItem().getTitle().equals(title))
                return node.getItem().getClazz().getValue();
        return null;
    }

    @Test
    public void contentTreeIdsClassesAndCleanUp() throws Exception {
        File media = folder.newFolder("media");
        for (String name : new String[]{"a.txt", "b.mp3", "c.jpg", "d.mp4", "e.unknown"})
            new File(media, name).createNewFile();
        DlnaServer one = server("My server"), two = server("Other");
        Container root = ContentTree.getRootNode().getContainer();
        one.addFolder(root, media, "Shared");
        // With an empty title the container is named after the folder itself, as the "Other_1"
        // check below shows.
        two.addFolder(root, media, "");
        // The folder "gone" is never created, so this adds a missing folder to the first server.
        one.addFolder(root, new File(media, "gone"), "Gone");
        assertEquals("object.item.textItem", classOf("My-server_", "a.txt"));
        assertEquals("object.item.audioItem.musicTrack", classOf("My-server_", "b.mp3"));
        assertEquals("object.item.imageItem", classOf("My-server_", "c.jpg"));
        assertEquals("object.item.videoItem", classOf("My-server_", "d.mp4"));
        assertEquals("object.item", classOf("My-server_", "e.unknown"));
        // Suffix 1 is the first container this server added, the "Shared" folder holding all five
        // files.
        Container shared = ContentTree.contentMap.get("My-server_1").getContainer();
        assertEquals("Shared", shared.getTitle());
        assertEquals(5, (int) shared.getChildCount());
        assertEquals("media", ContentTree.contentMap.get("Other_1").getContainer().getTitle());
        // Only entries under the first server's prefix must go; the second server's container has
        // to survive.
        one.removeContentEntries();
        for (String id : ContentTree.contentMap.keySet())
            assertFalse(id.startsWith("My-server_"));
        assertTrue(ContentTree.contentMap.containsKey("Other_1"));
    }
}
