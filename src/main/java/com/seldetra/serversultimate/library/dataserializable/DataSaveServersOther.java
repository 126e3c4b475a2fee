package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

/**
 * Serializable settings record for one extra server entry. Every field has a non-null default, so
 * a freshly constructed object can be saved before any field is set.
 */
public class DataSaveServersOther implements Serializable, Cloneable {  

	/**
	 * All data classes in this package share this exact serialVersionUID. Changing it makes
	 * previously saved instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	/**
	 * Written along with the other fields, so a loaded object keeps the value it was saved with
	 * rather than this default.
	 */
	public int _version=1;

	
	// General
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_name="";
	public String general_servertype="";
	public String general_username="";
	public String general_password="";
	public int general_port1=0;//port
	public int general_port2=0;//relport
	public int general_port3=0;//socksport
	public int general_port4=0;//backport
	public int general_port5=0;//dorsyncport
	public int general_port6=0;//rsyncport
	public String general_host="";//forward_host
	public String general_domain="";//adintdns domain
	public String general_path="";
	public String general_comment="";
	public boolean general_readonly=false;
	public boolean general_allowlisting=true;//use allowed list
	public int general_timeout1=0;//timeout
	public int general_maxconnections=0;

	public String general_key="";//multicast
	public String general_value="";

	
	// Data: RSYNC
	public String _rsync_logins="";//username:password,****
	public String _rsync_exclude="";//excludes (one per row)
	public String _rsync_include="";//includes (one per row)
	public String _rsync_hosts_allow="";//hosts_allow (one per row)
	public String _rsync_hosts_deny="";//hosts_deny (one per row)

	//Data: Icecast
	public String _icecast_queuename="media";
	public String _icecast_mountpoint="/media.mp3";
	public String _icecast_folder="/";
	public boolean _icecast_folder_inclsubfold=false;
	public boolean _icecast_loopplay=true;//restart_playing_at_complete
	public int _icecast_maxallowedclients=5;
	
	//Data: OGG	
	public String _ogg_source="";//original file to load and stream
	public String _ogg_local_mount="/test1.ogg"; //local mount
	public boolean _ogg_sendoverudp=false;
	public String _ogg_sendoverudp_broadcastaddress=""; //broadcastaddress
	public int _ogg_sendoverudp_port=8000; //port
	public String _ogg_sendoverudp_mount="/udp.ogg"; //mountpoint
	public boolean _ogg_sendtoshout=false;
	public String _ogg_sendtoshout_host=""; //host
	public int _ogg_sendtoshout_port=8000; //port;
	public String _ogg_sendtoshout_mount="/example.ogg"; //mount
	public String _ogg_sendtoshout_password=""; //password
	
	//Data: GIT
	public String _git_mapping="";
	public String _git_description="";
	public boolean _git_enabled=true;

	//Data: NAPSTERD
	public String _napster_description="Welcome to the channel";//description;
	public int _napster_userlimit=0;//user_limit;
	public String _napster_level="leech";//defauld_level;

	//Data: GOPHER
	public String _gopher_type="9";//type
	public String _gopher_transaction="binary";//transaction
	public String _gopher_regex="^.*\\.zip$";//regex

	//Data: UPNPPORTMAPPER
	public String _upnpportmapper_port_external="";//port_external
	public String _upnpportmapper_port_internal="";//port_internal
	public String _upnpportmapper_toip="%ip_default%";//to ip
	public String _upnpportmapper_protocol="both";//protocol

	//Data: MULTICASTDNS
	public String _multicastdns_key="";
	public String _multicastdns_value="";

	//Data: DNSNATIVE / NATIVEDNS
	public String _dnsnative_host="";
	public String _dnsnative_ip="";

	//Data: WEBNATIVE
	public String _webnative_ext="";
	public String _webnative_mime="";

	
	
	
	public DataSaveServersOther() {
	}
	
	/**
	 * Object.clone gives a shallow copy. The Strings are immutable and every other field is a
	 * primitive, so the copy shares no mutable state with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
