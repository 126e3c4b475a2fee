// Stand-in for Cling 2 (not on Maven Central): the UPnP service, handed on to jUPnP's, started at once as Cling's was.
package org.fourthline.cling;

import org.jupnp.UpnpServiceConfiguration;

public class UpnpServiceImpl extends org.jupnp.UpnpServiceImpl implements UpnpService {
    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        super(configuration);
        startup();
    }
}
