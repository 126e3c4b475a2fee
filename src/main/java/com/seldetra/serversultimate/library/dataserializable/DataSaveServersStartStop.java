/*
 * Holds one start/stop entry as public fields, grouped by condition kind (wifi, sms, call, power,
 * cronjob). Each group has its own dostartstop string, which defaults to startserver. A final
 * group of flags and data strings covers notifications. clone gives an independent copy, because
 * all fields are primitives or immutable Strings.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersStartStop implements Serializable, Cloneable {  

	/**
	 * Serialization checks this value against saved streams, and changing it breaks loading of
	 * entries saved earlier.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version=1;

	
	// Data: ALL SERVERS: StartStop
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_name="";
	public String general_servertype="";
	public String general_type="wifi";//type

	
	public String general_wifi_wifinetwork="";//wifi
	public String general_wifi_onconndisconn="connect";//onconndisconn
	public String general_wifi_dostartstop="startserver";

	
	public String general_sms_contains_from="";//sms
	public String general_sms_contains_body="";
	public boolean general_sms_deletefromphone=false;//sms_deletefromphone
	public boolean general_sms_matchonlowercase=true;//matchonlowercase
	public String general_sms_dostartstop="startserver";

	
	public String general_call_contains_from="";//call_sms
	public String general_call_roamingtype="always";//roamingtype
	public String general_call_dostartstop="startserver";

	
	public String general_power_onconndisconn="connect";//onconndisconn
	public String general_power_dostartstop="startserver";//dostopstart

	
	public String general_cronjob_rule="";
	public String general_cronjob_dostartstop="startserver";//dostartstop
		

	//Notif
	public boolean general_email=false;//sendemail
	public String general_email_data="";
	public boolean general_sms=false;//sendsmstonum
	public String general_sms_data="";
	public boolean general_notif=false;//triggenotification
	public boolean general_vibr=false;//dovibrate
	public boolean general_toast=false;//dotoast


	public DataSaveServersStartStop() {
	}
	
	/**
	 * CloneNotSupportedException is not raised, because the class implements Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
