// Stand-in for Cling 2 (not on Maven Central): a unique device name, handed on to jUPnP's.
package org.fourthline.cling.model.types;

import java.util.UUID;

public class UDN extends org.jupnp.model.types.UDN {
    public UDN(UUID uuid) {
        super(uuid);
    }
}
