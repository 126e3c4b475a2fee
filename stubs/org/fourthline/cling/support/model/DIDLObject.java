// Stand-in for Cling 2 (not on Maven Central): holds the DIDL object class, handed on to jUPnP's.
package org.fourthline.cling.support.model;

public abstract class DIDLObject {
    public static class Class extends org.jupnp.support.model.DIDLObject.Class {
        public Class(String value) {
            super(value);
        }
    }
}
