// Stand-in for Cling 2 (not on Maven Central): DLNA capabilities, handed on to jUPnP's.
package org.fourthline.cling.model.types;

public class DLNACaps extends org.jupnp.model.types.DLNACaps {
    public DLNACaps(String[] caps) {
        super(caps);
    }
}
