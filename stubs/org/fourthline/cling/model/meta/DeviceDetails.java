// Stand-in for Cling 2 (not on Maven Central): a device's details, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

import java.net.URI;

import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;

public class DeviceDetails extends org.jupnp.model.meta.DeviceDetails {
    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturer, ModelDetails model) {
        super(friendlyName, manufacturer, model);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturer, ModelDetails model, String serialNumber,
            String upc, String presentationURI, DLNADoc[] dlnaDocs, DLNACaps dlnaCaps) {
        super(friendlyName, manufacturer, model, serialNumber, upc, URI.create(presentationURI), dlnaDocs, dlnaCaps);
    }
}
