/*
 * Holds one user account as public fields: login data, document-root limits, public-key login
 * settings and per-service permission flags grouped by prefix (_ssh_, _rc_, _napster_, _sms_).
 * Every _ssh_ and _rc_ flag defaults to true, so a new instance starts with those grants unless
 * code clears them. clone gives an independent copy.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersUsers implements Serializable, Cloneable {  

	/**
	 * Serialization compares this value with saved streams, and changing it stops earlier saved
	 * users from loading.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version=1;


	// Data: Global users
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_name="";
	public String general_servertype="";
	public String general_username="";
	public String general_password="";
	public String general_email="";
	public String general_level="";
	public String general_docroot="/";
	public boolean general_forcestayindocroot=true;
	public boolean general_allowwrite=true;
	public boolean general_allowcustomcommand=false;
	
	/**
	 * Both counters start at 0, and as ints they hold at most 2147483647.
	 */
	public int general_stats_created=0;
	public int general_stats_lastseen=0;
	
	public boolean general_enabled=true;//enabled 0,1
	public boolean general_isadmin=false;//isadmin 0,1

	public boolean general_enable_password=true;
	public boolean general_enable_publickey=false;
	public String general_pubkeyloc="";
	public String general_pubkeytype="rsa";
	
	public String general_pushpull="pushpull";
	
	public boolean _ssh_enable_x11forwarding=true;//_enable_x11forwarding
	public boolean _ssh_enable_agentforwarding=true;//_enable_agentforwarding
	public boolean _ssh_enable_listenforinbound=true;//_enable_listenforinbound
	public boolean _ssh_enable_createoutbound=true;//_enable_createoutbound

	public boolean _rc_enable_webaccess=true;//_enable_webaccess
	public boolean _rc_enable_rcclientaccess=true;//_enable_rcclientaccess
	public boolean _rc_allow_serversstart=true;//_allow_serversstart
	public boolean _rc_allow_serversstop=true;//_allow_serversstop
	public boolean _rc_allow_serversaddedit=true;//_allow_serversaddedit
	public boolean _rc_allow_serversremove=true;//_allow_serversremove
	public boolean _rc_allow_sendlog=true;//_allow_sendlog
	public boolean _rc_allow_logview=true;//_allow_logview
	public boolean _rc_allow_logclear=true;//_allow_logclear
	public boolean _rc_allow_generalinfoview=true;//_allow_generalinfoview
	public boolean _rc_allow_settingsview=true;//_allow_settingsview
	public boolean _rc_allow_settingssave=true;//_allow_settingssave

	public String _napster_level="leech";

	//Data: SMS
	public int _sms_max_smsmonth=30;
	public boolean _sms_allowsendemail=false;

	
	/**
	 * Deserialization skips this constructor and the field initializers, so a field added after a
	 * user was saved loads as null, false or 0, not its declared default.
	 */
	public DataSaveServersUsers() {
	}
	
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
