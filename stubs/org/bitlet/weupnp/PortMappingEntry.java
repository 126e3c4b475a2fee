// Replacement for weupnp's PortMappingEntry (the served weupnp 0.1.4 lacks GatewayDevice.getInterfaceData()):
// what a gateway's GetSpecificPortMappingEntry answers.
package org.bitlet.weupnp;

/**
 * Public fields only, without weupnp's getters, setters and its other mapping fields.
 */
public class PortMappingEntry {
    public String internalClient;
    public int internalPort;
    public String description;
}
