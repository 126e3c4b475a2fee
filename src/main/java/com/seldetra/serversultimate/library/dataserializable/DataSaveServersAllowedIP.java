/*
 * Serializable, cloneable record for one IP address, holding an allow/block mode string that
 * defaults to donothing and flags, some with text, for email, SMS, notification, vibration and
 * toast.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersAllowedIP implements Serializable, Cloneable {
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version = 1;



	public String general_uniqueid = "";
	public String general_uniqueid_short = "";
	public int general_uniqueid_number = 0;
	public String general_name = "";
	public String general_servertype = "";
	public String general_ip = "";

	public String general_allowblockip = "donothing";


	public boolean general_emailconnip = false;
	public String general_emailconnip_data = "";

	public boolean general_smsconnip = false;
	public String general_smsconnip_data = "";
	
	public boolean general_notifconnip = false;
	public boolean general_vibrconnip = false;
	public boolean general_toastconnip = false;
	

	public DataSaveServersAllowedIP(){

	}

	 @Override
	    public Object clone() throws CloneNotSupportedException {
	        // Every field is a String or primitive, so this shallow copy shares no mutable state.
	        return super.clone();
	    }
}
