/*
 * Finds the device's local IP address, and converts or validates address strings. Lookups try the
 * Wi-Fi address from WifiManager first, then the first non-loopback IPv4 address across all
 * interfaces, then the first such IPv6 address. getLocalIp returns text and getLocalAddress an
 * InetAddress. The rest are stateless helpers: regex checks for IPv4 and IPv6 text, integer
 * conversions, and resolving an "interface##family" spec.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network address utilities
 */
public class NetworkAddresses {
	 
    /**
     * Get the local IP for the device
     *
     * @return the local IP for the device, or null if none was found
     */
    public static String getLocalIp(Context c) {
    	// Each step signals "nothing found" with "", which is why each result is compared to ""
    	// before falling through to the next.
    	String ret = "";
    	
    	//wlan interface
    	ret = NetworkAddresses.getWifiIpString(c);
    	if (!ret.equals(""))
    		return ret;
    	
    	//first ipv4 interface
    	ret = NetworkAddresses.getInterfaceIp(true);
    	if (!ret.equals(""))
    		return ret;
    	
    	//first ipv6 interface
    	ret = NetworkAddresses.getInterfaceIp(false);
    	if (!ret.equals(""))
    		return ret;
	
        // Returns null, not "", when no source has an address.
        return null;
    }
    
    public static int ipToInt(String ip) throws Exception {
        String addressSplit[] = ip.split("\\.");
        int returnInt = 0;
        
        String log = "a:"+addressSplit.length+":"+ip;
        
        returnInt |= Integer.parseInt(addressSplit[0]) << 24 & 0xFF000000;
        returnInt |= Integer.parseInt(addressSplit[1]) << 16 & 0xFF0000;
        returnInt |= Integer.parseInt(addressSplit[2]) << 8 & 0xFF00;
        returnInt |= Integer.parseInt(addressSplit[3]) & 0xFF;
        return returnInt;
    }
    
    public static long addressToLong(String address) {
    	long addr32 = -1;
		
        try {
            InetAddress addr = InetAddress.getByName(address);
            byte[] bAddr = addr.getAddress();

        	long a = 0;
            for(byte b : bAddr) {
                a = (a << 8) | (b & 0xFF);
            }
            
            addr32 = a;

        } catch (Exception e) {
        	
        }

        return addr32;

	}
    
