/*
 * Keeps version labels as public static Strings, one for each bundled tool, data library class or
 * server component, so other code can read them from one place. Every value is a short digit
 * string.
 */
package com.seldetra.serversultimate.library.dataserializable;

/**
 * The fields are static but not final, so they are not compile-time constants: other classes read
 * the current value at run time, and an assignment anywhere changes it for every reader.
 */
public class DataStatic {

	/**
	 * Only four labels are 2: the busybox, runpie and iptables tools and _version_execlibs. All
	 * the others are 1.
	 */
	public static String _version_tools = "1";
	public static String _version_tools_busybox = "2";
	public static String _version_tools_runpie = "2";
	public static String _version_tools_iptables = "2";
	public static String _version_toolsmore1 = "1";
	
	/**
	 * Each _version_lib_ label sits beside a data class of the same lower-cased name, such as
	 * DataSaveSettings. Nothing here links them, so raising a label leaves that class's own
	 * _version field at 1.
	 */
	public static String _version_lib_datasavesettings = "1";
	public static String _version_lib_datasaveservers = "1";
	public static String _version_lib_datasaveserversroots = "1";
	public static String _version_lib_datasaveserversstartstop = "1";
	public static String _version_lib_datasaveserversusers = "1";
	public static String _version_lib_datasaveserversrules = "1";
	public static String _version_lib_datasaveserversother = "1";
	public static String _version_lib_datasaveserversallowedip = "1";
	public static String _version_lib_datasaveprofiles = "1";

	
	public static String _version_lib_dataother = "1";
	
	public static String _version_lib_datasaveall = "1";
	

	public static String _version_configfiles = "1";

	
	public static String _version_execlibs = "2";
	
	public static String _version_dhcpnative = "1";
	public static String _version_dlnanative = "1";
	
	public static String _version_novncwebclient = "1";
	public static String _version_vpnclient = "1";

	
	public static String _version_nodejs = "1";
	
	/**
	 * Several components have three labels: the plain name plus _base and _data variants.
	 */
	public static String _version_msmtp = "1";
	public static String _version_msmtp_base = "1";
	public static String _version_msmtp_data = "1";

	public static String _version_php = "1";
	public static String _version_php_base = "1";
	public static String _version_php_data = "1";

	public static String _version_nginx = "1";
	public static String _version_nginx_base = "1";
	public static String _version_nginx_data = "1";

	public static String _version_caddy = "1";
	public static String _version_caddy_base = "1";
	public static String _version_caddy_data = "1";

	public static String _version_lighttpd = "1";
	public static String _version_lighttpd_base = "1";
	public static String _version_lighttpd_data = "1";

	public static String _version_smbnative = "1";
	public static String _version_smbnative_base = "1";
	public static String _version_smbnative_data = "1";

	public static String _version_mysql = "1";
	public static String _version_mysql_base = "1";
	public static String _version_mysql_data = "1";
	
	public static String _version_phpfilemanager = "1";
	public static String _version_phpmyadmin = "1";
	public static String _version_phpsysinfo = "1";


	public static String _version_smb = "1";
	
	public static String _version_dlna = "1";
	public static String _version_dhcp = "1";
	
	public static String _version_cvs = "1";

	public static String _version_iptables = "1";
	public static String _version_vnc = "1";
	public static String _version_vpn = "1";
	public static String _version_sip = "1";
	public static String _version_pxelinux = "1";
	public static String _version_rsync = "1";
	public static String _version_unison = "1";
	
	public static String _version_openssl = "1";

	public static String _version_usbip = "1";
}
