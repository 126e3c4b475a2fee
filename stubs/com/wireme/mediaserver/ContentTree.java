// Stand-in for the WireMe media server classes (not on Maven Central), written from DlnaServer's calls: the content tree shared by the servers, nodes by id under a root container "0".
package com.wireme.mediaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.jupnp.support.model.DIDLObject;

public class ContentTree {
    public static final String ROOT_ID = "0";
    public static final Map<String, ContentNode> contentMap = new ConcurrentHashMap<String, ContentNode>();
    private static final ContentNode rootNode = newRootNode();

    static {
        rootNode.getContainer().setSearchable(true);
        contentMap.put(ROOT_ID, rootNode);
    }

    /** A new empty root container "0", in no tree yet. */
    public static ContentNode newRootNode() {
        Container root = new Container();
        root.setId(ROOT_ID);
        root.setParentID("-1");
        root.setTitle("Root");
        root.setClazz(new DIDLObject.Class("object.container"));
        root.setRestricted(true);
        root.setWriteStatus(WriteStatus.NOT_WRITABLE);
        root.setChildCount(0);
        return new ContentNode(ROOT_ID, root);
    }

    public static ContentNode getRootNode() {
        return rootNode;
    }

    public static ContentNode getNode(String id) {
        return contentMap.get(id);
    }

    public static void addNode(String id, ContentNode node) {
        contentMap.put(id, node);
    }
}
