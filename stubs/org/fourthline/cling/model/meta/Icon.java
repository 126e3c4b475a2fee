// Stand-in for Cling 2 (not on Maven Central): a device icon, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

public class Icon extends org.jupnp.model.meta.Icon {
    public Icon(String mimeType, int width, int height, int depth, String uniqueName, byte[] data) {
        super(mimeType, width, height, depth, uniqueName, data);
    }
}
