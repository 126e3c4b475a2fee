// Stand-in for the DLNA-toad media server classes (not on Maven Central), written from DlnaServer2's calls:
// the content directory: a UPnP ContentDirectory that answers Browse from the media index MediaLibrary fills.
package com.vaguehope.dlnatoad.dlnaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.seldetra.serversultimate.dlnaserver.DlnaServer2;
import com.wireme.mediaserver.ContentDirectoryService;
import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;

public class ContentDirectory extends ContentDirectoryService {
    private final Map<String, ContentNode> nodes = new ConcurrentHashMap<String, ContentNode>();
    final DlnaServer2 server;

    public ContentDirectory(DlnaServer2 server) {
        this.server = server;
        clear();
    }

    @Override
    protected ContentNode getNode(String id) {
        return nodes.get(id);
    }

    public ContentNode getRoot() {
        return nodes.get(ContentTree.ROOT_ID);
    }

    public void addNode(ContentNode node) {
        nodes.put(node.getId(), node);
    }

    public Map<String, ContentNode> getNodes() {
        return nodes;
    }

    /** The number of media items in the index. */
    public int getCount() {
        int count = 0;
        for (ContentNode node : nodes.values())
            if (node.isItem())
                count++;
        return count;
    }

    /** Empties the index down to its root container. */
    public void clear() {
        nodes.clear();
        addNode(ContentTree.newRootNode());
    }
}
