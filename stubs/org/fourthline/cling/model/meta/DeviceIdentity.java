// Stand-in for Cling 2 (not on Maven Central): a device's identity, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

import org.jupnp.model.types.UDN;

public class DeviceIdentity extends org.jupnp.model.meta.DeviceIdentity {
    public DeviceIdentity(UDN udn) {
        super(udn);
    }
}
