// Replacement for weupnp's GatewayDevice (the served weupnp 0.1.4 lacks getInterfaceData()): a gateway's
// description and the SOAP calls of its WAN IP (or PPP) connection service.
package org.bitlet.weupnp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GatewayDevice {

    /** The interface a gateway was found on. */
    public static class InterfaceData {
        public String _interfaceListName;
        public boolean _isipv4;
    }

    private final String location;
    private final InetAddress localAddress;
    private final InterfaceData interfaceData = new InterfaceData();
    private String modelName = "";
    private String modelNumber = "";
    private String serviceType;
    private URL controlUrl;

    GatewayDevice(String location, InetAddress localAddress, String interfaceName, boolean ipv4) {
        this.location = location;
        this.localAddress = localAddress;
        interfaceData._interfaceListName = interfaceName;
        interfaceData._isipv4 = ipv4;
    }

    void loadDescription() throws Exception {
        Document doc;
        try (InputStream in = new URL(location).openStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        modelName = text(doc.getDocumentElement(), "modelName");
        modelNumber = text(doc.getDocumentElement(), "modelNumber");
        URL base = new URL(location);
        String urlBase = text(doc.getDocumentElement(), "URLBase");
        if (!urlBase.isEmpty())
            base = new URL(urlBase);
        NodeList services = doc.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String type = text(service, "serviceType");
            if (type.startsWith("urn:schemas-upnp-org:service:WANIPConnection:")
                    || type.startsWith("urn:schemas-upnp-org:service:WANPPPConnection:")) {
                serviceType = type;
                controlUrl = new URL(base, text(service, "controlURL"));
                return;
            }
        }
        throw new Exception("no WAN connection service in " + location);
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Any failure of the GetStatusInfo call gives false here, whether it is a connection error, a
     * non-200 answer or an unparsable reply. weupnp's isConnected declares IOException and
     * SAXException and lets them through instead.
     */
    boolean isConnected() {
        try {
            return "Connected".equalsIgnoreCase(soap("GetStatusInfo", new LinkedHashMap<String, String>()).get("NewConnectionStatus"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends one SOAP action to the connection service and returns the answer's values by name; throws on a fault. */
    private Map<String, String> soap(String action, Map<String, String> args) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?>\r\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + serviceType + "\">");
        for (Map.Entry<String, String> arg : args.entrySet())
            body.append('<').append(arg.getKey()).append('>').append(arg.getValue()).append("</").append(arg.getKey()).append('>');
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection conn = (HttpURLConnection) controlUrl.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(GatewayDiscover.timeout);
        conn.setReadTimeout(GatewayDiscover.timeout * 4);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        conn.setRequestProperty("SOAPAction", "\"" + serviceType + "#" + action + "\"");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200)
            throw new Exception(action + " failed: HTTP " + conn.getResponseCode());
        byte[] answer;
        try (InputStream in = conn.getInputStream()) {
            answer = in.readAllBytes();
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
        Map<String, String> values = new LinkedHashMap<String, String>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getElementsByTagName("*").getLength() == 0)
                values.put(e.getLocalName() != null ? e.getLocalName() : e.getTagName(), e.getTextContent().trim());
        }
        return values;
    }

    public String getModelName() { return modelName; }

    public String getModelNumber() { return modelNumber; }

    public InetAddress getLocalAddress() { return localAddress; }

    public InterfaceData getInterfaceData() { return interfaceData; }

    /** The arguments that name a port mapping: any remote host, the external port and the protocol. */
    private static Map<String, String> portArgs(int externalPort, String protocol) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        args.put("NewRemoteHost", "");
        args.put("NewExternalPort", Integer.toString(externalPort));
        args.put("NewProtocol", protocol);
        return args;
    }

    /**
     * A failed call returns false rather than throwing, unlike weupnp's addPortMapping, which
     * declares IOException and SAXException. A non-200 answer also returns false, because soap
     * throws on it and the exception is caught here.
     */
    public boolean addPortMapping(int externalPort, int internalPort, String internalClient, String protocol, String description) {
        Map<String, String> args = portArgs(externalPort, protocol);
        args.put("NewInternalPort", Integer.toString(internalPort));
        args.put("NewInternalClient", internalClient);
        args.put("NewEnabled", "1");
        args.put("NewPortMappingDescription", description);
        args.put("NewLeaseDuration", "0");
        try {
            soap("AddPortMapping", args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * As with addPortMapping, failures return false here instead of the IOException or
     * SAXException that weupnp's deletePortMapping throws.
     */
    public boolean deletePortMapping(int externalPort, String protocol) {
        Map<String, String> args = portArgs(externalPort, protocol);
        try {
            soap("DeletePortMapping", args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Failures return false here rather than the IOException or SAXException that weupnp throws.
     * An answer that lacks NewInternalPort also returns false, because parseInt throws on the null
     * value and that exception is caught.
     */
    public boolean getSpecificPortMappingEntry(int externalPort, String protocol, PortMappingEntry entry) {
        Map<String, String> args = portArgs(externalPort, protocol);
        try {
            Map<String, String> values = soap("GetSpecificPortMappingEntry", args);
            entry.internalClient = values.get("NewInternalClient");
            entry.internalPort = Integer.parseInt(values.get("NewInternalPort"));
            entry.description = values.get("NewPortMappingDescription");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
