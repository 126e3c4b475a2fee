// Stand-in for Cling 2 (not on Maven Central): the manager that creates a local service's implementation, handed on to jUPnP's.
package org.fourthline.cling.model;

import org.jupnp.model.meta.LocalService;

public class DefaultServiceManager<T> extends org.jupnp.model.DefaultServiceManager<T> {
    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        super(service, serviceClass);
    }
}
