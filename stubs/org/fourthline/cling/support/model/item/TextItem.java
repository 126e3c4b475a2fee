// Stand-in for Cling 2 (not on Maven Central): a DIDL Text item, handed on to jUPnP's.
package org.fourthline.cling.support.model.item;

import org.jupnp.support.model.Res;

public class TextItem extends org.jupnp.support.model.item.TextItem {
    public TextItem(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, resources);
    }
}
