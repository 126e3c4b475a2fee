// Stand-in for the DLNA-toad media server classes (not on Maven Central), written from DlnaServer2's calls:
// the registry listener that logs devices appearing and leaving.
package com.vaguehope.dlnatoad.dlnaserver;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

import android.util.Log;

public class DeviceWatcher extends DefaultRegistryListener {
    private static final String TAG = "DeviceWatcher";

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        Log.i(TAG, "Device found: " + device.getDisplayString());
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        Log.i(TAG, "Device gone: " + device.getDisplayString());
    }
}
