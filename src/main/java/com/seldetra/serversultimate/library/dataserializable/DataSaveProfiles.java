/*
 * Serializable, cloneable record of one saved tool profile, holding shared identity fields plus
 * one group of public fields per network tool: port scanner, connectability, IP calculator, whois,
 * raw socket, command line, ping, network speed, HTTP headers, Wake-on-LAN, lookup, traceroute,
 * MySQL monitor, UPnP port mapper and multicast DNS. Each field carries its own default, so the
 * empty constructor yields a profile with every setting at its default value.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveProfiles implements Serializable, Cloneable {
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version = 1;

	// general
	public String general_uniqueid = "";
	public String general_uniqueid_short = "";
	public int general_uniqueid_number = 0;
	public String general_name = "";
	public String general_servertype = "";
	public String general_profiletype = "";
	// portscanner
	public String _portscanner_iprange1 = "";
	public String _portscanner_port1_string = "";
	public int _portscanner_timeout1 = 1000;				// 1000 = 1 seconds 	// 5000 = 5 seconds		// 30000 = 30 seconds		// 60000 = 1 minute
	public int _portscanner_concurrentthreads1 = 4;			// 4 = default
	// connectability
	public String _connectability_port1_string = "";
	public boolean _connectability_setuphttpserver = false;
	// ip calculator
	public String _ipcalculator_ip = "";
	public String _ipcalculator_netmask = "";
	public String _ipcalculator_type = "";
	// whois
	public String _whois_host = "";
	public int _whois_port = 0;
	public String _whois_request = "";
	// socketraw
	public String _socketraw_host = "";
	public int _socketraw_port = 0;
	public int _socketraw_timeout = 3000;				// 1000 = 1 seconds 	// 5000 = 5 seconds		// 30000 = 30 seconds		// 60000 = 1 minute
	public String _socketraw_type = "";
	// commandline
	public String _commandline_command = "";
	public boolean _commandline_useroot = false;
	public boolean _commandline_clearcommand = false;
	// ping
	public String _ping_url = "";
	public int _ping_timeout = 5000;	
	public int _ping_repeat = 2;
	public int _ping_bytes = 32;
	// network speed
	public String _networkspeed_url = "";
	public int _networkspeed_updatethreshold = 300;
	// http headers
	public String _httpheaders_url = "";
	// wol
	public String _wol_mac = "";
	public String _wol_ip = "";
	/**
	 * Kept as text, unlike the int ports of whois and socketraw.
	 */
	public String _wol_port = "";
	public boolean _wol_enablebroadcast = false;
	public boolean _wol_enablemultiple = false;
	public int _wol_multiple_amount = 10;
	public int _wol_multiple_timeout = 500;
	// lookup
	public String _lookup_data = "";
	public String _lookup_type = "";
	// traceroute
	public String _traceroute_host = "";
	public boolean _traceroute_useroot = false;
	public boolean _traceroute_usecustomcommand = false;
	public String _traceroute_customcommand = "";
	// mysql monitor
	public String _mysqlmonitor_host = "";
	/**
	 * 3306 is the standard MySQL port.
	 */
	public int _mysqlmonitor_port = 3306;
	public String _mysqlmonitor_username = "";
	public String _mysqlmonitor_password = "";
	public boolean _mysqlmonitor_useroot = false;
	public boolean _mysqlmonitor_usecustomcommand = false;
	public String _mysqlmonitor_customcommand = "";
	// upnpportmapper
	public String _upnpportmapper_defaultgateway = "default";
	public String _upnpportmapper_type = "";
	public String _upnpportmapper_commands = "";
	// multicastdns
	public String _multicastdns_type = "";

	public DataSaveProfiles(){

	}

	 @Override
	    public Object clone() throws CloneNotSupportedException {
	        // All fields are Strings or primitives, so the shallow copy made by Object.clone
	        // shares no mutable state with the original.
	        return super.clone();
	}
}
