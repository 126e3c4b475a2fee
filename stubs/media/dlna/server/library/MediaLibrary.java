// Stand-in for the media library of the DLNA type 2 server (not on Maven Central), written from DlnaServer2's calls:
// walks the roots and fills the index that the content directory d answers from.
package media.dlna.server.library;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

import com.vaguehope.dlnatoad.dlnaserver.ContentDirectory;
import com.wireme.mediaserver.ContentNode;

public class MediaLibrary {
    public final List<File> roots;
    public final ContentDirectory index;
    private final String baseUrl;
    private int counter = 0;

    public MediaLibrary(List<File> roots, ContentDirectory index, String baseUrl) {
        this.roots = new ArrayList<File>(roots);
        this.index = index;
        this.baseUrl = baseUrl;
    }

    public void load() {
        for (File root : roots)
            if (root.isDirectory())
                addFolder(index.getRoot().getContainer(), root);
    }

    private void addFolder(Container parent, File folder) {
        Container container = new Container();
        container.setId("c" + (++counter));
        container.setParentID(parent.getId());
        container.setTitle(folder.getName());
        container.setClazz(new DIDLObject.Class("object.container.storageFolder"));
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        parent.addContainer(container);
        parent.setChildCount(parent.getChildCount() + 1);
        index.addNode(new ContentNode(container.getId(), container));
        File[] children = folder.listFiles();
        if (children == null)
            return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isHidden() || !child.canRead())
                continue;
            if (child.isDirectory()) {
                addFolder(container, child);
            } else {
                Item item = createItem("i" + (++counter), container.getId(), child, baseUrl);
                container.addItem(item);
                container.setChildCount(container.getChildCount() + 1);
                index.addNode(new ContentNode(item.getId(), item, child.getAbsolutePath()));
            }
        }
    }

    /** The item for a file, its class told by its MIME type, its resource under the base URL. */
    static Item createItem(String id, String parentId, File file, String baseUrl) {
        String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        if (mime == null)
            mime = file.getName().toLowerCase().endsWith(".ogg") ? "audio/ogg" : "application/octet-stream";
        Res res = new Res(MimeType.valueOf(mime), file.length(), baseUrl + "/" + id);
        String title = file.getName();
        if (mime.startsWith("video/"))
            return new VideoItem(id, parentId, title, "", res);
        if (mime.startsWith("audio/"))
            return new MusicTrack(id, parentId, title, "", "", new PersonWithRole(""), res);
        if (mime.startsWith("image/"))
            return new ImageItem(id, parentId, title, "", res);
        if (mime.startsWith("text/"))
            return new TextItem(id, parentId, title, "", res);
        Item item = new Item(id, parentId, title, "", new DIDLObject.Class("object.item"));
        item.addResource(res);
        return item;
    }
}
