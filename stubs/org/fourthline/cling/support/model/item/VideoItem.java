// Stand-in for Cling 2 (not on Maven Central): a DIDL Video item, handed on to jUPnP's.
package org.fourthline.cling.support.model.item;

import org.jupnp.support.model.Res;

public class VideoItem extends org.jupnp.support.model.item.VideoItem {
    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, resources);
    }
}
