// Stand-in for seamless-util's MimeType (not on Maven Central), handed on to jUPnP's.
package org.seamless.util;

public class MimeType extends org.jupnp.util.MimeType {
    public MimeType(String type, String subtype) {
        super(type, subtype);
    }
}
