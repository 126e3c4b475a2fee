// Stand-in for Cling 2 (not on Maven Central): the UPnP service, handed on to jUPnP's.
package org.fourthline.cling;

public interface UpnpService extends org.jupnp.UpnpService {
}
