// Stand-in for Cling 1 (not on Maven Central): the UPnP service, handed on to jUPnP's through the Cling 2 stand-in.
package org.teleal.cling;

import org.jupnp.UpnpServiceConfiguration;

public class UpnpServiceImpl extends org.fourthline.cling.UpnpServiceImpl implements UpnpService {
    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        super(configuration);
    }
}
