// Stand-in for Cling 2 (not on Maven Central): a DIDL Image item, handed on to jUPnP's.
package org.fourthline.cling.support.model.item;

import org.jupnp.support.model.Res;

public class ImageItem extends org.jupnp.support.model.item.ImageItem {
    public ImageItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, resources);
    }
}
