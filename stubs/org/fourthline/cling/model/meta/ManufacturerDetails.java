// Stand-in for Cling 2 (not on Maven Central): a device's manufacturer, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

import java.net.URI;

public class ManufacturerDetails extends org.jupnp.model.meta.ManufacturerDetails {
    public ManufacturerDetails(String manufacturer) {
        super(manufacturer);
    }

    public ManufacturerDetails(String manufacturer, String manufacturerURI) {
        super(manufacturer, manufacturerURI.isEmpty() ? null : URI.create(manufacturerURI));
    }
}
