/*
 * Runs the networking side of one configured server. It opens the listening socket, plain or TLS,
 * on a chosen interface or on all of them. It holds Android power, Wi-Fi and multicast locks,
 * advertises the server over multicast DNS, and maps or forwards its ports through UPnP or root
 * iptables scripts. It also decides whether a connecting address may stay connected. The class
 * reads the settings objects handed to the constructor and also writes defaults back into them.
 * startAll/stopAll and the apply/remove pairs are meant to be called as matching pairs, because
 * each release step only acts on what its acquire step stored in the fields.
 */
package com.seldetra.serversultimate.packa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.seldetra.serversultimate.R;
import com.seldetra.serversultimate.library.dataserializable.DataOther;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveServersAllowedIP;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;
import com.seldetra.serversultimate.library.dataserializable.DataStatic;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6AddressRange;
import com.googlecode.ipv6.IPv6Network;

import org.bitlet.weupnp.GatewayDevice;
import org.bitlet.weupnp.GatewayDiscover;
import org.bitlet.weupnp.PortMappingEntry;

/**
 * Keeps at most one handle for each lock and one JmDNS instance. A null field means that resource
 * is not held, and each acquire or start method releases an existing handle before creating a new
 * one.
 */
public class ServerNetworkManager {
	
	PowerManager.WakeLock wakeLock = null;
	WifiManager.MulticastLock multicastLock = null;
	WifiManager.WifiLock wifiLock = null;
	JmDNS jmDNS = null;
	
	/**
	 * Supplies the system services, the raw resources (keystore and tool archives) and the files
	 * directory where tools and shell scripts are placed.
	 */
	Context context;
	LogBroadcaster log;
	/**
	 * Read by every method and also modified: createSslContext and the prepare*Tool methods store
	 * default values here, and prepareBusyboxTool can switch busybox to "disable1".
	 */
	public DataSaveServers serverSettings = null;
	/**
	 * Only used by isAddressAllowed, for the mail sender and the sender account of connection
	 * e-mails.
	 */
	DataSaveSettings appSettings = null;
	
	public ServerNetworkManager(Context context, DataSaveSettings appSettings, DataSaveServers serverSettings, LogBroadcaster log) {
		this.context = context;
		this.log = log;
		this.serverSettings = serverSettings;
		this.appSettings = appSettings;
	}
	
	public String describeAddress(int port) {
		String addr = getBindHost();
		if (NetworkAddresses.isIpv4(addr))
			return addr + ":" + port;
		return "[" + addr + "]:" + port;
	}
	
	/**
	 * Creates an unbound plain or TLS server socket, then binds it to the configured interface or
	 * to all interfaces with the configured backlog. It returns null, after logging, when the
	 * interface spec cannot be resolved, so callers must handle a null socket.
	 */
	public ServerSocket openServerSocket(int port) throws Exception {
		ServerSocket ss;
		try {
			if (!serverSettings.general_ssl_enablessl) {
				 ss = new ServerSocket();
				 } else
				{
				SSLContext sc = createSslContext();
				SSLServerSocketFactory fctr = sc.getServerSocketFactory();
				SSLServerSocket sss = (SSLServerSocket) fctr.createServerSocket();
				// The cipher list is narrowed from the suites the socket supports, so a provider
				// never gets a suite name it does not know.
				sss.setEnabledCipherSuites(filterCipherSuites(sss.getSupportedCipherSuites()));
                // Makes this side take the server role in the TLS handshake.
                sss.setUseClientMode(false);
                ss = sss;
				} 
			} catch (Exception e) {
			// a TLS server whose keystore can't be read is not served in plain text
			if (serverSettings.general_ssl_enablessl)
				throw e;
			ss = new ServerSocket();
			}
		
		try {
			// Address reuse has to be set before bind to take effect; it lets a restarted server
			// rebind a port that still has connections in TIME_WAIT. A failure here is ignored
			// because binding can still succeed without it.
			ss.setReuseAddress(true);
			} catch (Exception e) {
			}
		
		// "all" means the wildcard address; any other value is an interface spec that
		// NetworkAddresses.parseAddressSpec turns into one address.
		if(!serverSettings.general_bindtointerface.equals("all")) {
			InetAddress i = NetworkAddresses.parseAddressSpec(serverSettings.general_bindtointerface);
			
			if(i==null) {
				// The spec has the form "name##..."; only the part before "##" is shown to the
				// user.
				String[] dataarr = serverSettings.general_bindtointerface.split("##");
				log.logError("Error listening on interface '" + dataarr[0] + "', check the selected interface settings and whether it is available.", null);
				return null;
				}
			
			// The backlog from the settings limits how many pending connections the OS queues
			// before accept is called.
			ss.bind(new InetSocketAddress(i, port), serverSettings.general_backlog);
			} else {
				ss.bind(new InetSocketAddress(port), serverSettings.general_backlog);
			}
		
		InetAddress inetAddress = ss.getInetAddress();
        if (inetAddress == null)
        	log.logError("Created socket is unbound.", null);
        else
        	log.logUpdate("Listening on port '" + ss.getLocalPort() + "' and local address '" + inetAddress.getHostAddress() + "'" + ((inetAddress.getHostAddress().equals("0.0.0.0") ? " (all IP's)" : "")) + ".", null);

		return (ss);
	}
	
	/**
	 * Removes suites whose names mark no encryption (_NULL_ or a trailing _NULL), no
	 * authentication (_ANON_) or export strength (_EXPORT). The check is case-insensitive, and the
	 * remaining suites keep their original order and spelling.
	 */
	private String[] filterCipherSuites(String[] suites) {
		ArrayList<String> result = new ArrayList<String>();
		for(String suite : suites) {
			String upper = suite.toUpperCase();
			if(upper.contains("_NULL_") || upper.endsWith("_NULL") || upper.contains("_ANON_") || upper.contains("_EXPORT"))
				continue;
			result.add(suite);
			}
		return result.toArray(new String[0]);
	}
	
