/*
 * Serializable, cloneable compact server record holding identity and type, nine numbered port
 * slots, port-forwarding switches, usage statistics and a few server-specific settings for
 * PHP/MySQL, DLNA, VPN subnet and the SMB daemons. All fields are public and are only Strings and
 * primitives, so the shallow clone is independent of the original.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersMini implements Serializable, Cloneable {
	private static final long serialVersionUID = 6870965463264268802L;

	public int _version = 1;



	public String general_uniqueid = "";
	public String general_uniqueid_short = "";
	public int general_uniqueid_number = 0;
	public String general_name = "";
	public String general_servertype = "";
	public String general_servertype_fullname = "Loading";
	/**
	 * Each of the nine slots pairs a port number, 0 by default, with a type string that defaults
	 * to both.
	 */
	public int general_port1 = 0;
	public String general_port1_type = "both";
	public int general_port2 = 0;
	public String general_port2_type = "both";
	public int general_port3 = 0;
	public String general_port3_type = "both";
	public int general_port4 = 0;
	public String general_port4_type = "both";
	public int general_port5 = 0;
	public String general_port5_type = "both";
	public int general_port6 = 0;
	public String general_port6_type = "both";
	public int general_port7 = 0;
	public String general_port7_type = "both";
	public int general_port8 = 0;
	public String general_port8_type = "both";
	public int general_port9 = 0;
	public String general_port9_type = "both";
	/**
	 * Port-forwarding values for slots 1 to 9, all 0 by default.
	 */
	public int general_port1_portforwarding = 0;
	public int general_port2_portforwarding = 0;
	public int general_port3_portforwarding = 0;
	public int general_port4_portforwarding = 0;
	public int general_port5_portforwarding = 0;
	public int general_port6_portforwarding = 0;
	public int general_port7_portforwarding = 0;
	public int general_port8_portforwarding = 0;
	public int general_port9_portforwarding = 0;

	/**
	 * Text forms of the nine ports, empty by default.
	 */
	public String general_port1_string = "";
	public String general_port2_string = "";
	public String general_port3_string = "";
	public String general_port4_string = "";
	public String general_port5_string = "";
	public String general_port6_string = "";
	public String general_port7_string = "";
	public String general_port8_string = "";
	public String general_port9_string = "";

	public boolean general_ports_portforwarding = false;
	public boolean general_ports_portforwarding_internaliptables = false;
	public boolean general_ports_portforwarding_withoutroot = false;

	/**
	 * Statistics start at 0; all of them except the start count are longs.
	 */
	public int statistics_startedtimes = 0;
	public long statistics_created = 0;
	public long statistics_edited = 0;
	public long statistics_runningtime_total = 0;
	public long statistics_startedlast = 0;


	public String _php_mysql_type = "disabled";
	public String _php_mysql_server = "none";
	public String _php_mysql_custom_socketpath = "";
	/**
	 * 3306 is the standard MySQL port.
	 */
	public int _php_mysql_custom_port = 3306;
	public String _dlna_servertype = "auto";
	public String _vpn_subnet_network = "10.8.0.0";
	public String general_logtofile_fileloc = "";
	public boolean _smb_smbd_enable = true;
	public boolean _smb_nmbd_enable = true;

	public DataSaveServersMini(){

	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		return (DataSaveServersMini) super.clone();
	}
}
