// Stand-in for Cling 2 (not on Maven Central): a local device, handed on to jUPnP's (its constructors throw jUPnP's ValidationException).
package org.fourthline.cling.model.meta;

import org.jupnp.model.ValidationException;
import org.jupnp.model.types.DeviceType;

public class LocalDevice extends org.jupnp.model.meta.LocalDevice {
    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService<?> service) throws ValidationException {
        super(identity, type, details, service);
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService<?> service) throws ValidationException {
        super(identity, type, details, icon, service);
    }
}
