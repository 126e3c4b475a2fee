// Stand-in for Cling 2 (not on Maven Central): a UPnP device type, handed on to jUPnP's.
package org.fourthline.cling.model.types;

public class UDADeviceType extends org.jupnp.model.types.UDADeviceType {
    public UDADeviceType(String type, int version) {
        super(type, version);
    }
}
