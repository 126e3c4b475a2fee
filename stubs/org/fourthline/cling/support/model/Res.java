// Stand-in for Cling 2 (not on Maven Central): a DIDL resource, handed on to jUPnP's.
package org.fourthline.cling.support.model;

import org.jupnp.util.MimeType;

public class Res extends org.jupnp.support.model.Res {
    public Res(MimeType mimeType, Long size, String value) {
        super(mimeType, size, value);
    }
}
