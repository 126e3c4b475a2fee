// Stand-in for Cling 1 (not on Maven Central): the Android configuration, the same as the Cling 2 stand-in's; the WifiManager is not needed for it.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration extends org.fourthline.cling.android.AndroidUpnpServiceConfiguration {
    /**
     * Unlike Cling 1, which uses the WifiManager to find network addresses, this stub ignores it.
     */
    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        super();
    }
}
