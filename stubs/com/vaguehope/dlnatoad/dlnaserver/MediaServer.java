// Stand-in for the DLNA-toad media server classes (not on Maven Central), written from DlnaServer2's calls:
// the MediaServer device carrying the content directory, named general_name.
package com.vaguehope.dlnatoad.dlnaserver;

import java.util.UUID;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.jupnp.model.DefaultServiceManager;

import com.seldetra.serversultimate.dlnaserver.DlnaServer2;

public class MediaServer {
    private final String name;
    private final ContentDirectory contentDirectory;

    public MediaServer(DlnaServer2 server, ContentDirectory contentDirectory) {
        this(server.servers.general_name, contentDirectory);
    }

    public MediaServer(String name, ContentDirectory contentDirectory) {
        this.name = name;
        this.contentDirectory = contentDirectory;
    }

    /** The device. */
    @SuppressWarnings("unchecked")
    public LocalDevice getDevice() throws Exception {
        LocalService<ContentDirectory> service = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
        service.setManager(new DefaultServiceManager<ContentDirectory>(service, ContentDirectory.class) {
            @Override
            protected ContentDirectory createServiceInstance() {
                return contentDirectory;
            }
        });
        DeviceDetails details = new DeviceDetails(name, new ManufacturerDetails("Servers Pack"),
                new ModelDetails("MediaServer", "UPnP media server", "1"));
        UDN udn = new UDN(UUID.nameUUIDFromBytes(("MediaServer " + name).getBytes("UTF-8")));
        return new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaServer", 1), details, service);
    }
}
