// Stand-in for Cling 2 (not on Maven Central): a DLNA document entry, handed on to jUPnP's (its nested Version is jUPnP's).
package org.fourthline.cling.model.types;

public class DLNADoc extends org.jupnp.model.types.DLNADoc {
    public DLNADoc(String devClass, Version version) {
        super(devClass, version);
    }
}