    /**
     * True when either regex matches.
     */
    public static boolean isIpAddress(String in) {
        if (!NetworkAddresses.isIpv4(in)) {
            if (!NetworkAddresses.isIpv6(in)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    
    public static boolean isIpv4(String ipv4) {
        try {
            String ipv4_regex = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
            final Pattern pattern = Pattern.compile(ipv4_regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ipv4);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isIpv6(String ipv6) {
        try {
            // the full form, or one run of zero groups written as "::"
            String ipv6_regex = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}|(([0-9a-f]{1,4}:){0,6}[0-9a-f]{1,4})?::(([0-9a-f]{1,4}:){0,6}[0-9a-f]{1,4})?";
            // CASE_INSENSITIVE lets A-F match. Forms with an embedded IPv4 part or a "%" scope id
            // don't match.
            final Pattern pattern = Pattern.compile(ipv6_regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ipv6);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    
    
	/**
	 * Returns an empty string when Wi-Fi is off or has no address.
	 */
	public static String getWifiIpString(Context c) {
		InetAddress ip = getWifiInetAddress(c);
		if (ip == null)
			return "";
		return ip.getHostAddress();
	}
	public static InetAddress getWifiInetAddress(Context c) {
		// Throws for a null context instead of returning null.
		if (c == null) throw new NullPointerException("Global context is null");

		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		InetAddress ipAddress = null;

		if (NetworkAddresses.isWifiEnabled(c)) {
			int ip = wifiManager.getConnectionInfo().getIpAddress();
			// 0 means no address is assigned, as when Wi-Fi is on but not connected.
			if (ip == 0) {
				return null;
			}
			ipAddress = intToInetAddress(ip);
		}

		return ipAddress;
	}
	
	public static boolean isWifiEnabled(Context c) {
		if (c == null) throw new NullPointerException("Global context is null");

		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			return false;
		}
		return true;
	}
	
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { byteAt(hostAddress, 0),
                                byteAt(hostAddress, 1),
                                byteAt(hostAddress, 2),
                                byteAt(hostAddress, 3) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static byte byteAt(int address, int index) {
        // Shifts the wanted byte down; the cast keeps only the low 8 bits, so the sign of address
        // doesn't matter.
        return (byte) (address >> (index * 8));
    }
	
	
	
	

	/**
	 * Same lookup order as getLocalIp but returns the InetAddress, so an IPv6 result keeps its
	 * scope id.
	 */
	public static InetAddress getLocalAddress(Context c) {
		InetAddress ret = null;
		
		ret = getWifiInetAddress(c);
		if (ret!=null)
			return ret;
		
		ret = getFirstInterfaceAddress(true);
		if (ret!=null)
			return ret;
		
		ret = getFirstInterfaceAddress(false);
		if (ret!=null)
			return ret;
		
		return null;
	}
    
    
    
    //ip##ipv4
    public static InetAddress parseAddressSpec(String addr) {
		// The spec takes the form "name##ipv4" or "name##ipv6"; for example, "wlan0##ipv4" gives
		// the first IPv4 address of wlan0. A missing "##", another family or an unknown interface
		// gives null, and any parts after the second are ignored.
		try {
			String[] addr_split = addr.split("##");
			if (addr_split.length<2) {
				return null;
			} else {
				if (addr_split[1].equals("ipv4")) {
					return NetworkAddresses.getInterfaceAddress(addr_split[0], true);
				} else if (addr_split[1].equals("ipv6")) {
					return NetworkAddresses.getInterfaceAddress(addr_split[0], false);
				} else {
					return null;
				}
			}
		}
		catch (Exception e) {
			
		}
		return null;
    }

	/**
	 * Interfaces and addresses are taken in the order the system lists them. Loopback addresses
	 * are skipped but link-local ones are not, and any exception gives null.
	 */
	public static InetAddress getFirstInterfaceAddress(boolean ipv4) {
		try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase();
	                    boolean isIPv4 = addr instanceof Inet4Address;
	                    if (ipv4) {
	                    	if (isIPv4)
	                    		return addr;
	                    } else if (!isIPv4) {
	                    	return addr;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) { }
		return null;
	}
	
	/**
	 * Unlike getFirstInterfaceAddress, this keeps loopback addresses, so "lo" with ipv4 true gives
	 * 127.0.0.1. An unknown name makes getByName return null, and the exception that follows is
	 * caught and returns null.
	 */
	public static InetAddress getInterfaceAddress(String interfaceName, boolean ipv4) {
		try {
	        List<InetAddress> addrs = Collections.list(NetworkInterface.getByName(interfaceName).getInetAddresses());
	        
	        for (InetAddress addr : addrs) {
	            String sAddr = addr.getHostAddress().toUpperCase();
	            boolean isIPv4 = addr instanceof Inet4Address;
	            if (ipv4) {
	            	if (isIPv4)
	            		return addr;
	            } else if (!isIPv4) {
	            	return addr;
	            }
	        }
	    } catch (Exception e) { }
		return null;
	}

	public static String getInterfaceIp(boolean ipv4) {
		InetAddress ip = getFirstInterfaceAddress(ipv4);
		// Returns an empty string when no address of that family exists.
		if (ip == null)
			return "";
		String ret = ip.getHostAddress();
		if (ipv4)
			return ret;
		// strip the scope id of an ipv6 address
		int pos = ret.indexOf('%');
		// For example, "fe80::1%wlan0" becomes "fe80::1".
		if (pos >= 0)
			ret = ret.substring(0, pos);
		return ret;
	}
	
}
