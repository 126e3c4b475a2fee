// Stand-in for Cling 1 (not on Maven Central): the UPnP service, handed on to jUPnP's.
package org.teleal.cling;

public interface UpnpService extends org.jupnp.UpnpService {
}
