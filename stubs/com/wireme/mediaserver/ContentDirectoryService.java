// Stand-in for the WireMe media server classes (not on Maven Central), written from DlnaServer's calls: the UPnP ContentDirectory whose Browse answers from ContentTree (metadata, or direct children).
package com.wireme.mediaserver;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class ContentDirectoryService extends AbstractContentDirectoryService {

    /** The node Browse answers for an id. */
    protected ContentNode getNode(String id) {
        return ContentTree.getNode(id);
    }

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults,
            SortCriterion[] orderby) throws ContentDirectoryException {
        ContentNode node = getNode(objectID);
        if (node == null)
            throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
        DIDLContent didl = new DIDLContent();
        int total;
        if (browseFlag == BrowseFlag.METADATA) {
            if (node.isItem())
                didl.addItem(node.getItem());
            else
                didl.addContainer(node.getContainer());
            total = 1;
        } else {
            if (node.isItem())
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS);
            List<Object> children = new ArrayList<Object>(node.getContainer().getContainers());
            children.addAll(node.getContainer().getItems());
            total = children.size();
            long end = maxResults == 0 ? total : Math.min(total, firstResult + maxResults);
            for (long i = firstResult; i < end; i++) {
                Object child = children.get((int) i);
                if (child instanceof Container)
                    didl.addContainer((Container) child);
                else
                    didl.addItem((Item) child);
            }
        }
        try {
            int returned = didl.getContainers().size() + didl.getItems().size();
            return new BrowseResult(new DIDLParser().generate(didl), returned, total);
        } catch (Exception e) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }
}
