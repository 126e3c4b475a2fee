// Replacement for weupnp's GatewayDiscover (the served weupnp 0.1.4 lacks GatewayDevice.getInterfaceData()):
// an SSDP search for Internet Gateway Devices from each interface address, then each gateway's description.
package org.bitlet.weupnp;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayDiscover {
    static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    /** Milliseconds to wait for answers on each interface address. */
    static int timeout = Integer.getInteger("weupnp.timeout", 1500);

    private final Map<InetAddress, GatewayDevice> devices = new LinkedHashMap<InetAddress, GatewayDevice>();

    public Map<InetAddress, GatewayDevice> discover() throws Exception {
        devices.clear();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp())
                continue;
            for (InetAddress local : Collections.list(ni.getInetAddresses()))
                search(ni, local);
        }
        return devices;
    }

    private void search(NetworkInterface ni, InetAddress local) {
        boolean ipv4 = local instanceof Inet4Address;
        String group = ipv4 ? "239.255.255.250" : "[FF02::C]";
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + group + ":1900\r\nST: " + SEARCH_TARGET
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n\r\n";
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(local, 0))) {
            socket.setSoTimeout(timeout);
            byte[] out = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(out, out.length,
                    new InetSocketAddress(InetAddress.getByName(ipv4 ? "239.255.255.250" : "FF02::C%" + ni.getName()), 1900)));
            while (true) {
                DatagramPacket in = new DatagramPacket(new byte[1536], 1536);
                socket.receive(in);
                String location = header(new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII), "LOCATION");
                if (location == null)
                    continue;
                GatewayDevice device = new GatewayDevice(location, local, ni.getName(), ipv4);
                try {
                    device.loadDescription();
                    devices.put(local, device);
                } catch (Exception e) {
                }
            }
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
        }
    }

    static String header(String response, String name) {
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
                return line.substring(colon + 1).trim();
        }
        return null;
    }

    public GatewayDevice getValidGateway() {
        for (GatewayDevice device : devices.values())
            if (device.isConnected())
                return device;
        return null;
    }
}