	/**
	 * Keeps the CPU running while the screen is off, but only when the setting is on. Calling it
	 * again releases the old lock first, so only one wake lock is held at a time.
	 */
	public void acquirePartialWakeLock() throws Exception {
		if(!serverSettings.general_partialwakelock_enable)
			return;
		
		if(wakeLock!=null) 
			try { releasePartialWakeLock(); } catch(Exception e) {}
		
		log.logUpdate("Adding partial wake lock...", "");
		
		try {
			// The lock tag uses the short id when it has at least two characters and the full
			// unique id otherwise, for example "ab_partialwakelock".
			String uniqueid = serverSettings.general_uniqueid;
            if (serverSettings.general_uniqueid_short!=null && serverSettings.general_uniqueid_short.length() >= 2)
            	uniqueid = serverSettings.general_uniqueid_short;
            PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerMgr.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, uniqueid + "_partialwakelock");
            // Without reference counting, a single release frees the lock however many times
            // acquire was called.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            
            log.logUpdate("Added partial wake lock...", "");
		} catch(Exception e) {
			log.logError("Adding partial wake lock error: " + e.getMessage() + "...", "");
			// On failure the half-created lock is released and the field is cleared, so a later
			// call starts from nothing.
			releasePartialWakeLock();
		}
	}
	
	/**
	 * Builds iptables arguments that redirect each nonzero external forwarding port to its server
	 * port and runs them as root through runIptablesRules. For port1=21, forwarding 2121 and type
	 * "tcp" this gives "-t nat -A PREROUTING -p tcp --dport 2121 -j DNAT --to-destination :21"
	 * plus an INPUT accept rule for 2121.
	 */
	public void applyPortForwarding() {
		if(!serverSettings.general_ports_portforwarding)
			return;
		
		ArrayList<String> scripttoexecute = new ArrayList<String>();
		// The first three entries set the default policies to ACCEPT. Their being first also
		// matters to runIptablesRules, which looks at entry 0 to tell adding from removing.
		scripttoexecute.add("-P INPUT ACCEPT");
		scripttoexecute.add("-P FORWARD ACCEPT");
		scripttoexecute.add("-P OUTPUT ACCEPT");
		
		// Collects the forwarded ports for the log separated by ";", for example "2121;8443". When
		// port1 is not forwarded the text starts with ";".
		String forwards = "";
		

		// Each of the four port slots is handled the same way: a zero forwarding port skips the
		// slot, and the type "tcp", "udp" or "both" picks which protocol rules are added.
		if(serverSettings.general_port1_portforwarding!=0) {
			forwards += serverSettings.general_port1_portforwarding + "";
			if(serverSettings.general_port1_type.equals("both") || serverSettings.general_port1_type.equals("tcp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p tcp --dport " + serverSettings.general_port1_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port1);
				// Accepts new and existing TCP connections that arrive on the external port.
				scripttoexecute.add("-t nat -A INPUT -p tcp --dport " + serverSettings.general_port1_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port1_type.equals("both") || serverSettings.general_port1_type.equals("udp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p udp --dport " + serverSettings.general_port1_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port1);
				// For UDP, a second rule rewrites locally sent packets from the server port to the
				// external port, the reverse of the PREROUTING rule.
				scripttoexecute.add("-t nat -A OUTPUT -p udp --dport " + serverSettings.general_port1 + " -j DNAT --to-destination :" + serverSettings.general_port1_portforwarding);
				}
			}
		
		if(serverSettings.general_port2_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port2_portforwarding;
			if(serverSettings.general_port2_type.equals("both") || serverSettings.general_port2_type.equals("tcp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p tcp --dport " + serverSettings.general_port2_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port2);
				scripttoexecute.add("-t nat -A INPUT -p tcp --dport " + serverSettings.general_port2_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port2_type.equals("both") || serverSettings.general_port2_type.equals("udp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p udp --dport " + serverSettings.general_port2_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port2);
				scripttoexecute.add("-t nat -A OUTPUT -p udp --dport " + serverSettings.general_port2 + " -j DNAT --to-destination :" + serverSettings.general_port2_portforwarding);
				}
			}
		
		if(serverSettings.general_port3_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port3_portforwarding;
			if(serverSettings.general_port3_type.equals("both") || serverSettings.general_port3_type.equals("tcp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p tcp --dport " + serverSettings.general_port3_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port3);
				scripttoexecute.add("-t nat -A INPUT -p tcp --dport " + serverSettings.general_port3_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port3_type.equals("both") || serverSettings.general_port3_type.equals("udp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p udp --dport " + serverSettings.general_port3_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port3);
				scripttoexecute.add("-t nat -A OUTPUT -p udp --dport " + serverSettings.general_port3 + " -j DNAT --to-destination :" + serverSettings.general_port3_portforwarding);
				}
			}
		
		if(serverSettings.general_port4_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port4_portforwarding;
			if(serverSettings.general_port4_type.equals("both") || serverSettings.general_port4_type.equals("tcp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p tcp --dport " + serverSettings.general_port4_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port4);
				scripttoexecute.add("-t nat -A INPUT -p tcp --dport " + serverSettings.general_port4_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port4_type.equals("both") || serverSettings.general_port4_type.equals("udp")) {
				scripttoexecute.add("-t nat -A PREROUTING -p udp --dport " + serverSettings.general_port4_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port4);
				scripttoexecute.add("-t nat -A OUTPUT -p udp --dport " + serverSettings.general_port4 + " -j DNAT --to-destination :" + serverSettings.general_port4_portforwarding);
				}
			}

		log.logUpdate("Applying forwarding rules (root, " + forwards + ")...", "");
		// Errors from the script are logged by runIptablesRules and not returned, so this method
		// never reports failure to its caller.
		runIptablesRules(scripttoexecute);
	}
	
	/**
	 * Maps the server ports on a UPnP router. When forwarding is on, the external forwarding ports
	 * are mapped too. Any existing mapping stops the run unless overwriting is allowed. Every
	 * failure is logged and none is thrown, despite the throws clause.
	 */
	public void applyUpnpMapping() throws Exception {
		try {
			if(!serverSettings.general_upnp_enable)
				return;
			
			// An empty gateway setting means UPnP was never configured; "default" or an interface
			// spec is expected (see findUpnpGateway).
			if(serverSettings.general_upnp_defaultgateway.equals("")) {
				log.logError("Applying UPnP mapping error: no default gateway set...", "");
				return;
				}
				
			log.logUpdate("Applying UPnP mapping...", "");
				
			GatewayDevice activeGW = findUpnpGateway();
			if(activeGW==null) {
				log.logError("Applying UPnP mapping error: no gateway found...", "");
				return;
				}
				
			log.logUpdate("UPnP device found: " + activeGW.getModelName() + " (" + activeGW.getModelNumber() + ") / " + activeGW.getLocalAddress().getHostAddress(), "");
				
			String alreadyexistingmapping = "";
				
			// One entry object is reused for every query, because each call only needs a true or
			// false answer and the entry's contents are never read here.
			PortMappingEntry portMapping = new PortMappingEntry();
				
			// Each call returns text such as "TCP:8080/UDP:8080/" for a port that already has
			// mappings, or "" for port 0 or no mapping.
			alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port1, serverSettings.general_port1_type);
			alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port2, serverSettings.general_port2_type);
			alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port3, serverSettings.general_port3_type);
			alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port4, serverSettings.general_port4_type);
				
			// Forwarding ports use their slot's protocol type, the same as in applyPortForwarding.
			if(serverSettings.general_ports_portforwarding) {
				alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port1_portforwarding, serverSettings.general_port1_type);
				alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port2_portforwarding, serverSettings.general_port2_type);
				alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port3_portforwarding, serverSettings.general_port3_type);
				alreadyexistingmapping += checkPortMapping(activeGW, portMapping, serverSettings.general_port4_portforwarding, serverSettings.general_port4_type);
				}
				
			// Only the last separator is removed, so "TCP:8080/UDP:8080/" is logged as
			// "TCP:8080/UDP:8080".
			if(alreadyexistingmapping.endsWith("/"))
				alreadyexistingmapping = alreadyexistingmapping.substring(0, alreadyexistingmapping.length()-1);
				
			// With overwriting off, any existing mapping stops the whole run before anything is
			// added, so no port is left half-mapped.
			if(!alreadyexistingmapping.equals("") && !serverSettings.general_upnp_overwriteexistingmappings) {
				log.logError("Applying UPnP mapping error: already existing mappings for " + alreadyexistingmapping + "...", "");
				return;
				}
			
			if(!alreadyexistingmapping.equals(""))
				log.logUpdate("Already existing mappings for " + alreadyexistingmapping + ", overwriting...", "");
			
			String applied = "";
			String notapplied = "";
				
			String[] res;
			// Each call returns {applied, notapplied}. A port whose gateway call threw an
			// exception appears in neither list.
			res = addPortMappings(activeGW, serverSettings.general_port1, serverSettings.general_port1_type);
			applied += res[0]; notapplied += res[1];
			res = addPortMappings(activeGW, serverSettings.general_port2, serverSettings.general_port2_type);
			applied += res[0]; notapplied += res[1];
			res = addPortMappings(activeGW, serverSettings.general_port3, serverSettings.general_port3_type);
			applied += res[0]; notapplied += res[1];
			res = addPortMappings(activeGW, serverSettings.general_port4, serverSettings.general_port4_type);
			applied += res[0]; notapplied += res[1];
				
			if(serverSettings.general_ports_portforwarding) {
				res = addPortMappings(activeGW, serverSettings.general_port1_portforwarding, serverSettings.general_port1_type);
				applied += res[0]; notapplied += res[1];
				res = addPortMappings(activeGW, serverSettings.general_port2_portforwarding, serverSettings.general_port2_type);
				applied += res[0]; notapplied += res[1];
				res = addPortMappings(activeGW, serverSettings.general_port3_portforwarding, serverSettings.general_port3_type);
				applied += res[0]; notapplied += res[1];
				res = addPortMappings(activeGW, serverSettings.general_port4_portforwarding, serverSettings.general_port4_type);
				applied += res[0]; notapplied += res[1];
				}
				
			if(notapplied.endsWith("/"))
				notapplied = notapplied.substring(0, notapplied.length()-1);
				
			if(applied.endsWith("/"))
				applied = applied.substring(0, applied.length()-1);
				
			// Both results are logged independently, so one run can log an error and a success
			// together.
			if(!notapplied.equals(""))
				log.logError("Applying UPnP mapping error for: " + notapplied + "...", "");
			if(!applied.equals(""))
				log.logUpdate("Applied UPnP mappings: " + applied + "...", "");
			
		} catch(Exception e) {
			// Covers discovery and network failures, which this method logs instead of passing to
			// the caller.
			log.logError("Applying UPnP mapping error: " + e.getMessage() + "...", "");
		}
	}
	
	/**
	 * Keeps the Wi-Fi radio active while the server runs, but only when the setting is on. It
	 * works like acquirePartialWakeLock: the old lock is released first, the tag is built from the
	 * id, there is no reference counting, and a failed acquire is cleaned up.
	 */
	public void acquireWifiLock() throws Exception {
		if(!serverSettings.general_wifilock_enable)
			return;
		
		if(wifiLock!=null) 
			try { releaseWifiLock(); } catch(Exception e) {}
		
		log.logUpdate("Adding WIFI lock...", "");
		
		try {
			String uniqueid = serverSettings.general_uniqueid;
            if (serverSettings.general_uniqueid_short!=null && serverSettings.general_uniqueid_short.length() >= 2)
            	uniqueid = serverSettings.general_uniqueid_short;
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(uniqueid + "_wifilock");
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
            
            log.logUpdate("Added WIFI lock...", "");
		} catch(Exception e) {
			log.logError("Adding WIFI lock error: " + e.getMessage() + "...", "");
			releaseWifiLock();
		}
	}
	
	/**
	 * Vibrates for 300 ms when the setting is on. The result is always true.
	 */
	public boolean vibrateOnConnect() {
		if(serverSettings.general_vibrateonconn) {
			Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        	vib.vibrate(300);
        	}
		return true;
	}

	/**
	 * Finds the UPnP gateway, or returns null if none fits. "default" uses the library's first
	 * valid gateway; otherwise the setting "interfaceName##ipversion" picks a gateway discovered
	 * on that interface with a matching address family.
	 */
	public GatewayDevice findUpnpGateway() throws Exception {
		GatewayDevice activeGW = null;
		
		if(serverSettings.general_upnp_defaultgateway.equals("default")) {
			// The standard org.xml.sax.driver property names the SAX parser class that
			// XMLReaderFactory creates. It is set before each discovery, which parses the router's
			// XML description.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
			GatewayDiscover gatewayDiscover = new GatewayDiscover();
			gatewayDiscover.discover();
			activeGW = gatewayDiscover.getValidGateway();
			} else {
				// A spec without "##" yields fewer than two parts and leaves activeGW null.
				String[] pp = serverSettings.general_upnp_defaultgateway.split("##");
				if(pp.length>=2) {
					String ifcename = pp[0];
					String ipversion = pp[1];

					System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
					GatewayDiscover gatewayDiscover = new GatewayDiscover();
					Map<InetAddress, GatewayDevice> gateways = gatewayDiscover.discover();
					if(!gateways.isEmpty()) {
						for(GatewayDevice gateway:gateways.values()) {
							if(ifcename.trim().equals(gateway.getInterfaceData()._interfaceListName.trim()))
								if((gateway.getInterfaceData()._isipv4 && !ipversion.equals("ipv6")) || (!gateway.getInterfaceData()._isipv4 && !ipversion.equals("ipv4"))) {
								activeGW = gateway;
								break;
								}
							}
						}
					}
				}
		
		return activeGW;
	}

	/**
	 * Returns the address for multicast DNS. It tries the configured interface first, then the
	 * device's local address, then InetAddress.getLocalHost, and finally 127.0.0.1. A failed
	 * lookup on the interface is logged and then falls through to the local address.
	 */
	public InetAddress getBindAddress() {
		if(!serverSettings.general_bindtointerface.equals("all")) {
			try {
				InetAddress i = NetworkAddresses.parseAddressSpec(serverSettings.general_bindtointerface);
				if(i!=null)
					return i;
				
				String[] dataarr = serverSettings.general_bindtointerface.split("##");
				log.logError("Error getting IP for interface '" + dataarr[0] + "', check the selected interface settings and whether it is available.", null);
				
				} catch(Exception e) {			
				}
			}
		
		// getLocalHost is tried before loopback, so loopback is only used when both lookups fail.
		InetAddress i = NetworkAddresses.getLocalAddress(context);
		if(i==null) {
			try {return InetAddress.getLocalHost();} catch(Exception e) {}
			try {return InetAddress.getByName("127.0.0.1");} catch(Exception e) {}
			}
		return i;
	}
	
	public String getBindHost() {
		String ip_address = "";
		boolean add_scopeid = false;
		
		if(!serverSettings.general_bindtointerface.equals("all")) {
			try {
				InetAddress i = NetworkAddresses.parseAddressSpec(serverSettings.general_bindtointerface);
				// A null parse result is logged; the getHostAddress call below then throws, and
				// the catch returns the local IP instead.
				if(i==null) {
					String[] dataarr = serverSettings.general_bindtointerface.split("##");
					log.logError("Error getting IP for interface '" + dataarr[0] + "', check the selected interface settings and whether it is available.", null);
					}
				ip_address = i.getHostAddress();
				
				} catch(Exception e) {
				// The local IP fallback is returned at once, without the scope stripping below.
				ip_address = NetworkAddresses.getLocalIp(context);
				if(ip_address.equals(""))
					ip_address = "127.0.0.1";
				return ip_address;
				}
			
			try {
				// Unless the spec's second field is "ipv4", any "%scope" suffix is removed, so
				// "fe80::1%wlan0" becomes "fe80::1". A spec without "##" throws here, which is
				// caught, and the address is returned unchanged.
				add_scopeid = !serverSettings.general_bindtointerface.split("##")[1].equals("ipv4");
				if(add_scopeid) {
					int ipv6_index = ip_address.indexOf('%');
					if(ipv6_index >= 0)
						ip_address = ip_address.substring(0, ipv6_index);
					}
				} catch(Exception e) {
				}
			
			return ip_address;
			}
		
		ip_address = NetworkAddresses.getLocalIp(context);
		if(ip_address.equals(""))
			ip_address = "127.0.0.1";
		return ip_address;
	}
	
	/**
	 * Builds the SSLContext for openServerSocket. It loads either the keystore bundled in the app
	 * resources or a user keystore file with its own type, key algorithm and passwords. Missing
	 * protocol and algorithm settings are given defaults and saved back to the settings.
	 */
	public SSLContext createSslContext() throws Exception {
	    log.logUpdate("Preparing SSL connection (TCP)...", "");
	    
	    if(serverSettings.general_ssl_sslcontexttype==null)
	    	serverSettings.general_ssl_sslcontexttype = "TLS";
	    
	    try {
	    // An empty algorithm means KeyManagerFactory's default algorithm is used below.
	    if(serverSettings.general_ssl_keymanagementalgo==null)
	    	serverSettings.general_ssl_keymanagementalgo = "";
	    } catch(Exception e) {
	    }
	    
	    SSLContext ctx = SSLContext.getInstance(serverSettings.general_ssl_sslcontexttype);
	    
	    // The bundled certificate path always uses a BKS keystore from the raw resources and the
	    // platform's default key manager algorithm; the algorithm and file settings are ignored
	    // here.
	    if(serverSettings.general_ssl_useourcert) {
	    	KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	    	
	    	char[] password = "KEYSTORE_PASSWORD".toCharArray();
	    	
	   		KeyStore keyStore = KeyStore.getInstance("BKS");
	   		// try-with-resources closes the resource stream even when loading fails, for example
	   		// on a wrong password.
	   		try (InputStream in = context.getResources().openRawResource(R.raw.wsukeystore)) {
	   			keyStore.load(in, password);
	   		}
	   		
	   		kmf.init(keyStore, password);
		    // The null trust managers and null random source make JSSE use its defaults; only the
		    // key managers come from the keystore.
		    ctx.init(kmf.getKeyManagers(), null, null);
		    return ctx;
	    	}
	    	
    	KeyManagerFactory kmf;
	    if(serverSettings.general_ssl_keymanagementalgo.equals("")) {
	    	kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	    	} else {
			kmf = KeyManagerFactory.getInstance(serverSettings.general_ssl_keymanagementalgo);
		    }
	    
	    // The keystore password opens the store, while the key manager password unlocks the
	    // private keys in it; the two can differ.
	    char[] keystorepass = serverSettings.general_ssl_keystorepassword.toCharArray();
	    char[] managerpass = serverSettings.general_ssl_keymanagerpassword.toCharArray();
	    KeyStore keyStore = KeyStore.getInstance(serverSettings.general_ssl_keystoretype);
	    // A missing or unreadable keystore file throws from here, and openServerSocket then fails
	    // for a TLS server.
	    try (InputStream in = new FileInputStream(serverSettings.general_ssl_keystorefile)) {
	    	keyStore.load(in, keystorepass);
	    }
	    kmf.init(keyStore, managerpass);
	    
	    ctx.init(kmf.getKeyManagers(), null, null);
	    return ctx;
	}
	
	/**
	 * Releases resources in the reverse order of startAll, with multicast DNS stopped last. Each
	 * step checks its own setting and does nothing when that feature was off.
	 */
	public void stopAll() throws Exception {
		releasePartialWakeLock();
		releaseMulticastLock();
		releaseWifiLock();
		
		stopMulticastDns();
	}
	
	/**
	 * Does nothing when the feature is disabled or no lock is held. A failed release is logged,
	 * and the field is cleared anyway so the next acquire creates a new lock.
	 */
	public void releaseMulticastLock() throws Exception {
		if(!serverSettings.general_multicastlock_enable)
			return;
		
		if(multicastLock==null) 
			return;
		
		log.logUpdate("Removing multicast lock...", "");
		
		try {
			multicastLock.release();
		} catch(Exception e) {
			log.logError("Removing multicast lock error: " + e.getMessage() + "...", "");
		}
		try { multicastLock = null; } catch(Exception e) {}
		
		log.logUpdate("Removed multicast lock...", "");
	}
	
	/**
	 * Uses the same pattern as releaseMulticastLock: skipped when disabled or not held, errors
	 * logged, and the field cleared in every case.
	 */
	public void releasePartialWakeLock() throws Exception {
		if(!serverSettings.general_partialwakelock_enable)
			return;
		
		if(wakeLock==null) 
			return;
		
		log.logUpdate("Removing partial wake lock...", "");
		
		try {
			wakeLock.release();
		} catch(Exception e) {
			log.logError("Removing partial wake lock error: " + e.getMessage() + "...", "");
		}
		
		try { wakeLock = null; } catch(Exception e) {}
		
		log.logUpdate("Removed partial wake lock...", "");
	}
	
	/**
	 * Deletes the NAT rules that applyPortForwarding added, built with the same text but "-D"
	 * instead of "-A". Each rule must match the added one exactly to be removed, so changing the
	 * ports between apply and remove leaves the old rules in place.
	 */
	public void removePortForwarding() {
		if(!serverSettings.general_ports_portforwarding)
			return;
		
		// The default-policy lines are not repeated here, so entry 0 is a "-D" rule and
		// runIptablesRules treats the run as a removal. When no slot is forwarded the list is
		// empty and the run counts as adding.
		ArrayList<String> scripttoexecute = new ArrayList<String>();
		
		String forwards = "";
		
		if(serverSettings.general_port1_portforwarding!=0) {
			forwards += serverSettings.general_port1_portforwarding + "";
			if(serverSettings.general_port1_type.equals("both") || serverSettings.general_port1_type.equals("tcp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p tcp --dport " + serverSettings.general_port1_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port1);
				scripttoexecute.add("-t nat -D INPUT -p tcp --dport " + serverSettings.general_port1_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port1_type.equals("both") || serverSettings.general_port1_type.equals("udp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p udp --dport " + serverSettings.general_port1_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port1);
				scripttoexecute.add("-t nat -D OUTPUT -p udp --dport " + serverSettings.general_port1 + " -j DNAT --to-destination :" + serverSettings.general_port1_portforwarding);
				}
			}
		
		if(serverSettings.general_port2_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port2_portforwarding;
			if(serverSettings.general_port2_type.equals("both") || serverSettings.general_port2_type.equals("tcp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p tcp --dport " + serverSettings.general_port2_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port2);
				scripttoexecute.add("-t nat -D INPUT -p tcp --dport " + serverSettings.general_port2_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port2_type.equals("both") || serverSettings.general_port2_type.equals("udp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p udp --dport " + serverSettings.general_port2_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port2);
				scripttoexecute.add("-t nat -D OUTPUT -p udp --dport " + serverSettings.general_port2 + " -j DNAT --to-destination :" + serverSettings.general_port2_portforwarding);
				}
			}
		
		if(serverSettings.general_port3_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port3_portforwarding;
			if(serverSettings.general_port3_type.equals("both") || serverSettings.general_port3_type.equals("tcp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p tcp --dport " + serverSettings.general_port3_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port3);
				scripttoexecute.add("-t nat -D INPUT -p tcp --dport " + serverSettings.general_port3_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port3_type.equals("both") || serverSettings.general_port3_type.equals("udp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p udp --dport " + serverSettings.general_port3_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port3);
				scripttoexecute.add("-t nat -D OUTPUT -p udp --dport " + serverSettings.general_port3 + " -j DNAT --to-destination :" + serverSettings.general_port3_portforwarding);
				}
			}
		
		if(serverSettings.general_port4_portforwarding!=0) {
			forwards += ";" + serverSettings.general_port4_portforwarding;
			if(serverSettings.general_port4_type.equals("both") || serverSettings.general_port4_type.equals("tcp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p tcp --dport " + serverSettings.general_port4_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port4);
				scripttoexecute.add("-t nat -D INPUT -p tcp --dport " + serverSettings.general_port4_portforwarding + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
				}
			if(serverSettings.general_port4_type.equals("both") || serverSettings.general_port4_type.equals("udp")) {
				scripttoexecute.add("-t nat -D PREROUTING -p udp --dport " + serverSettings.general_port4_portforwarding + " -j DNAT --to-destination :" + serverSettings.general_port4);
				scripttoexecute.add("-t nat -D OUTPUT -p udp --dport " + serverSettings.general_port4 + " -j DNAT --to-destination :" + serverSettings.general_port4_portforwarding);
				}
			}

		log.logUpdate("Removing forwarding rules (root, " + forwards + ")...", "");
		runIptablesRules(scripttoexecute);
	}
	
	/**
	 * Deletes the UPnP mappings for the same ports that applyUpnpMapping maps. Gateway selection,
	 * result lists and logging work the same way, and there is no check for existing mappings.
	 */
	public void removeUpnpMapping() throws Exception {
		try {
			if(!serverSettings.general_upnp_enable)
				return;
			
			if(serverSettings.general_upnp_defaultgateway.equals("")) {
				log.logError("Removing UPnP mapping error: no default gateway set...", "");
				return;
				}
			
			log.logUpdate("Removing UPnP mapping...", "");
				
			GatewayDevice activeGW = findUpnpGateway();
			if(activeGW==null) {
				log.logError("Removing UPnP mapping error: no gateway found...", "");
				return;
				}
			
			log.logUpdate("UPnP device found:" + activeGW.getModelName() + " (" + activeGW.getModelNumber() + ") / " + activeGW.getLocalAddress().getHostAddress(), "");
			
			String applied = "";
			String notapplied = "";
			
			String[] res;
			res = deletePortMappings(activeGW, serverSettings.general_port1, serverSettings.general_port1_type);
			applied += res[0]; notapplied += res[1];
			res = deletePortMappings(activeGW, serverSettings.general_port2, serverSettings.general_port2_type);
			applied += res[0]; notapplied += res[1];
			res = deletePortMappings(activeGW, serverSettings.general_port3, serverSettings.general_port3_type);
			applied += res[0]; notapplied += res[1];
			res = deletePortMappings(activeGW, serverSettings.general_port4, serverSettings.general_port4_type);
			applied += res[0]; notapplied += res[1];
				
			if(serverSettings.general_ports_portforwarding) {
				res = deletePortMappings(activeGW, serverSettings.general_port1_portforwarding, serverSettings.general_port1_type);
				applied += res[0]; notapplied += res[1];
				res = deletePortMappings(activeGW, serverSettings.general_port2_portforwarding, serverSettings.general_port2_type);
				applied += res[0]; notapplied += res[1];
				res = deletePortMappings(activeGW, serverSettings.general_port3_portforwarding, serverSettings.general_port3_type);
				applied += res[0]; notapplied += res[1];
				res = deletePortMappings(activeGW, serverSettings.general_port4_portforwarding, serverSettings.general_port4_type);
				applied += res[0]; notapplied += res[1];
				}
			
			if(notapplied.endsWith("/"))
				notapplied = notapplied.substring(0, notapplied.length()-1);
				
			if(applied.endsWith("/"))
				applied = applied.substring(0, applied.length()-1);
				
			if(!notapplied.equals(""))
				log.logError("Removing UPnP mapping error for: " + notapplied + "...", "");
			if(!applied.equals(""))
				log.logUpdate("Removed UPnP mappings: " + applied + "...", "");
			
		} catch(Exception e) {
			log.logError("Removing UPnP mapping error: " + e.getMessage() + "...", "");
		}
	}
	
	/**
	 * Follows the same steps as releaseMulticastLock, for the Wi-Fi lock.
	 */
	public void releaseWifiLock() throws Exception {
		if(!serverSettings.general_wifilock_enable)
			return;
		
		if(wifiLock==null) 
			return;
		
		log.logUpdate("Removing WIFI lock...", "");
		
		try {
			wifiLock.release();
		} catch(Exception e) {
			log.logError("Removing WIFI lock error: " + e.getMessage() + "...", "");
		}
		try { wifiLock = null; } catch(Exception e) {}
		
		log.logUpdate("Removed WIFI lock...", "");
	}
	
	/**
	 * Advertises the server on port1 under each service type listed in the setting. It needs the
	 * feature enabled and a nonzero port1, and restarts any running instance first.
	 */
	public void startMulticastDns() throws Exception {
		if(!serverSettings.general_multicastdns_enable)
			return;
		
		if(serverSettings.general_port1==0)
			return;
		
		if(jmDNS!=null) 
			try { stopMulticastDns(); } catch(Exception e) {}
			
		try {
			log.logUpdate("Starting multicast DNS...", "");

			// JmDNS is bound to getBindAddress, so the advertisement uses the configured interface
			// or its fallbacks.
			jmDNS = JmDNS.create(getBindAddress());
			int registered = 0;
			// The setting is a ";"-separated list; blank entries are skipped, so
			// "_http._tcp.local.; ;_ftp._tcp.local." registers two services.
			for(String value : serverSettings.general_multicastdns_type.trim().split(";")) {
				value = value.trim();
				if(value.equals(""))
					continue;
				try {
					if(jmDNS == null)
						break;
					// Each service is named after the server, with port1 and empty text. A type
					// that fails to register is skipped and not counted.
					jmDNS.registerService(ServiceInfo.create(value, serverSettings.general_name, serverSettings.general_port1, ""));
					registered++;
					} catch (Exception e) {}
				}
			log.logUpdate("Started multicast DNS (" + registered + ")...", "");
		} catch(Exception e) {
			log.logError("Multicast DNS error: " + e.getMessage() + "...", "");
			stopMulticastDns();
		} catch(Error e) {
			log.logError("Multicast DNS error: " + e.getMessage() + "...", "");
			stopMulticastDns();
		}
	}
	
	/**
	 * Has the same guards as startMulticastDns, so JmDNS is only closed while the feature is
	 * enabled and port1 is nonzero.
	 */
	public void stopMulticastDns() throws Exception {
		if(!serverSettings.general_multicastdns_enable)
			return;
		
		if(serverSettings.general_port1==0)
			return;
		
		if(jmDNS==null) 
			return;
		
		log.logUpdate("Stopping multicast DNS...", "");
		
		try {
			// Services are unregistered before close, and each step has its own try, so a failed
			// unregister still lets close run.
			jmDNS.unregisterAllServices();
		} catch(Exception e) {
			log.logError("Multicast DNS unregister error: " + e.getMessage() + "...", "");
		}
		try {
			jmDNS.close();
		} catch(Exception e) {
			log.logError("Multicast DNS close error: " + e.getMessage() + "...", "");
		}
		try { jmDNS = null; } catch(Exception e) {}
		
		log.logUpdate("Stopped multicast DNS...", "");
	}
	
	/**
	 * Finds the bundled busybox binary for this device. It extracts the bundled archive when
	 * needed and returns its path, the escaped path and the escaped path plus a space ready to put
	 * in front of a command. An empty path means busybox is disabled.
	 */
	@SuppressLint("NewApi")
	public DataOther prepareBusyboxTool() {		
		if(serverSettings.general_busybox_type==null)
			serverSettings.general_busybox_type = "";
		
		String abi = "";
		// Only the first, preferred ABI is used for auto-detection; older SDKs report CPU_ABI
		// instead.
		if(android.os.Build.VERSION.SDK_INT >= 21)
		    abi = android.os.Build.SUPPORTED_ABIS[0];
		else
		    abi = android.os.Build.CPU_ABI;
		abi = abi.toLowerCase();
		// The parent of the files directory is the app's data directory; tools are extracted
		// there, next to files.
		String filedir = context.getFilesDir().getParent() + File.separator;
		
		// make sure the files are in place
		if(!serverSettings.general_busybox_type.equals("disable1") && (!new File(filedir + "tools_busybox1").exists() || !new File(filedir + "tools_busybox1" + "/" + DataStatic._version_tools_busybox).exists())) {
			// This runs when busybox is not disabled and either the tool folder or its version
			// marker file is missing, so a new tool version causes extraction again.
			log.logUpdate("Copying tools busybox data.", null);
			
			// Extraction and chmod failures are ignored here; a missing binary only shows up when
			// a script later tries to run it.
			try { ArchiveUtils.restoreBackup(context, R.raw.tools_busybox1, "tools_busybox1", DataStatic._version_tools_busybox); } catch(Exception e){}
			
			// Mode 755 makes each extracted binary executable; every architecture gets it,
			// whichever one is used.
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-armv4l", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-armv4tl", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-armv5l", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-i686", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-mips", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-mipsel", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-powerpc", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-sparc", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_busybox1" + "/busybox-x86_64", "755");} catch(Exception e) {}
			}
		
		String script_busybox = "";
		// An explicit "type1-..." setting wins over auto-detection; the ABI checks below only run
		// for other values.
		if(serverSettings.general_busybox_type.equals("disable1")) {
			script_busybox = "";
			} else if(serverSettings.general_busybox_type.equals("type1-armv4l")) {
			script_busybox = "busybox-armv4l";
			} else if(serverSettings.general_busybox_type.equals("type1-armv4tl")) {
			script_busybox = "busybox-armv4tl";
			} else if(serverSettings.general_busybox_type.equals("type1-armv5l")) {
			script_busybox = "busybox-armv5l";
			} else if(serverSettings.general_busybox_type.equals("type1-i686")) {
			script_busybox = "busybox-i686";
			} else if(serverSettings.general_busybox_type.equals("type1-mips") || serverSettings.general_busybox_type.equals("type1-mipsel")) {
			script_busybox = "busybox-mipsel";
			} else if(serverSettings.general_busybox_type.equals("type1-powerpc")) {
			script_busybox = "busybox-powerpc";
			} else if(serverSettings.general_busybox_type.equals("type1-sparc")) {
			script_busybox = "busybox-sparc";
			} else if(serverSettings.general_busybox_type.equals("type1-x86_64")) {
			script_busybox = "busybox-x86_64";
			} else if
				(abi.contains("armv4l") ||
			    (abi.contains("arm") && abi.contains("v4l"))
			    ) {
			script_busybox = "busybox-armv4l";
			} else if
				(abi.contains("armv4tl") ||
			     (abi.contains("arm") && abi.contains("v4tl"))
			     ) {
			script_busybox = "busybox-armv4tl";
			} else if
				(abi.contains("armv5l") ||
			    (abi.contains("arm") && abi.contains("v5l"))
			    ) {
			script_busybox = "busybox-armv5l";
				} else if
					(abi.contains("i686")
					) {
			// For auto-detection, the order of the checks decides ties. For example "x86_64"
			// contains "x86" and "64" and so reaches the x86_64 branch before the plain x86 one.
			script_busybox = "busybox-i686";
					} else if
						(abi.contains("x86") && abi.contains("64")
						) {
			script_busybox = "busybox-x86_64";
						} else if
							(abi.contains("x86") && !abi.contains("64")
							 ) {
			script_busybox = "busybox-i686";
					} else if
						(abi.contains("mipsel")
						) {
			// "mipsel" is tested before "mips" because every mipsel ABI string also contains
			// "mips".
			script_busybox = "busybox-mipsel";
						} else if
							(abi.contains("mips")
							) {
			script_busybox = "busybox-mips";
					} else if
						(abi.contains("powerpc")
						) {
			script_busybox = "busybox-powerpc";
					} else if
						(abi.contains("sparc")
						) {
			script_busybox = "busybox-sparc";
					} else if
				(abi.contains("armeabi-v7a") || 
				(abi.contains("arm") && abi.contains("v7a")) ||
				(abi.contains("arm") && abi.contains("v7")) ||
				abi.contains("armeabi") ||
				abi.contains("arm")
				) {
			// Any other ARM ABI, such as "armeabi-v7a" or "arm64-v8a", falls back to the armv5l
			// binary.
			script_busybox = "busybox-armv5l";
				} else {
					// As a last resort, an ARM entry anywhere in the supported ABI list still
					// selects armv5l.
					boolean armi = false;
					if(android.os.Build.VERSION.SDK_INT >= 21) {
					    for(String abit: android.os.Build.SUPPORTED_ABIS) {
					        if (abit.contains("arm")) {
					        	armi = true;
					            break;
					        	}
					    	}
					}
						
					if(armi) {
						script_busybox = "busybox-armv5l";
					} else {
						script_busybox = "";
						// With no usable binary, the setting itself is changed to "disable1", so
						// the empty path below sticks and later calls skip extraction.
						serverSettings.general_busybox_type = "disable1";
						}
			}
		
		String script_busybox_full = "";
		// Any value starting with "disable" gives an empty path, and the inclspace form below then
		// stays empty too.
		if(!serverSettings.general_busybox_type.startsWith("disable"))
			script_busybox_full = filedir + "tools_busybox1" + "/" + script_busybox;
		
		DataOther tool = new DataOther();
		tool._exec_path = script_busybox_full;
		tool._exec_path_escaped = FileHelper.escapePath(tool._exec_path);
		// When the path is empty no space is added, so prefixing a command with this field has no
		// effect.
		tool._exec_path_escaped_inclspace = tool._exec_path_escaped;
		if(!tool._exec_path_escaped_inclspace.equals(""))
			tool._exec_path_escaped_inclspace += " ";
		tool._exec_filename = script_busybox;
		
		return tool;
	}
	
	/**
	 * Selects the iptables program used by runIptablesRules: either the system one by its bare
	 * name ("internal..." types) or one of the bundled binaries. The bundled archive is extracted
	 * when needed, in the same way as for busybox.
	 */
	@SuppressLint("NewApi")
	public DataOther prepareIptablesTool() {
		if(serverSettings.general_iptables_type==null)
			serverSettings.general_iptables_type = "";
		
		String abi = "";
		if(android.os.Build.VERSION.SDK_INT >= 21)
		    abi = android.os.Build.SUPPORTED_ABIS[0];
		else
		    abi = android.os.Build.CPU_ABI;
		abi = abi.toLowerCase();
		
		String filedir = context.getFilesDir().getParent() + File.separator;
		
		// make sure the files are in place
		if(!serverSettings.general_iptables_type.startsWith("internal") && (!new File(filedir + "tools_iptables1").exists() || !new File(filedir + "tools_iptables1" + "/" + DataStatic._version_tools_iptables).exists())) {
			// Extraction is skipped for internal types, which never use the bundled files.
			log.logUpdate("Copying tools iptables data.", null);
			
			try { ArchiveUtils.restoreBackup(context, R.raw.tools_iptables1, "tools_iptables1", DataStatic._version_tools_iptables); } catch(Exception e){}
			
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/ip6tables_arm", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/ip6tables_mips", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/ip6tables_x86", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/iptables_arm", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/iptables_mips", "755");} catch(Exception e) {}
			try { FileHelper.chmod(filedir + "tools_iptables1" + "/iptables_x86", "755");} catch(Exception e) {}
			}
		
		String script_busybox = "";
		// The two internal types keep the bare name, which the shell finds on its search path.
		if(serverSettings.general_iptables_type.equals("internal1-ipv4")) {
			script_busybox = "iptables";
			} else if(serverSettings.general_iptables_type.equals("internal1-ipv6")) {
			script_busybox = "ip6tables";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv4-arm")) {
			script_busybox = "iptables_arm";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv4-mips")) {
			script_busybox = "iptables_mips";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv4-x86")) {
			script_busybox = "iptables_x86";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv6-arm")) {
			script_busybox = "ip6tables_arm";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv6-mips")) {
			script_busybox = "ip6tables_mips";
			} else if(serverSettings.general_iptables_type.equals("type1-ipv6-x86")) {
			script_busybox = "ip6tables_x86";
			} else {
			// Auto-detection only ever picks an IPv4 binary: x86, then mips, with arm as the
			// default; IPv6 binaries must be chosen explicitly.
			if(abi.contains("x86")) {
				script_busybox = "iptables_x86";
			} else if(abi.contains("mips")) {
				script_busybox = "iptables_mips";
				} else {
				script_busybox = "iptables_arm";
					}
			}
		
		String script_busybox_full = "";
		if(serverSettings.general_iptables_type.startsWith("internal"))
			script_busybox_full = script_busybox;
		else
			script_busybox_full = filedir + "tools_iptables1" + "/" + script_busybox;
		
		DataOther tool = new DataOther();
		tool._exec_path = script_busybox_full;
		tool._exec_path_escaped = FileHelper.escapePath(tool._exec_path);
		tool._exec_path_escaped_inclspace = tool._exec_path_escaped;
		if(!tool._exec_path_escaped_inclspace.equals(""))
			tool._exec_path_escaped_inclspace += " ";
		tool._exec_filename = script_busybox;
		
		return tool;
	}
	
	/**
	 * Selects the run_pie helper that runIptablesRules puts in front of a bundled iptables. An
	 * empty path means no helper, and the iptables command then runs directly.
	 */
	@SuppressLint("NewApi")
	public DataOther prepareRunpieTool() {
		if(serverSettings.general_runpie_type==null)
			serverSettings.general_runpie_type = "";
		
		String abi = "";
		if(android.os.Build.VERSION.SDK_INT >= 21)
		    abi = android.os.Build.SUPPORTED_ABIS[0];
		else
		    abi = android.os.Build.CPU_ABI;
		abi = abi.toLowerCase();
		
		String filedir = context.getFilesDir().getParent() + File.separator;
		
		// make sure the files are in place
		if((!serverSettings.general_runpie_type.equals("disable1") && !serverSettings.general_runpie_type.equals("auto")) || 
				(serverSettings.general_runpie_type.equals("auto") && android.os.Build.VERSION.SDK_INT < 16)) {
			// Extraction happens only for an explicit type, or for "auto" on an SDK below 16,
			// which are the cases that can select a binary.
			if(!new File(filedir + "tools_runpie1").exists() || !new File(filedir + "tools_runpie1" + "/" + DataStatic._version_tools_runpie).exists()) {
				log.logUpdate("Copying tools runpie data.", null);
					
				try { ArchiveUtils.restoreBackup(context, R.raw.tools_runpie1, "tools_runpie1", DataStatic._version_tools_runpie); } catch(Exception e){}
					
				try { FileHelper.chmod(filedir + "tools_runpie1" + "/run_pie_arm", "755");} catch(Exception e) {}
				try { FileHelper.chmod(filedir + "tools_runpie1" + "/run_pie_mips", "755");} catch(Exception e) {}
				try { FileHelper.chmod(filedir + "tools_runpie1" + "/run_pie_x86", "755");} catch(Exception e) {}
				}
			}
		
		String runpie_filename = "";
		if(serverSettings.general_runpie_type.equals("disable1")) {
			runpie_filename = "";
		} else if(serverSettings.general_runpie_type.equals("type1-arm")) {
			runpie_filename = "run_pie_arm";
		} else if(serverSettings.general_runpie_type.equals("type1-mips")) {
			runpie_filename = "run_pie_mips";
			} else if(serverSettings.general_runpie_type.equals("type1-x86")) {
			runpie_filename = "run_pie_x86";
			} else {
			
			// "auto" on SDK 16 or later, like "disable1", gives an empty name, so no helper is
			// used.
			if(android.os.Build.VERSION.SDK_INT >= 16) {
				runpie_filename = "";
			} else if(abi.contains("x86")) {
				runpie_filename = "run_pie_x86";
			} else if(abi.contains("mips")) {
				runpie_filename = "run_pie_mips";
			} else {
				runpie_filename = "run_pie_arm";
					}
			}
		
		String runpie_filename_full = "";
		// An empty name gives an empty path and an empty inclspace field.
		if(runpie_filename.trim().equals(""))
			runpie_filename_full = "";
		else
			runpie_filename_full = filedir + "tools_runpie1" + "/" + runpie_filename;
		
		DataOther tool = new DataOther();
		tool._exec_path = runpie_filename_full;
		tool._exec_path_escaped = FileHelper.escapePath(tool._exec_path);
		tool._exec_path_escaped_inclspace = tool._exec_path_escaped;
		if(!tool._exec_path_escaped_inclspace.equals(""))
			tool._exec_path_escaped_inclspace += " ";
		tool._exec_filename = runpie_filename;
		
		return tool;
	}
	
	/**
	 * Order of start-up: multicast DNS first, then the Wi-Fi, multicast and wake locks; stopAll
	 * undoes them in the reverse order. Each step checks its own setting.
	 */
	public void startAll() throws Exception {
		startMulticastDns();
		acquireWifiLock();
		acquireMulticastLock();
		acquirePartialWakeLock();
	}
	
	/**
	 * Maps a port on the gateway for TCP, UDP or both, using the same port number outside and
	 * inside. It returns {applied, notapplied} as "PROTO:port/" fragments. Port 0 returns two
	 * empty strings, and a protocol whose call throws is left out of both.
	 */
	public String[] addPortMappings(GatewayDevice activeGW, int portnr, String type) throws Exception {
		String applied = "";
		String notapplied = "";
		
		if(portnr!=0) {
			if(type.equals("both") || type.equals("tcp")) {
				try {
					// The mapping points to the local address the gateway was discovered on, and
					// the server name is its description.
					if(!activeGW.addPortMapping(portnr, portnr, activeGW.getLocalAddress().getHostAddress(), "TCP", serverSettings.general_name)) {
						notapplied += "TCP" + ":" + portnr + "/";
					} else {
						applied += "TCP" + ":" + portnr + "/";
					}
				} catch(Exception e) {}
			}
			if(type.equals("both") || type.equals("udp")) {
				try {
					if(!activeGW.addPortMapping(portnr, portnr, activeGW.getLocalAddress().getHostAddress(), "UDP", serverSettings.general_name)) {
						notapplied += "UDP" + ":" + portnr + "/";
					} else {
						applied += "UDP" + ":" + portnr + "/";
					}
				} catch(Exception e) {}
			}
		}
			
		return new String[] {applied,notapplied};
	}
	
	/**
	 * Asks the gateway whether a mapping already exists for the port and protocol, and returns
	 * fragments such as "TCP:8080/". A failed query counts as no mapping.
	 */
	public String checkPortMapping(GatewayDevice activeGW, PortMappingEntry portMapping, int portnr, String type) throws Exception {
		String alreadyexistingmapping = "";
		
		if(portnr!=0) {
			if(type.equals("both") || type.equals("tcp")) {
				try {
					if(activeGW.getSpecificPortMappingEntry(portnr,"TCP",portMapping))
						alreadyexistingmapping += "TCP" + ":" + portnr + "/";
				} catch(Exception e) {}
			}
			if(type.equals("both") || type.equals("udp")) {
				try {
					if(activeGW.getSpecificPortMappingEntry(portnr,"UDP",portMapping))
						alreadyexistingmapping += "UDP" + ":" + portnr + "/";
				} catch(Exception e) {}
			}
		}
			
		return alreadyexistingmapping;
	}
	
	/**
	 * Lets the Wi-Fi stack deliver multicast packets, which multicast DNS relies on, but only when
	 * the setting is on. It follows the same acquire pattern as acquireWifiLock.
	 */
	public void acquireMulticastLock() throws Exception {
		if(!serverSettings.general_multicastlock_enable)
			return;
		
		if(multicastLock!=null) 
			try { releaseMulticastLock(); } catch(Exception e) {}
		
		log.logUpdate("Adding multicast lock...", "");
		
		try {
			String uniqueid = serverSettings.general_uniqueid;
            if (serverSettings.general_uniqueid_short!=null && serverSettings.general_uniqueid_short.length() >= 2)
            	uniqueid = serverSettings.general_uniqueid_short;
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wm.createMulticastLock(uniqueid + "_multicastlock");
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
            
            log.logUpdate("Added multicast lock...", "");
		} catch(Exception e) {
			log.logError("Adding multicast lock error: " + e.getMessage() + "...", "");
			releaseMulticastLock();
		}
	}
	
	/**
	 * Prefixes every rule with the chosen iptables command, writes them to a per-server shell
	 * script and runs it, then logs the result. Nothing is thrown or returned; success and failure
	 * only appear in the log.
	 */
	public void runIptablesRules(ArrayList<String> scripttorun) {
		boolean remove = false;
		
		try {
			// Removal is recognised by " -D " in the first rule only, which matches how
			// applyPortForwarding and removePortForwarding order their lists.
			if(scripttorun.size() > 0 && scripttorun.get(0).contains(" -D "))
				remove = true;
			else
				remove = false;
			
			String uniqueid = serverSettings.general_uniqueid;
            if (serverSettings.general_uniqueid_short!=null && serverSettings.general_uniqueid_short.length() >= 2)
            	uniqueid = serverSettings.general_uniqueid_short;
            // The script is named after the server type and id, for example "ftp_ab.sh", so each
            // server overwrites only its own script.
            String file = context.getFilesDir().getAbsolutePath() + File.separator + serverSettings.general_servertype + "_" + uniqueid + ".sh";
			
            // Both prepare calls can extract their archives the first time, so the first run may
            // be slower.
            DataOther runpie_o = prepareRunpieTool();
            
            DataOther iptables_o = prepareIptablesTool();
            // the system's own iptables runs as it is, the bundled one as its multi-call "iptables" applet
            String iptables = iptables_o._exec_path_escaped_inclspace;
            if(!serverSettings.general_iptables_type.startsWith("internal"))
            	iptables = runpie_o._exec_path_escaped_inclspace + iptables_o._exec_path_escaped_inclspace + "iptables ";
            
    		String[] in = scripttorun.toArray(new String[0]);
    		// With "internal1-ipv4", each line becomes for example "iptables -t nat -A PREROUTING
    		// -p tcp --dport 2121 -j DNAT --to-destination :21".
    		for(int i=0;i<in.length;i++)
    			in[i] = iptables + in[i];
    		
    		// ShellProcess reports the error text, exit code and output that the checks below
    		// read.
    		ShellProcess shellProcess = ShellProcess.runScript(file, in, true, true);
    		String error = shellProcess.error;
    		int exitCode = shellProcess.exitCode;
    		String output = shellProcess.output;
			
			// A run counts as successful only with no error text and exit code 0; otherwise the
			// error, the code and the output are all logged.
			if(error==null && exitCode==0) {
				if(remove)
					log.logUpdate("Removing forwarding ports done. " + "Exit code: " + exitCode + " - Returned: \"" + output + "\"", "");
					else
					log.logUpdate("Forwarding ports done. " + "Exit code: " + exitCode + " - Returned: \"" + output + "\"", "");
			} else {
				if(remove)
					log.logError("Removing forwarding rule error. " + "Error: \"" + error + "\" - Exit code: " + exitCode + " - Returned: \"" + output + "\"", "");
				else
					log.logError("Applying forwarding rule error. " + "Error: \"" + error + "\" - Exit code: " + exitCode + " - Returned: \"" + output + "\"", "");
			}
		
		} catch(Exception e) {
			// The message wording depends on whether the run was adding or removing rules.
			if(remove)
				log.logError("Deleting forwarding rule error: " + e.getMessage() + "...", "");
			else
				log.logError("Applying forwarding rule error: " + e.getMessage() + "...", "");
		}
	}
	
	/**
	 * Deletes the mapping for a port by protocol and returns {applied, notapplied} fragments in
	 * the same form as addPortMappings; here "applied" means the mapping was removed.
	 */
	public String[] deletePortMappings(GatewayDevice activeGW, int portnr, String type) throws Exception {
		String applied = "";
		String notapplied = "";
		
		if(portnr!=0) {
			if(type.equals("both") || type.equals("tcp")) {
				try {
					if(!activeGW.deletePortMapping(portnr, "TCP")) {
						notapplied += "TCP" + ":" + portnr + "/";
					} else {
						applied += "TCP" + ":" + portnr + "/";
					}
				} catch(Exception e) {}
			}
			if(type.equals("both") || type.equals("udp")) {
				try {
					if(!activeGW.deletePortMapping(portnr, "UDP")) {
						notapplied += "UDP" + ":" + portnr + "/";
					} else {
						applied += "UDP" + ":" + portnr + "/";
					}
				} catch(Exception e) {}
			}
		}
			
		return new String[] {applied,notapplied};
	}
	
	/**
	 * Decides whether a connecting address is allowed. Rules are checked in list order: the first
	 * matching "onlyallow" rule allows and the first matching "block" rule blocks. If nothing
	 * decides, the connection is refused when any "onlyallow" rule exists and allowed otherwise.
	 * Each matching rule also runs its e-mail, notification, vibration and toast actions. An empty
	 * rule list allows everything with no actions.
	 */
	public boolean isAddressAllowed(Object connection) {
		if(serverSettings.general_data_allowedip.size()==0)
			return true;
		
		String addr = "";
		// Accepts a text address, sockets, a datagram, or an address object. Null or any other
		// type leaves the address empty, and it then only matches rules that can match an empty
		// string, such as "*".
		if(connection!=null) {
			if(connection instanceof String) {
				addr = (String) connection;
				} else if(connection instanceof Socket) {
				addr = ((Socket)connection).getInetAddress().getHostAddress();
				} else if(connection instanceof ServerSocket) {
				addr = ((ServerSocket)connection).getInetAddress().getHostAddress();
				} else if(connection instanceof DatagramPacket) {
				addr = ((DatagramPacket)connection).getAddress().getHostAddress();
				} else if(connection instanceof InetAddress) {
				addr = ((InetAddress)connection).getHostAddress();
				} else if(connection instanceof InetSocketAddress) {
				addr = ((InetSocketAddress)connection).getAddress().getHostAddress();
				}
			}
		
		// An address that fails the format check is only logged; the rules are still applied to
		// it.
		if(!NetworkAddresses.isIpAddress(addr))
			log.logError("IP does not seem to be a valid IPv4 or IPv6, still checking", addr);
		boolean atleastoneonly = false;
		// Rules that match but use "donothing" only run their actions, and the loop moves on to
		// the next rule.
		for(DataSaveServersAllowedIP items : serverSettings.general_data_allowedip) {
			if(matchesIpRule(addr, items.general_ip)) {
				if(items.general_emailconnip) {
					MailSender mailSender = new MailSender(appSettings);
					// One mail is sent to each address in the rule's ";"-separated list. A result
					// other than "ok" is logged for that address and the loop continues.
					for(String email : items.general_emailconnip_data.split("\\;")) {
						String mailsend = mailSender.sendMail(
								context.getResources().getString(R.string.app_name) + " - " + addr + " connected",
								addr + " has connected to " + serverSettings.general_name + "...",
								appSettings.settings_email_username,
								email
								);
						if(!mailsend.equals("ok"))
							log.logError("Email IP notification error: " + mailsend + "...", addr);
						}
					}
				
				if(items.general_notifconnip) {
					ServiceNotifier.setSimpleNotification(context, ServerActivity.class, addr, "Connected to \"" + serverSettings.general_name + "\"...", null);
					}
				
				if(items.general_vibrconnip) {
					try {
						Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			        	vib.vibrate(300);
					} catch(Exception e) {}
				}
				
				if(items.general_toastconnip) {
					final String toastText = addr + " connected to " + serverSettings.general_name + "...";
					// a toast needs a Looper: the accept thread has none
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							try {
								Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
							} catch(Exception e) {}
						}
					});
				}

				
				// Returning here skips the rules that follow, so their actions do not run for this
				// connection.
				if(items.general_allowblockip.equals("onlyallow")) { // onlyallow, block, donothing
					return true;
					} else if(items.general_allowblockip.equals("block")) {
					return false;
					} else if(items.general_allowblockip.equals("donothing")) {
					/* do nothing */
					}
				}

			// This is noted even for rules that did not match, which is what makes an allow-list
			// refuse every address outside it.
			if(items.general_allowblockip.equals("onlyallow"))
				atleastoneonly = true;
			}
		if(atleastoneonly)
			return false;
		
		return true;
	}
	
	/**
	 * Checks an address against a ";"-separated rule list and returns true on the first part that
	 * matches. Each part is read as CIDR if it has "/", as a wildcard if it has "*", as a range if
	 * it has "-", and as an exact address otherwise. A part that throws, for example on a bad
	 * prefix number, simply does not match.
	 */
	public boolean matchesIpRule(String address, String iprule) {
		boolean matches = false;
		for(String p : iprule.split("\\;")) {
			try {
				if(p.contains("/")) {
					// IPv4/6 CIDR
					String[] parts = p.split("/");
					// IPv4 CIDR only applies when both the rule and the address are IPv4; an IPv6
					// address never matches an IPv4 network.
					if(NetworkAddresses.isIpv4(parts[0]) && NetworkAddresses.isIpv4(address)) {
						int networkPrefixLength = Integer.parseInt(parts[1]);
						int givenSource = NetworkAddresses.ipToInt(parts[0]);
						int mask = networkPrefixLength == 0 ? 0 : 0xffffffff << (32 - networkPrefixLength);
						int targetNetworkNumber = givenSource & mask;
						int testedSource = NetworkAddresses.ipToInt(address);
						if((testedSource & mask) == targetNetworkNumber)
							matches = true;
					} else if(NetworkAddresses.isIpv6(parts[0]) && NetworkAddresses.isIpv6(address)) {
						// The IPv6 library parses the whole rule part, prefix included, as a
						// network.
						if(IPv6Network.fromString(p).contains(IPv6Address.fromString(address)))
							matches = true;
					}
				} else if(p.contains("*")) {
					// wildcard
					// the rule's parts must match the address from its start, in order, to its end
					StringBuilder pattern = new StringBuilder();
					// The -1 limit keeps empty pieces, so "192.168.*" becomes the quoted
					// "192.168." followed by ".*" and an empty quoted piece. Quoting makes the
					// dots match literally.
					for(String part : p.split("\\*", -1))
						pattern.append(pattern.length() == 0 ? "" : ".*").append(java.util.regex.Pattern.quote(part));
					if(address.matches(pattern.toString()))
						matches = true;
				} else if(p.contains("-")) {
					// range
					String[] parts = p.split("\\-");
					if(NetworkAddresses.isIpv4(parts[0]) && NetworkAddresses.isIpv4(parts[1]) && NetworkAddresses.isIpv4(address)) {
						long start = NetworkAddresses.addressToLong(parts[0]);
						long end = NetworkAddresses.addressToLong(parts[1]);
						long test = NetworkAddresses.addressToLong(address);
						if(test >= start && test <= end)
							matches = true;
					} else if(NetworkAddresses.isIpv6(parts[0]) && NetworkAddresses.isIpv6(parts[1]) && NetworkAddresses.isIpv6(address)) {
						if(IPv6AddressRange.fromFirstAndLast(IPv6Address.fromString(parts[0]), IPv6Address.fromString(parts[1])).contains(IPv6Address.fromString(address)))
							matches = true;
					}
				} else {
					// specific
					if(p.equals(address))
						matches = true;
				}
			} catch(Exception e) {}
			
			// The first matching part ends the scan, so later parts are not parsed at all.
			if(matches)
				break;
		}
		return matches;
	}
}
