/*
 * Holds one rule entry as public fields. The general fields apply to every rule, and each prefixed
 * group (_pf_, _sms_, _trigger_, _radiusproxy_) holds data for one kind of rule. Fields a given
 * rule does not use keep their defaults. clone makes an independent copy, since every field is a
 * primitive or an immutable String.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersRules implements Serializable, Cloneable {  

	/**
	 * Deserialization compares this value with the one in the stream, so changing it makes rules
	 * saved earlier unreadable.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	/**
	 * Because this is an instance field, it is written with each object, and a loaded object keeps
	 * the value it was saved with instead of taking the initializer.
	 */
	public int _version=1;


	// Data: ALL SERVERS: Rules
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_servertype="";//servertyp

	
	public String general_name="";
	
	public String general_hostname="";
	public boolean general_block=false;
	public boolean general_matchonlowercase=true;//matchonlowercase
	public String general_forward_host="";
	public int general_forward_port=80;
	public String general_type="easy";//type (easy/advanced)

	
	//Data: PORTFORWARD
	public String _pf_source_port="";//source_port
	/**
	 * Ports in this group are kept as Strings, unlike the int general_forward_port, so an unset
	 * port is stored as an empty string rather than 0.
	 */
	public String _pf_dest_port="";//dest_port
	
	public boolean _pf_dest_doexternal=false;//dest_doextern 
	public String _pf_dest_host="";

	
	
	public String _pf_customcommandadd="";
	public String _pf_customcommandrem="";

	
	//Data: SMSHANDLER
	public String _sms_contains_from="";
	public String _sms_contains_body="";
	public boolean _sms_deletefromphone=false;
	public String _sms_forward_to_sms="";
	public String _sms_forward_to_mail="";
	public String _sms_forward_to_url="";

	
	//Data: TRIGGER
	public String _trigger_on="batterylow";//typeonname
	/**
	 * Each _trigger_on_N flag pairs with the _trigger_on_lineN string of the same number, and the
	 * trailing comments give both the same event name, so the numbering of the two sets must stay
	 * aligned.
	 */
	public boolean _trigger_on_1=false;//typeonname_batterylow
	public boolean _trigger_on_2=false;//typeonname_batteryhigh
	public boolean _trigger_on_3=false;//typeonname_chargingon
	public boolean _trigger_on_4=false;//typeonname_chargingoff
	public boolean _trigger_on_5=false;//typeonname_conndown
	public boolean _trigger_on_6=false;//typeonname_connup
	public boolean _trigger_on_7=false;//typeonname_wifidown
	public boolean _trigger_on_8=false;//typeonname_wifiup
	public boolean _trigger_on_9=false;//typeonname_isnotcharging
	public boolean _trigger_on_10=false;//typeonname_ischarging
	public String _trigger_on_line1="";//_batterylow
	public String _trigger_on_line2="";//_batteryhigh
	public String _trigger_on_line3="";//_chargingon
	public String _trigger_on_line4="";//_chargingoff
	public String _trigger_on_line5="";//_conndown
	public String _trigger_on_line6="";//_connup
	public String _trigger_on_line7="";//_wifidown
	public String _trigger_on_line8="";//_wifiup
	public String _trigger_on_line9="";//_isnotcharging
	public String _trigger_on_line10="";//_ischarging
	public String _trigger_dowhat="vibrate";//typedowhatname
	/**
	 * Actions follow the same numbered pairing, with _trigger_dowhat_N going with
	 * _trigger_dowhat_lineN.
	 */
	public boolean _trigger_dowhat_1=false;//typedowhatname_convibrate
	public boolean _trigger_dowhat_2=false;
	public boolean _trigger_dowhat_3=false;
	public boolean _trigger_dowhat_4=false;
	public boolean _trigger_dowhat_5=false;
	public boolean _trigger_dowhat_6=false;//typedowhatname_disconnect
	public boolean _trigger_dowhat_7=false;//typedowhatname_connect
	public boolean _trigger_dowhat_8=false;//typedowhatname_enablewifi
	public boolean _trigger_dowhat_9=false;//typedowhatname_disablewifi
	public boolean _trigger_dowhat_10=false;//typedowhatname_toastnotif
	public String _trigger_dowhat_line1="";//_convibrate
	public String _trigger_dowhat_line2="";
	public String _trigger_dowhat_line3="";
	public String _trigger_dowhat_line4="";
	public String _trigger_dowhat_line5="";
	public String _trigger_dowhat_line6="";//_disconnect
	public String _trigger_dowhat_line7="";//_connect
	public String _trigger_dowhat_line8="";//_enablewifi
	public String _trigger_dowhat_line9="";//_disablewifi
	public String _trigger_dowhat_line10="";//_toastnotif

	//Data: RADIUSPROXY
	public String _radiusproxy_ip="";
	public String _radiusproxy_packettype="";
	public String _radiusproxy_sharedsecret="YOUR_SHARED_SECRET";
	public String _radiusproxy_dest_host="";
	public String _radiusproxy_dest_port="";

	
	/**
	 * Deserialization runs neither this constructor nor the field initializers, so a field added
	 * after an object was saved loads as null, false or 0 rather than its declared default.
	 */
	public DataSaveServersRules() {
	}
	
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
