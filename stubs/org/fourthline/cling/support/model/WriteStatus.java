// Stand-in for Cling 2 (not on Maven Central): a DIDL object's write status, matched by name to jUPnP's.
package org.fourthline.cling.support.model;

public enum WriteStatus {
    WRITABLE, NOT_WRITABLE, UNKNOWN, MIXED;

    public org.jupnp.support.model.WriteStatus toJupnp() {
        return org.jupnp.support.model.WriteStatus.valueOf(name());
    }
}
