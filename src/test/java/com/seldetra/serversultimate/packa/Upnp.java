/*
 * Finds a DLNA media server on the local network and reads its content over HTTP. discover sends
 * SSDP searches and fetches each answering device's description until one carries the wanted
 * friendly name. browse takes that description URL, finds the ContentDirectory control URL in it
 * and posts a SOAP Browse, returning unescaped DIDL-Lite. idOf and urlOf pull a title's id or
 * resource URL out of that text, so a caller browses id by id and fetches a file with get.
 */
package com.seldetra.serversultimate.packa;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A UPnP control point for the DLNA tests: SSDP search, device description, ContentDirectory Browse and GET. */
public class Upnp {
    /** The description URL of the MediaServer with this friendly name, or null when none answers in time. */
    public static String discover(String friendlyName) throws Exception {
        // The deadline is 20 seconds from now and is checked before each new search is sent.
        long end = System.currentTimeMillis() + 20000;
        try (DatagramSocket socket = new DatagramSocket()) {
            // Each receive waits at most one second, so with no answers a fresh M-SEARCH goes out
            // about once a second.
            socket.setSoTimeout(1000);
            while (System.currentTimeMillis() < end) {
                byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n").getBytes();
                socket.send(new DatagramPacket(search, search.length, InetAddress.getByName("239.255.255.250"), 1900));
                try {
                    // Answers are read until a second passes with none; the timeout exception then
                    // ends this loop and another search is sent.
                    while (true) {
                        DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                        socket.receive(answer);
                        // The LOCATION header, matched case-insensitively, gives the description
                        // URL; an answer without one is skipped.
                        Matcher m = Pattern.compile("(?i)location:\\s*(\\S+)").matcher(new String(answer.getData(), 0, answer.getLength()));
                        // Every MediaServer answers the same search, so the fetched description's
                        // friendlyName is what picks one out; a failing fetch throws out of
                        // discover.
                        if (m.find() && get(m.group(1)).contains("<friendlyName>" + friendlyName + "</friendlyName>"))
                            return m.group(1);
                    }
                } catch (SocketTimeoutException e) {
                }
            }
        }
        return null;
    }

    /** The DIDL-Lite of the direct children of an object, through the device's ContentDirectory. */
    public static String browse(String location, String objectId) throws Exception {
        // The first controlURL after the ContentDirectory:1 serviceType is taken; DOTALL lets the
        // lazy match span lines.
        Matcher m = Pattern.compile("ContentDirectory:1</serviceType>.*?<controlURL>(.*?)</controlURL>", Pattern.DOTALL).matcher(get(location));
        m.find();
        // A relative control URL is resolved against the description URL.
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(location), m.group(1)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
        // RequestedCount 0 asks for all children in one answer.
        c.getOutputStream().write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
                + "<ObjectID>" + objectId + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
                + "<StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>").getBytes());
        String body = read(c.getInputStream());
        // Result carries the DIDL-Lite as escaped XML text; 8 is the length of "<Result>".
        String result = body.substring(body.indexOf("<Result>") + 8, body.indexOf("</Result>"));
        // &amp; is replaced last, so text reading &amp;lt; ends as &lt; and not as <.
        return result.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** The id of the container or item with this title in a DIDL-Lite result. */
    public static String idOf(String didl, String title) {
        // The tempered group stops the match from leaving the element it started in, and the title
        // is quoted so its characters match literally; e.g. <item id="5"
        // ...><dc:title>a.mp3</dc:title> gives "5".
        Matcher m = Pattern.compile("<(container|item)[^>]* id=\"([^\"]+)\"[^>]*>(?:(?!</\\1>).)*<dc:title>" + Pattern.quote(title) + "</dc:title>", Pattern.DOTALL).matcher(didl);
        return m.find() ? m.group(2) : null;
    }

    /** The resource URL of the item with this title in a DIDL-Lite result. */
    public static String urlOf(String didl, String title) {
        // The res taken is the first one after the title before an </item>, so it belongs to that
        // title's item.
        Matcher m = Pattern.compile("<dc:title>" + Pattern.quote(title) + "</dc:title>(?:(?!</item>).)*<res[^>]*>([^<]+)</res>", Pattern.DOTALL).matcher(didl);
        return m.find() ? m.group(1) : null;
    }

    public static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
