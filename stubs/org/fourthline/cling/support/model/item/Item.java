// Stand-in for Cling 2 (not on Maven Central): a DIDL item, handed on to jUPnP's.
package org.fourthline.cling.support.model.item;

import org.jupnp.support.model.DIDLObject;

public class Item extends org.jupnp.support.model.item.Item {
    public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz) {
        super(id, parentID, title, creator, clazz);
    }
}
